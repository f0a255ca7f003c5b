/*
 * Reads reels from the upstream movie service's post endpoints and parses each JSON reply with
 * Gson. Pages are addressed by an integer cursor, sent as the "page" parameter. Only getPostDetail
 * catches errors. The two list calls let request and parse exceptions reach the caller, and turn a
 * null parse into an empty result.
 */
package com.albelia.app.data.repository

import com.albelia.app.data.dto.ReelComment
import com.albelia.app.data.dto.ReelCommentPage
import com.albelia.app.data.dto.ReelPost
import com.albelia.app.data.dto.ReelPostPage
import com.albelia.app.data.remote.UpstreamMovieService
import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Singleton

/** The reels feed through the upstream movie API: a post, recommended posts in pages, a post's comments in pages. */
@Singleton
class ReelRepository @Inject constructor(
    private val upstream: UpstreamMovieService,
    private val gson: Gson
) {
    /** Null when the post is not found. */
    suspend fun getPostDetail(postId: String): ReelPost? = runCatching {
        // Any exception from the request or the parse also yields null, as does a null parse.
        gson.fromJson(upstream.request("post", "GET", "/wefeed-mobile-bff/post-api/get", mapOf("postId" to postId)), ReelPost::class.java)
    }.getOrNull()

    /** Page [cursor] of recommended posts, or the posts of [nickname] when given. */
    suspend fun getRecommendedPosts(cursor: Int, nickname: String? = null): List<ReelPost> {
        // nickname is added only when it is non-null, so a call without it sends page alone.
        val params = mapOf("page" to cursor.toString()) + (nickname?.let { mapOf("nickname" to it) } ?: emptyMap())
        val json = upstream.request("post", "GET", "/wefeed-mobile-bff/post-api/recommend", params)
        return gson.fromJson(json, ReelPostPage::class.java)?.items.orEmpty()
    }

    /** Page [cursor] of a post's comments, with whether more follow. */
    suspend fun getComments(postId: String, cursor: Int): Pair<List<ReelComment>, Boolean> {
        val json = upstream.request("post", "GET", "/wefeed-mobile-bff/post-api/comments", mapOf("postId" to postId, "page" to cursor.toString()))
        val page = gson.fromJson(json, ReelCommentPage::class.java)
        // A missing page or pager counts as no more pages, so the caller stops paging.
        return page?.items.orEmpty() to (page?.pager?.hasMore == true)
    }
}
