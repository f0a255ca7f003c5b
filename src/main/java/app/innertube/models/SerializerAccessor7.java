/*
 * serializer() returns the ModelSerializer7.INSTANCE object, typed as a raw KSerializer.
 */
package app.innertube.models;

import kotlinx.serialization.KSerializer;

public final class SerializerAccessor7 {
    public final KSerializer serializer() {
        return ModelSerializer7.INSTANCE;
    }

}
