package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/** A radio of the live TV catalogue (api/radios); status 1 is active. */
data class RadioDto(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("logo") val logo: String?,
    @SerializedName("source_url") val source_url: String,
    @SerializedName("status") val status: Int?,
    @SerializedName("order") val order: Int
)
