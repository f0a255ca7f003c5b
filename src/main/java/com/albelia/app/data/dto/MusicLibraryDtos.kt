/*
 * Holds the music library and stream shapes: song sections, saved playlists, recent items, stream
 * formats and the backend's wrappers, plus small request bodies for playlists, activity and
 * account cookies. Snake_case properties match their JSON keys directly because no SerializedName
 * is given.
 */
package com.albelia.app.data.dto

/** A titled row of songs or playlists (moods, genres, recommendations). */
data class SimilarSection(val title: String = "", val items: List<MusicData> = emptyList())

/** A playlist saved from the user's music account. */
data class LibraryPlaylist(val playlist_id: String, val title: String, val thumbnails: List<ParseThumbnail>?, val description: String?)

/**
 * Only the url of a thumbnail is kept; playlists and recent items share this type.
 */
data class ParseThumbnail(val url: String)

/** A recently played song or video of the library page. */
data class RecentVideoItem(
    val video_id: String,
    val thumbnails: List<ParseThumbnail>?,
    val title: String,
    val artist: String?,
    val album: String?,
    val video_type: String,
    val hasDownload: Boolean
)

/** One stream format of a song: audio only when vcodec is "none". */
data class StreamFormat(
    val formatId: String,
    val url: String,
    val ext: String,
    val acodec: String? = null,
    val vcodec: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    val abr: Double? = null,
    val tbr: Double? = null,
    val vbr: Double? = null,
    val filesize: Long? = null
) {
    /**
     * A missing vcodec counts as audio only, as does "none"; for vcodec "avc1", isAudioOnly is
     * false.
     */
    val isAudioOnly: Boolean get() = vcodec == null || vcodec == "none"
}

/** A song's stream formats, best audio first picked out. */
data class StreamFormatsData(
    val videoId: String,
    val title: String? = null,
    val formats: List<StreamFormat> = emptyList(),
    val bestAudioUrl: String? = null,
    val bestAudioExt: String? = null
)

/** The backend's answer to the formats call. */
data class StreamFormatsResponse(val success: Boolean = true, val data: StreamFormatsData? = null)

/** The backend's music answer: its data, and the lists some calls add. */
data class MusicApiResponse(
    val success: Boolean = true,
    val data: Any? = null,
    val recommendations: List<MusicData> = emptyList(),
    val songs: List<MusicData> = emptyList()
) {
    /** The stream call's answer: the resolved stream, or none. */
    data class Stream(val data: MusicStreamData? = null)
}

data class CreatePlaylistRequest(val title: String, val description: String? = null)
/**
 * Names the entry to move by setVideoId and the entry it should follow by moveAfterSetVideoId,
 * which may be null.
 */
data class ReorderPlaylistRequest(val setVideoId: String, val moveAfterSetVideoId: String?)
/**
 * positionMs defaults to 0 when an event carries no playback position.
 */
data class TrackActivityRequest(val videoId: String, val event: String, val positionMs: Long = 0L)
/**
 * Sends the account cookies as one string.
 */
data class MusicAuthStoreRequest(val cookies: String)
