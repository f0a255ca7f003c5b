/*
 * Declares the backend's YouTube proxy calls. The two feed calls wrap their outcome in a Result.
 * Related videos and download options return plain values instead.
 */
package com.albelia.app.domain.repository

import com.albelia.app.data.dto.YoutubeFeedResponse
import com.albelia.app.data.dto.YoutubeQualityOption

/** The backend's YouTube proxy: feeds by country and topic in cursor pages, trending, related videos, download formats. */
interface YoutubeRepository {
    suspend fun getHomeFeed(country: String, topic: String, nextCursor: Long): Result<YoutubeFeedResponse>
    suspend fun getTrending(country: String, tab: String): Result<YoutubeFeedResponse>
    suspend fun getRelatedVideos(videoId: String): YoutubeFeedResponse
    suspend fun getDownloadOptions(videoId: String): List<YoutubeQualityOption>
}
