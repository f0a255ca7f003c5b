/*
 * serializer() returns the ModelSerializer4.INSTANCE object, typed as a raw KSerializer.
 */
package app.innertube.models;

import kotlinx.serialization.KSerializer;

public final class SerializerAccessor4 {
    public final KSerializer serializer() {
        return ModelSerializer4.INSTANCE;
    }

}
