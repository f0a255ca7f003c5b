package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/** The playable stream of one radio station. */
data class RadioStreamData(
    @SerializedName("stream_url") val streamUrl: String
)
