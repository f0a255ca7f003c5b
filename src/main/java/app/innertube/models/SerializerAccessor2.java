/*
 * serializer() returns the ModelSerializer2.INSTANCE object, typed as a raw KSerializer.
 */
package app.innertube.models;

import kotlinx.serialization.KSerializer;

public final class SerializerAccessor2 {
    public final KSerializer serializer() {
        return ModelSerializer2.INSTANCE;
    }

}
