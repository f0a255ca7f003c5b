/*
 * serializer() returns the ModelSerializer5.INSTANCE object, typed as a raw KSerializer.
 */
package app.innertube.models;

import kotlinx.serialization.KSerializer;

public final class SerializerAccessor5 {
    public final KSerializer serializer() {
        return ModelSerializer5.INSTANCE;
    }

}
