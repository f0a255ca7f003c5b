/*
 * Request body with a search query and its category, plus an optional result count and region.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class SearchTrackRequest(
    @SerializedName("query") val query: String,
    @SerializedName("category") val category: String,
    @SerializedName("result_count") val resultCount: Int? = null,
    @SerializedName("region") val region: String? = null,
)
