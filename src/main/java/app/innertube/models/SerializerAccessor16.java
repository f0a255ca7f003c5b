/*
 * serializer() returns the ModelSerializer16.INSTANCE object, typed as a raw KSerializer.
 */
package app.innertube.models;

import kotlinx.serialization.KSerializer;

public final class SerializerAccessor16 {
    public final KSerializer serializer() {
        return ModelSerializer16.INSTANCE;
    }

}
