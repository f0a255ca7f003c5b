/*
 * Request body asking for one page of a trending tab, with paging, session and recent-event
 * fields.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/**
 * Only tabId is required; the other fields default to page 1, 12 per page and playlist disabled.
 */
data class MovieTrendingV2Request(
    @SerializedName("tabId") val tabId: String,
    @SerializedName("tabCode") val tabCode: String? = null,
    @SerializedName("page") val page: Int = 1,
    @SerializedName("perPage") val perPage: Int = 12,
    @SerializedName("sessionId") val sessionId: String? = null,
    @SerializedName("deepLink") val deepLink: String = "",
    @SerializedName("disablePlaylist") val disablePlaylist: Boolean = true,
    @SerializedName("latest_events") val latestEvents: List<MovieTrendingLatestEvent> = emptyList()
)
