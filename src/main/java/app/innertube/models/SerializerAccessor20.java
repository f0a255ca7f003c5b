/*
 * serializer() returns the ModelSerializer20.INSTANCE object, typed as a raw KSerializer.
 */
package app.innertube.models;

import kotlinx.serialization.KSerializer;

public final class SerializerAccessor20 {
    public final KSerializer serializer() {
        return ModelSerializer20.INSTANCE;
    }

}
