/*
 * Holds a navigation endpoint that AutomixPlaylistVideoRendererSerializer decodes and encodes.
 */
package app.innertube.models

import kotlinx.serialization.Serializable

@Serializable(with = AutomixPlaylistVideoRendererSerializer::class)
data class AutomixPlaylistVideoRenderer(
    val navigationEndpoint: NavigationEndpoint
)
