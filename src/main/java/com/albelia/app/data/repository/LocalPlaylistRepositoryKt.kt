/*
 * Converts between MusicData and the LocalPlaylistSong row, in both directions.
 * toLocalPlaylistSong prefers the numeric durationSeconds and otherwise parses the text duration
 * through parseDurationToSeconds. toMusicData rebuilds the artist list, a single thumbnail and an
 * m:ss duration string from the stored row. The round trip loses data: the album name is not
 * carried back, and only the last thumbnail is kept.
 */
@file:JvmName("LocalPlaylistRepositoryKt")

package com.albelia.app.data.repository

import android.util.Log
import app.cache.LocalPlaylistSong
import com.albelia.app.data.dto.ArtistData
import com.albelia.app.data.dto.MusicData
import com.albelia.app.data.dto.ThumbnailData

fun MusicData.toLocalPlaylistSong(playlistId: Long, sortOrder: Int): LocalPlaylistSong {
    // Use durationSeconds if available, otherwise parse the duration string
    val parsedDuration = parseDurationToSeconds(duration)
    // A null durationSeconds falls back to the parsed text. The parse runs even when its result is
    // not used, so the log line can show both values.
    val resolvedDurationSeconds = durationSeconds ?: parsedDuration
    Log.d("PlaylistRepo", "toLocalPlaylistSong: title='$title', durationSeconds=$durationSeconds, duration='$duration', parsed=$parsedDuration, final=$resolvedDurationSeconds")
    // A missing videoId, album or thumbnail is stored as an empty string, not null. toMusicData
    // checks for blank on the thumbnail URL.
    return LocalPlaylistSong(
        id = 0L,
        playlistId = playlistId,
        videoId = videoId ?: "",
        title = title,
        artistNames = artists.joinToString(", ") { it.name },
        albumName = album?.name ?: "",
        thumbnailUrl = thumbnails?.lastOrNull()?.url ?: "",
        durationSeconds = resolvedDurationSeconds,
        sortOrder = sortOrder,
        setVideoId = setVideoId
    )
}

/**
 * Non-numeric segments are dropped rather than failing the whole parse. For example, "1:02:03"
 * gives 3723, "3:45" gives 225, and "3:xx" gives 3. More than three numeric parts gives 0.
 */
private fun parseDurationToSeconds(duration: String?): Int {
    if (duration.isNullOrBlank()) return 0
    val parts = duration.split(":").mapNotNull { it.trim().toIntOrNull() }
    return when (parts.size) {
        3 -> parts[0] * 3600 + parts[1] * 60 + parts[2]
        2 -> parts[0] * 60 + parts[1]
        1 -> parts[0]
        else -> 0
    }
}

fun LocalPlaylistSong.toMusicData(): MusicData {
    // This splits on the same ", " separator used when saving. An artist name that itself contains
    // ", " comes back as two artists.
    val artists = artistNames.split(", ")
        .filter { it.isNotBlank() }
        .map { ArtistData(it) }
    val thumbnails = if (thumbnailUrl.isNotBlank()) listOf(ThumbnailData(thumbnailUrl, 0, 0)) else emptyList()
    // Format the stored seconds back into m:ss
    val duration = if (durationSeconds > 0) "${durationSeconds / 60}:${"%02d".format(durationSeconds % 60)}" else null
    // There is no hour field, so 3723 seconds becomes "62:03". Zero or negative seconds gives a
    // null duration.
    return MusicData(
        videoId = videoId,
        title = title,
        artists = artists,
        duration = duration,
        durationSeconds = durationSeconds,
        thumbnails = thumbnails,
        setVideoId = setVideoId
    )
}
