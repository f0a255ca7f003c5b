/*
 * Models innertube music results as data classes under the MusicItem marker. NamedRef carries
 * linked names with optional ids, and LocaleSettings carries the request's gl and hl.
 */
package models

/** An item of an innertube music answer (song, album, playlist or artist). */
interface MusicItem

/** A named link (artist, album, author) of an innertube item. */
data class NamedRef(val name: String, val id: String? = null)

/**
 * Only videoId and title are required; artists, album, duration, thumbnail and explicit default to
 * empty, null or false.
 */
data class MusicSong(
    val videoId: String,
    val title: String,
    val artists: List<NamedRef> = emptyList(),
    val album: NamedRef? = null,
    val duration: Int? = null,
    val thumbnailUrl: String = "",
    val isExplicit: Boolean = false
) : MusicItem

data class MusicPlaylist(val playlistId: String, val title: String, val author: NamedRef? = null, val thumbnailUrl: String = "") : MusicItem

/** The gl/hl pair innertube requests carry. */
data class LocaleSettings(val gl: String, val hl: String)
