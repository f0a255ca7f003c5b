package app.cache

/**
 * Only ytmPlaylistId may be null; every other field is required.
 */
data class LocalPlaylist(
    val id: Long,
    val title: String,
    val description: String,
    val thumbnailUrl: String,
    val createdAt: Long,
    val ytmPlaylistId: String?
)
