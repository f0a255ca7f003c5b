package app.cache

/** A song liked on this device (table liked_songs; the artists column is artistNames). */
data class LikedSong(
    @JvmField val videoId: String,
    @JvmField val title: String,
    @JvmField val artists: String,
    @JvmField val albumName: String,
    @JvmField val thumbnailUrl: String,
    @JvmField val localFilePath: String?,
    @JvmField val duration: String?,
    @JvmField val durationSeconds: Int,
    @JvmField val addedAt: Long,
    @JvmField val type: String
)
