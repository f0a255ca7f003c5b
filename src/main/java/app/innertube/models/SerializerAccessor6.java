/*
 * serializer() returns the ModelSerializer6.INSTANCE object, typed as a raw KSerializer.
 */
package app.innertube.models;

import kotlinx.serialization.KSerializer;

public final class SerializerAccessor6 {
    public final KSerializer serializer() {
        return ModelSerializer6.INSTANCE;
    }

}
