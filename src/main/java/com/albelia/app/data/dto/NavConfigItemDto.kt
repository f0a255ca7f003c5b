package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/** One bottom-navigation item: its label and icon name, and the route it opens. */
data class NavConfigItemDto(
    val id: String,
    val label: String,
    val route: String,
    val icon: String? = null,
    @SerializedName("sort_order") val sortOrder: Int = 0,
)
