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
    val setVideoId: String?
)
