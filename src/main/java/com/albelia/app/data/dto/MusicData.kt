/*
 * Defines the music screens' row type with its artist and thumbnail parts, plus lyrics and
 * resolved streams. MusicData keeps overlapping fields (artists and artist, thumbnails and
 * thumbnailUrl, duration text and seconds), so one type serves rows that fill different ones.
 * getBestThumbnail and MusicStreamData.url choose among these fields.
 */
package com.albelia.app.data.dto

/**
 * One song, video, album, artist or playlist row of the music screens, as the backend, innertube
 * and the local library give it (Gson maps the backend's JSON onto it by field name).
 */
data class MusicData(
    val id: String? = null,
    val videoId: String? = null,
    val title: String = "",
    val artists: List<ArtistData> = emptyList(),
    val artist: String? = null,
    val album: AlbumData? = null,
    val duration: String? = null,
    val durationSeconds: Int? = null,
    val durationText: String? = null,
    val thumbnails: List<ThumbnailData>? = null,
    val thumbnailUrl: String? = null,
    val type: String? = null,
    val channel: ArtistData? = null,
    val artistId: String? = null,
    val browseId: String? = null,
    val playlistId: String? = null,
    val setVideoId: String? = null,
    val year: String? = null,
    val plays: String? = null,
    val localVideoId: String? = null,
    val streamUrl: String? = null,
    val isLiked: Boolean = false,
    val hasDownload: Boolean = false,
    val isCached: Boolean = false,
    val gap: Int = 0,
    val isExplicit: Boolean = false,
    val entityType: String? = null
) {
    /** "small" is the first thumbnail, "large" the last, anything else the middle one. */
    fun getBestThumbnail(size: String): ThumbnailData? {
        // A null or empty list falls back to thumbnailUrl, wrapped with zero width and height;
        // with neither set, the result is null.
        val list = thumbnails?.takeIf { it.isNotEmpty() } ?: return thumbnailUrl?.let { ThumbnailData(it, 0, 0) }
        // With three thumbnails, size/2 is 1, the middle one; with two it is 1, the last one; with
        // one, every size returns that single entry.
        return when (size) {
            "small" -> list.first()
            "large" -> list.last()
            else -> list[list.size / 2]
        }
    }
}

data class ArtistData(val name: String = "", val id: String? = null, val text: String? = null)

data class ThumbnailData(val url: String, val width: Int = 0, val height: Int = 0)

/** Lyrics as the backend gives them: plain lines, and the translated lines when asked for. */
data class LyricsData(val lyrics: String? = null, val translatedLyrics: String? = null)

/** A resolved audio stream of one song (the backend names its URL audioUrl, the extractor streamUrl). */
data class MusicStreamData(val videoId: String, val audioUrl: String? = null, val mimeType: String? = null, val streamUrl: String? = null) {
    /**
     * audioUrl wins over streamUrl; with neither set, url is an empty string, not null.
     */
    val url: String get() = audioUrl ?: streamUrl ?: ""
}

enum class DownloadOption { AUDIO, VIDEO }
