/*
 * Holds one song row of a local playlist, placed by sortOrder, with fields exposed as plain JVM
 * fields. A null removedAt, the default, is what lets the DAO count the song in its playlist's
 * songCount.
 */
package app.cache

data class LocalPlaylistSong(
    @JvmField val id: Long,
    @JvmField val playlistId: Long,
    @JvmField val videoId: String,
    @JvmField val title: String,
    @JvmField val artistNames: String,
    @JvmField val albumName: String,
    @JvmField val thumbnailUrl: String,
    @JvmField val durationSeconds: Int,
    @JvmField val sortOrder: Int,
    @JvmField val setVideoId: String?,
    @JvmField val addedAt: Long = 0L,
    @JvmField val removedAt: Long? = null,
    @JvmField val gap: Int = 0,
    @JvmField val isLiked: Boolean = false
)
