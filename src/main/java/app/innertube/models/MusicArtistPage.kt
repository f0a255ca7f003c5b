package app.innertube.models

import models.MusicItem
import models.NamedRef

/** An album shown on an artist's page. */
data class MusicArtistPage(
    val browseId: String,
    val playlistId: String? = null,
    val title: String,
    val artists: List<NamedRef>? = null,
    val year: Int? = null,
    val thumbnailUrl: String = "",
    val isExplicit: Boolean = false
) : MusicItem

/** An artist entry of a list. */
data class MusicPlaylistItem(val browseId: String, val title: String, val thumbnailUrl: String? = null) : MusicItem
