package com.albelia.app.data.db

/**
 * A playlist of the local library: the user's own and the system ones ("favorites", "top",
 * "downloads", "cached_videos"), keyed by playlistId.
 */
data class LocalPlaylist(
    val id: Long = 0L,
    val playlistId: String = "",
    val name: String,
    val description: String = "",
    val isSystemPlaylist: Boolean = false,
    val isRemoteSaved: Boolean = false,
    val songCount: Int = 0,
    val updatedAt: Long = System.currentTimeMillis()
)

/** What kind of item a play-history row is. */
enum class SearchHistoryDataType { LOCAL_SONG, YT_SONG, LOCAL_VIDEO, YT_VIDEO }
