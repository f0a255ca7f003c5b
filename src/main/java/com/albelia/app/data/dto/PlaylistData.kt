/*
 * Holds one playlist parsed from JSON by Gson, with each property bound to the key in its
 * SerializedName annotation; alongside the metadata it carries the list of tracks and a
 * continuation string.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class PlaylistData(
    @SerializedName("id") val id: String? = null,
    @SerializedName("title") val title: String,
    @SerializedName("description") val description: String? = null,
    @SerializedName("thumbnails") val thumbnails: List<ThumbnailData> = emptyList(),
    @SerializedName("author") val author: ArtistData? = null,
    @SerializedName("trackCount") val trackCount: Int? = null,
    @SerializedName("duration") val duration: String? = null,
    @SerializedName("tracks") val tracks: List<MusicData> = emptyList(),
    @SerializedName("privacy") val privacy: String? = null,
    @SerializedName("continuation") val continuation: String? = null
)
