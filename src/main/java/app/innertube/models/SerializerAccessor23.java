/*
 * serializer() returns the ModelSerializer23.INSTANCE object, typed as a raw KSerializer.
 */
package app.innertube.models;

import kotlinx.serialization.KSerializer;

public final class SerializerAccessor23 {
    public final KSerializer serializer() {
        return ModelSerializer23.INSTANCE;
    }

}
