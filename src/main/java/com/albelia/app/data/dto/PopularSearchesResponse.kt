/*
 * Wraps a success flag with popular-search entries grouped under string keys in a map.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class PopularSearchesResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("data") val data: Map<String, List<PopularSearchEntry>> = emptyMap()
)
