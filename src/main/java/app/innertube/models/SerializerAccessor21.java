/*
 * serializer() returns the ModelSerializer21.INSTANCE object, typed as a raw KSerializer.
 */
package app.innertube.models;

import kotlinx.serialization.KSerializer;

public final class SerializerAccessor21 {
    public final KSerializer serializer() {
        return ModelSerializer21.INSTANCE;
    }

}
