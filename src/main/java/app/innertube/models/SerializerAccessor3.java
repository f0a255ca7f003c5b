/*
 * serializer() returns the ModelSerializer3.INSTANCE object, typed as a raw KSerializer.
 */
package app.innertube.models;

import kotlinx.serialization.KSerializer;

public final class SerializerAccessor3 {
    public final KSerializer serializer() {
        return ModelSerializer3.INSTANCE;
    }

}
