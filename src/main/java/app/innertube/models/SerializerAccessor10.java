/*
 * serializer() returns the ModelSerializer10.INSTANCE object, typed as a raw KSerializer.
 */
package app.innertube.models;

import kotlinx.serialization.KSerializer;

public final class SerializerAccessor10 {
    public final KSerializer serializer() {
        return ModelSerializer10.INSTANCE;
    }

}
