/*
 * serializer() returns the ModelSerializer17.INSTANCE object, typed as a raw KSerializer.
 */
package app.innertube.models;

import kotlinx.serialization.KSerializer;

public final class SerializerAccessor17 {
    public final KSerializer serializer() {
        return ModelSerializer17.INSTANCE;
    }

}
