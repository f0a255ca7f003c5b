/*
 * Models the reels feed: posts with their author, caption, media and cover, the comments on them,
 * and paged lists of both. Pages reuse MoviePager, and covers reuse MovieCover, which can appear
 * both on the post and inside its media.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/** A short-video post of the reels feed: its author, caption, video and cover. */
data class ReelPost(
    @SerializedName("postId") val postId: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("user") val user: ReelUser? = null,
    @SerializedName("media") val media: ReelMedia? = null,
    @SerializedName("cover") val cover: MovieCover? = null
)

/**
 * Only an author's nickname is read.
 */
data class ReelUser(
    @SerializedName("nickname") val nickname: String? = null
)

/**
 * A post's video comes as a list of ReelVideo, each holding only a url.
 */
data class ReelMedia(
    @SerializedName("video") val video: List<ReelVideo>? = null,
    @SerializedName("cover") val cover: MovieCover? = null
)

data class ReelVideo(
    @SerializedName("url") val url: String? = null
)

/** A comment on a reel. */
data class ReelComment(
    @SerializedName("commentId") val commentId: String? = null,
    @SerializedName("content") val content: String? = null,
    @SerializedName("user") val user: ReelUser? = null
)

data class ReelPostPage(
    @SerializedName("items") val items: List<ReelPost>? = null,
    @SerializedName("pager") val pager: MoviePager? = null
)

data class ReelCommentPage(
    @SerializedName("items") val items: List<ReelComment>? = null,
    @SerializedName("pager") val pager: MoviePager? = null
)
