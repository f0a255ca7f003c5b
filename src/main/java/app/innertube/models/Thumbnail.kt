/*
 * Holds an optional nested thumbnail list; the companion keeps its list serializer in an array
 * indexed by element.
 */
package app.innertube.models

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

@Serializable
data class Thumbnail(
    val thumbnails: List<Thumbnail>? = null,
) {
    companion object {
        internal val childSerializers = arrayOf<KSerializer<out Any?>?>(ListSerializer(ThumbnailSerializer))
    }
}
