/*
 * One audio track a stream offers, as listed in PlayerMetadata.audioTracks.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class AudioTrack(
    @SerializedName("id") val id: String,
    @SerializedName("label") val label: String,
    @SerializedName("language") val language: String?,
    @SerializedName("is_default") val isDefault: Boolean = false,
)
