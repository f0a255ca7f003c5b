/*
 * serializer() returns the ModelSerializer18.INSTANCE object, typed as a raw KSerializer.
 */
package app.innertube.models;

import kotlinx.serialization.KSerializer;

public final class SerializerAccessor18 {
    public final KSerializer serializer() {
        return ModelSerializer18.INSTANCE;
    }

}
