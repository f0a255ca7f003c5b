/*
 * serializer() returns the ModelSerializer12.INSTANCE object, typed as a raw KSerializer.
 */
package app.innertube.models;

import kotlinx.serialization.KSerializer;

public final class SerializerAccessor12 {
    public final KSerializer serializer() {
        return ModelSerializer12.INSTANCE;
    }

}
