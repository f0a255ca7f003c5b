/*
 * Gson-mapped album view holding title, artists, year, thumbnails, tracks and description, built
 * from the ArtistData, ThumbnailData and MusicData shapes.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/**
 * The emptyList defaults apply only when Kotlin code calls the constructor; Gson leaves a missing
 * list null here.
 */
data class AlbumDetail(
    @SerializedName("title") val title: String,
    @SerializedName("artists") val artists: List<ArtistData> = emptyList(),
    @SerializedName("year") val year: String? = null,
    @SerializedName("thumbnails") val thumbnails: List<ThumbnailData> = emptyList(),
    @SerializedName("tracks") val tracks: List<MusicData> = emptyList(),
    @SerializedName("description") val description: String? = null,
    @SerializedName("audioPlaylistId") val audioPlaylistId: String? = null
)
