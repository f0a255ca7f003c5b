package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/**
 * Um track combinado (audio e video) vindo do backend.
 */
data class YoutubeCombinedTrack(
    @SerializedName("quality")
    val quality: String? = null,

    @SerializedName("url")
    val url: String,

    @SerializedName("mimeType")
    val mimeType: String? = null,

    @SerializedName("width")
    val width: Int? = null,

    @SerializedName("height")
    val height: Int? = null,

    @SerializedName("bitrate")
    val bitrate: Long? = null,

    @SerializedName("contentLength")
    val contentLength: Long? = null
)
