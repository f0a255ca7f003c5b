/*
 * serializer() returns the ModelSerializer13.INSTANCE object, typed as a raw KSerializer.
 */
package app.innertube.models;

import kotlinx.serialization.KSerializer;

public final class SerializerAccessor13 {
    public final KSerializer serializer() {
        return ModelSerializer13.INSTANCE;
    }

}
