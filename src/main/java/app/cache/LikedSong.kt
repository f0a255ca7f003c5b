package app.cache

/** A song liked on this device (table liked_songs; the artists column is artistNames). */
data class LikedSong(
    val videoId: String,
    val title: String,
    val artists: String,
    val albumName: String,
    val thumbnailUrl: String,
    val localFilePath: String?,
    val duration: String?,
    val durationSeconds: Int,
    val addedAt: Long,
    val type: String
)
