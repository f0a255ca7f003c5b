/*
 * serializer() returns the ModelSerializer19.INSTANCE object, typed as a raw KSerializer.
 */
package app.innertube.models;

import kotlinx.serialization.KSerializer;

public final class SerializerAccessor19 {
    public final KSerializer serializer() {
        return ModelSerializer19.INSTANCE;
    }

}
