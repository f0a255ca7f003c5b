/*
 * serializer() returns the ModelSerializer27.INSTANCE object, typed as a raw KSerializer.
 */
package app.innertube.models;

import kotlinx.serialization.KSerializer;

public final class SerializerAccessor27 {
    public final KSerializer serializer() {
        return ModelSerializer27.INSTANCE;
    }

}
