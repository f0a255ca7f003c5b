/*
 * Forwards calls to YoutubeApiService. The two feed calls go through feed(), which turns a thrown
 * exception, or a response whose success is false, into a failed Result. Related videos and
 * download options are returned as they come, so their exceptions reach the caller.
 */
package com.albelia.app.data.repository

import api.YoutubeApiService
import com.albelia.app.data.dto.YoutubeFeedResponse
import com.albelia.app.data.dto.YoutubeQualityOption
import com.albelia.app.domain.repository.YoutubeRepository
import javax.inject.Inject
import javax.inject.Singleton

/** The backend's YouTube proxy; a failed call or a response marked unsuccessful is a failure. */
@Singleton
class YoutubeRepositoryImpl @Inject constructor(private val api: YoutubeApiService) : YoutubeRepository {

    override suspend fun getHomeFeed(country: String, topic: String, nextCursor: Long): Result<YoutubeFeedResponse> =
        feed { api.getHomeFeed(country, topic, nextCursor) }

    override suspend fun getTrending(country: String, tab: String): Result<YoutubeFeedResponse> =
        feed { api.getTrending(country, tab) }

    override suspend fun getRelatedVideos(videoId: String): YoutubeFeedResponse = api.getRelatedVideos(videoId)

    override suspend fun getDownloadOptions(videoId: String): List<YoutubeQualityOption> = api.getDownloadOptions(videoId)

    /**
     * Being inline lets the lambda call the suspending API methods, since it runs inside the
     * calling suspend function.
     */
    private inline fun feed(call: () -> YoutubeFeedResponse): Result<YoutubeFeedResponse> = try {
        val response = call()
        // The failure message is the response's error text, or a fixed text when there is none.
        if (response.success) Result.success(response) else Result.failure(IllegalStateException(response.error ?: "YouTube feed failed"))
    } catch (e: Exception) {
        Result.failure(e)
    }
}
