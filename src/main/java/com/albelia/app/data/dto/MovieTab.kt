/*
 * Lists the movie home's bottom tabs and the tab that opens first.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/** A bottom tab of the movie home; btTabType tells how its content loads (TrenTab, SubjTab, ...). */
data class MovieTab(
    @SerializedName("tabId") val tabId: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("btTabType") val btTabType: String? = null
)

/**
 * defaultTab is a full MovieTab, not an index into tabList.
 */
data class MovieBottomTabsData(
    @SerializedName("tabList") val tabList: List<MovieTab>? = null,
    @SerializedName("defaultTab") val defaultTab: MovieTab? = null
)
