/*
 * Pairs a search query text with its search_count tally from JSON.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class PopularSearchEntry(
    @SerializedName("query") val query: String,
    @SerializedName("search_count") val searchCount: Int
)
