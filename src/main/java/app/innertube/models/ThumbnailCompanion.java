/*
 * serializer() returns the ThumbnailSerializer.INSTANCE object, typed as a raw KSerializer.
 */
package app.innertube.models;

import kotlinx.serialization.KSerializer;

public final class ThumbnailCompanion {

    public final KSerializer serializer() {
        return ThumbnailSerializer.INSTANCE;
    }

}
