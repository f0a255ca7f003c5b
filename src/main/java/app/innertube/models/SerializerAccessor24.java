/*
 * serializer() returns the ModelSerializer24.INSTANCE object, typed as a raw KSerializer.
 */
package app.innertube.models;

import kotlinx.serialization.KSerializer;

public final class SerializerAccessor24 {
    public final KSerializer serializer() {
        return ModelSerializer24.INSTANCE;
    }

}
