/*
 * serializer() returns the ModelSerializer0.INSTANCE object, typed as a raw KSerializer.
 */
package app.innertube.models;

import kotlinx.serialization.KSerializer;

public final class SerializerAccessor0 {
    public final KSerializer serializer() {
        return ModelSerializer0.INSTANCE;
    }

}
