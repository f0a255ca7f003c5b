package com.albelia.app.data.dto

import app.player.ChannelCategory

/** The player's channel browser: categories, each with its channels. */
data class CategoryBrowserData(val categories: List<ChannelCategory>)
