/*
 * Holds a nullable edit title that MusicPlaylistEditHeaderRendererSerializer decodes and encodes.
 */
package app.innertube.models

import kotlinx.serialization.Serializable

@Serializable(with = MusicPlaylistEditHeaderRendererSerializer::class)
data class MusicPlaylistEditHeaderRenderer(
    val editTitle: TextObject?
)
