package model

/** One playlist on a channel's playlists tab. */
data class ChannelPlaylistItem(
    val streamCount: Int,
    val playlistId: String,
    val title: String?,
    val thumbnailUrl: String?,
)
