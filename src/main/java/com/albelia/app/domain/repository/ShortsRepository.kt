/*
 * Declares the source of short videos read from YouTube. getFeed and refreshFeed have default
 * bodies that wrap getPersonalizedShorts and getInitialShorts in a ShortsFeed, so an
 * implementation only has to supply the list calls.
 */
package com.albelia.app.domain.repository

import com.albelia.app.data.dto.YoutubeVideo
import org.schabi.newpipe.extractor.stream.StreamInfo

/** Shorts read from YouTube: a feed from a seed, personalised and related pages, stream URLs. */
interface ShortsRepository {
    suspend fun getInitialShorts(seedId: String? = null): List<YoutubeVideo>
    suspend fun getPersonalizedShorts(): List<YoutubeVideo>
    /**
     * seenIds is passed so the implementation can leave out videos already shown.
     */
    suspend fun getRelatedShorts(currentVideoId: String, seenIds: Set<String>): List<YoutubeVideo>
    /**
     * Nullable, unlike YoutubeVideoRepository.getStreamInfo.
     */
    suspend fun getStreamInfo(videoId: String): StreamInfo?
    /** The video and audio URLs to play, either may be null; null when the stream can't be read. */
    suspend fun preResolveStream(videoId: String): Pair<String?, String?>?
    /** The home's shorts row (personalised from the watch history). */
    suspend fun getFeed(): ShortsFeed = ShortsFeed(getPersonalizedShorts())
    /** The shorts row again, with fresh searches. */
    suspend fun refreshFeed(): ShortsFeed = ShortsFeed(getInitialShorts())
}

/** One load of the shorts row. */
data class ShortsFeed(val data: List<YoutubeVideo>)
