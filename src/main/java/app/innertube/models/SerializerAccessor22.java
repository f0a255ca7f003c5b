/*
 * serializer() returns the ModelSerializer22.INSTANCE object, typed as a raw KSerializer.
 */
package app.innertube.models;

import kotlinx.serialization.KSerializer;

public final class SerializerAccessor22 {
    public final KSerializer serializer() {
        return ModelSerializer22.INSTANCE;
    }

}
