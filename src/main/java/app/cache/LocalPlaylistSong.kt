package app.cache

/**
 * Row of one playlist; setVideoId is the only nullable column and may be absent.
 */
data class LocalPlaylistSong(
    val id: Long,
    val playlistId: Long,
    val videoId: String,
    val title: String,
    val artistNames: String,
    val albumName: String,
    val thumbnailUrl: String,
    val durationSeconds: Int,
    val sortOrder: Int,
    val setVideoId: String?,
    val addedAt: Long = 0L,
    val removedAt: Long? = null,
    val gap: Int = 0,
    val isLiked: Boolean = false
)
