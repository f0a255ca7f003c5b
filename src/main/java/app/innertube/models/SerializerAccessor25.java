/*
 * serializer() returns the ModelSerializer25.INSTANCE object, typed as a raw KSerializer.
 */
package app.innertube.models;

import kotlinx.serialization.KSerializer;

public final class SerializerAccessor25 {
    public final KSerializer serializer() {
        return ModelSerializer25.INSTANCE;
    }

}
