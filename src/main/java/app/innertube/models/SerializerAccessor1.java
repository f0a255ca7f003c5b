/*
 * serializer() returns the ModelSerializer1.INSTANCE object, typed as a raw KSerializer.
 */
package app.innertube.models;

import kotlinx.serialization.KSerializer;

public final class SerializerAccessor1 {
    public final KSerializer serializer() {
        return ModelSerializer1.INSTANCE;
    }

}
