/*
 * serializer() returns the ModelSerializer15.INSTANCE object, typed as a raw KSerializer.
 */
package app.innertube.models;

import kotlinx.serialization.KSerializer;

public final class SerializerAccessor15 {
    public final KSerializer serializer() {
        return ModelSerializer15.INSTANCE;
    }

}
