/*
 * serializer() returns the VideoActionRowUpdateScope.INSTANCE object, typed as a raw KSerializer.
 */
package app.innertube.models;

import kotlinx.serialization.KSerializer;

public final class SerializerAccessor9 {
    public final KSerializer serializer() {
        return VideoActionRowUpdateScope.INSTANCE;
    }

}
