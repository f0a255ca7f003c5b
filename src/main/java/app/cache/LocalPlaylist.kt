package app.cache

/**
 * Only ytmPlaylistId may be null; every other field is required.
 */
data class LocalPlaylist(
    @JvmField val id: Long,
    @JvmField val title: String,
    @JvmField val description: String,
    @JvmField val thumbnailUrl: String,
    @JvmField val createdAt: Long,
    @JvmField val ytmPlaylistId: String?
)

/** The name the committed Room code and music pieces give a local playlist. */
typealias PlaylistDetail = LocalPlaylist
