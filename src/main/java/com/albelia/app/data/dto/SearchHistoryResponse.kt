/*
 * Past search queries as plain strings, with a success flag.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class SearchHistoryResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("data") val data: List<String> = emptyList(),
)
