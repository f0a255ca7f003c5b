/*
 * serializer() returns the ModelSerializer26.INSTANCE object, typed as a raw KSerializer.
 */
package app.innertube.models;

import kotlinx.serialization.KSerializer;

public final class SerializerAccessor26 {
    public final KSerializer serializer() {
        return ModelSerializer26.INSTANCE;
    }

}
