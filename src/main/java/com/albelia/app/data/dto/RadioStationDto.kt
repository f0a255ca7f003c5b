package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/**
 * One station of the radio directory. [isFavourite] is the server's mark for the caller's
 * favourites; [streamUrl] may be empty, and the stream is then asked for by id.
 */
data class RadioStationDto(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String,
    @SerializedName("logo_url") val logoUrl: String?,
    @SerializedName("genre") val genre: String?,
    @SerializedName("country") val country: String? = null,
    @SerializedName("source") val source: String? = null,
    @SerializedName("stream_url") val streamUrl: String = "",
    @SerializedName("is_favourite") val isFavourite: Boolean = false
)
