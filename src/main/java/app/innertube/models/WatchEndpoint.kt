/*
 * Holds watch endpoint fields, all nullable, that WatchEndpointSerializer decodes and encodes.
 */
package app.innertube.models

import kotlinx.serialization.Serializable

@Serializable(with = WatchEndpointSerializer::class)
data class WatchEndpoint(
    val videoId: String?,
    val playlistId: String?,
    val playlistSetVideoId: String?,
    val params: String?,
    val index: Int?,
    val watchEndpointMusicSupportedConfigs: WatchEndpointMusicSupportedConfigs?
)
