/*
 * Holds the plain data types the music screens and view model pass around, a few limits, and
 * helpers that turn MusicData into display text and media3 MediaItems. formattedArtists joins the
 * artist names and falls back to artist, and imageUrl prefers the large thumbnail. toMediaItem
 * builds on both, so what the player is given matches the title, artists and artwork of the rows.
 */
package com.albelia.app.presentation.music

import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import android.net.Uri
import app.cache.LocalPlaylistSong
import com.albelia.app.data.dto.MusicData
import com.albelia.app.data.repository.toMusicData

/** One audio or video format offered in the download dialog. */
data class AvailableQuality(
    val quality: String,
    val resolution: String?,
    val container: String?,
    val codec: String?,
    val bitrate: Int?,
    val size: Long?,
    val sizeFormatted: String?,
    val type: String,
    val itag: Int?,
    val streamUrl: String?
)

/** What the song details dialog shows. */
data class TrackDetailsData(
    val title: String?,
    val artist: String?,
    val duration: String?,
    val thumbnailUrl: String?,
    val selectedQuality: String?,
    val selectedCodec: String?,
    val selectedBitrate: String?,
    val selectedAudioFormat: String?,
    val selectedSize: String?,
    val availableQualities: List<AvailableQuality>
)

/** The music home feed: quick picks first. */
data class HomeData(val quickPicks: List<MusicData>? = null, val sections: List<com.albelia.app.data.dto.SimilarSection> = emptyList())

/** One played track of the history list. */
data class PlayedTrack(val title: String, val videoId: String?, val imageUrl: String?, val artists: String)

/** A history or library-album row. */
typealias KondeSong = MusicData

/** Whether a music account is linked. */
sealed class AuthState {
    /**
     * A single object, so == checks such as the account screen's match every unauthenticated
     * state.
     */
    object Unauthenticated : AuthState()
    data class Authenticated(val name: String?) : AuthState()
}

/** The outcome of a music account call. */
sealed class NetworkResult<out T> {
    data class Success<T>(val data: T) : NetworkResult<T>()
    /**
     * Typed with Nothing, so with the out variance one Error fits a NetworkResult of any T.
     */
    data class Error(val message: String?) : NetworkResult<Nothing>()
}

/** The login state the account check returns. */
data class MusicAuthInfo(val loggedIn: Boolean)

/** A track as added to a local playlist. */
data class PlaylistTrack(val videoId: String, val title: String, val artists: String, val imageUrl: String?, val durationText: String)

object MusicPlayerConstants {
    const val RECENT_LIMIT = 50
    const val CACHED_SONGS_LIMIT = 200
    const val MAX_PLAYLIST_SIZE = 5000
    const val PLAY_HISTORY_LIMIT = 100
}

/** Row id of the system "favorites" playlist, created first on a fresh library. */
const val FAVORITES_PLAYLIST_ID = 1L

/** "1.5 MB", "820 KB", "12 B". */
fun formatFileSize(bytes: Long): String = when {
    // Gigabytes and megabytes keep one decimal from a floating division. String.format uses the
    // default locale, so the separator can be a comma. Example: 1572864 bytes give "1.5 MB".
    bytes >= 1024L * 1024 * 1024 -> "%.1f GB".format(bytes / (1024.0 * 1024 * 1024))
    bytes >= 1024L * 1024 -> "%.1f MB".format(bytes / (1024.0 * 1024))
    // Kilobytes use whole-number division and drop the rest: 1023 gives "1023 B", and 1024 to 2047
    // all give "1 KB".
    bytes >= 1024L -> "${bytes / 1024} KB"
    else -> "$bytes B"
}

/**
 * The large thumbnail's url comes first, then thumbnailUrl; the result is null when neither is
 * there.
 */
fun MusicData.imageUrl(): String? = getBestThumbnail("large")?.url ?: thumbnailUrl

/**
 * Names are joined with ", ", so ["A", "B"] gives "A, B". With no artists or only empty names,
 * artist is used, and an empty string when that is null too.
 */
val MusicData.formattedArtists: String
    get() = artists.joinToString(", ") { it.name }.ifBlank { artist ?: "" }

/** A playable item the music service resolves by its media id. */
fun MusicData.toMediaItem(): MediaItem = MediaItem.Builder()
    .setMediaId(videoId ?: "")
    .setMediaMetadata(
        MediaMetadata.Builder()
            .setTitle(title)
            .setArtist(formattedArtists)
            .setArtworkUri(imageUrl()?.let { Uri.parse(it) })
            .build()
    )
    .build()

/** The playlist's songs still in it (not removed), in order, as a play queue. */
fun List<LocalPlaylistSong>.toQueue(): List<MusicData> = filter { it.removedAt == null }.map { it.toMusicData() }
