/*
 * Holds a genre browse page: one title over an ordered list of sections.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class GenreBrowseResponse(
    @SerializedName("title")    val title: String,
    @SerializedName("sections") val sections: List<GenreBrowseSection> = emptyList(),
)
