/*
 * serializer() returns the shared serializer held lazily in SerializerHolder.serializerDelegate,
 * cast to KSerializer.
 */
package app.innertube.models;

import kotlinx.serialization.KSerializer;

public final class CompanionSerializerAccessor {

    public final KSerializer serializer() {
        return (KSerializer) app.innertube.models.SerializerHolder.serializerDelegate.getValue();
    }

}
