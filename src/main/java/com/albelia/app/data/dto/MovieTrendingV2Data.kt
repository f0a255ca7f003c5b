/*
 * Paged trending payload; subjects unwraps items, skipping items without a subject, and is empty
 * when items is null.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class MovieTrendingV2Data(
    @SerializedName("pager")
    val pager: MoviePager? = null,
    @SerializedName("items")
    val items: List<MovieTrendingItem>? = null
) {
    val subjects: List<MovieSubject>
        get() = items?.mapNotNull { it.subject } ?: emptyList()
}
