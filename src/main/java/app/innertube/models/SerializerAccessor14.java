/*
 * serializer() returns the ModelSerializer14.INSTANCE object, typed as a raw KSerializer.
 */
package app.innertube.models;

import kotlinx.serialization.KSerializer;

public final class SerializerAccessor14 {
    public final KSerializer serializer() {
        return ModelSerializer14.INSTANCE;
    }

}
