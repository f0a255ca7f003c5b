/*
 * Wraps the channel list call: a success flag, the channels, message or error text, and a
 * categoryConfig whose keys are camelCase, unlike CategoryDto's.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/** The channels call's body: the channels plus the category's display overrides. */
data class ChannelListResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("data") val data: List<ChannelDto>? = null,
    @SerializedName("categoryConfig") val categoryConfig: CategoryConfig? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("error") val error: String? = null,
)

/**
 * Every override is nullable, so a key the backend leaves out reads as null rather than false or
 * zero.
 */
data class CategoryConfig(
    @SerializedName("forceListView") val forceListView: Boolean? = null,
    @SerializedName("listItemHeight") val listItemHeight: Int? = null,
    @SerializedName("listItemFontSize") val listItemFontSize: Int? = null,
)
