package com.albelia.app.data.dto

/**
 * A YouTube channel; feed items carry only id, name and avatar, the channel page fills the rest.
 * subscriberCount is display text.
 */
data class YoutubeChannel(
    val id: String?,
    val name: String?,
    val avatarUrl: String? = null,
    val bannerUrl: String? = null,
    val subscriberCount: String? = null,
    val description: String? = null,
)
