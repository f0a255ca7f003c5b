/*
 * serializer() returns the ModelSerializer8.INSTANCE object, typed as a raw KSerializer.
 */
package app.innertube.models;

import kotlinx.serialization.KSerializer;

public final class SerializerAccessor8 {
    public final KSerializer serializer() {
        return ModelSerializer8.INSTANCE;
    }

}
