/*
 * serializer() returns the ModelSerializer11.INSTANCE object, typed as a raw KSerializer.
 */
package app.innertube.models;

import kotlinx.serialization.KSerializer;

public final class SerializerAccessor11 {
    public final KSerializer serializer() {
        return ModelSerializer11.INSTANCE;
    }

}
