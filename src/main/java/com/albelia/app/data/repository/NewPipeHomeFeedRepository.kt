package com.albelia.app.data.repository

import android.util.Log
import com.albelia.app.data.dto.YoutubeChannel
import com.albelia.app.data.dto.YoutubeVideo
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import L4.o_2
import L4.p_2
import compose.h_2
import T4.a_2
import T4.c_2

@Singleton
class NewPipeHomeFeedRepository @Inject constructor() {

    companion object {
        private const val TAG = "NewPipeHomeFeed"
        private const val MAX_SHORTS_DURATION = 62L

        private val service = p_2.a
    }

    /**
     * Paging state is shared by every caller of this singleton and is kept only for the most
     * recent feed, so two feeds loaded in turn overwrite each other's position.
     */
    private var lastPage: o_2? = null
    private var lastKioskId: String? = null
    private var lastTopic: String? = null

    data class NewPipeFeedResult(
        val videos: List<YoutubeVideo>,
        val hasMore: Boolean
    )

    /**
     * Get home feed videos based on country and topic.
     * Uses the default kiosk for "all" topic, search for specific topics.
     * Filters out Shorts (62 seconds or shorter).
     */
    suspend fun getHomeFeed(
        country: String = "US",
        topic: String = "all",
        isNextPage: Boolean = false
    ): NewPipeFeedResult = withContext(Dispatchers.IO) {
        try {
            val contentCountry = a_2(country)
            // Setting the downloader, localization and content country can fail without stopping
            // the load; the request then goes ahead with whatever was set before.
            try {
                val downloader = NewPipeDownloader.getInstance()
                val localization = c_2("en", country)
                a.a_2.d = downloader
                a.a_2.e = localization
                a.a_2.f = contentCountry
            } catch (e: Exception) {
                // Initialization failures are ignored
            }

            if (topic == "all") {
                loadTrending(contentCountry, isNextPage)
            } else {
                loadTopicSearch(topic, isNextPage)
            }
        } catch (e: Exception) {
            Log.e(TAG, "getHomeFeed failed: ${e.message}", e)
            NewPipeFeedResult(emptyList(), false)
        }
    }

    private suspend fun loadTrending(
        contentCountry: a_2,
        isNextPage: Boolean
    ): NewPipeFeedResult {
        return try {
            // Continuing the kiosk needs both a saved page token and the kiosk id from the first
            // call; otherwise this falls through and reloads the first page.
            if (isNextPage && lastPage != null && lastKioskId != null) {
                val kioskList = service.l()
                val kioskUrl = kioskList.l(lastKioskId!!).b.c
                val page = service.l().m(kioskUrl).y(lastPage!!)
                lastPage = page.b
                val videos = page.a
                    .filterIsInstance<h_2>()
                    .filter { it.l > MAX_SHORTS_DURATION || it.l <= 0L }
                    .map { it.toVideo() }
                NewPipeFeedResult(videos, o_2.a(page.b))
            } else {
                // First page of the default kiosk
                val kioskList = service.l()
                // Records which kiosk served the first page so the next page is fetched from the
                // same one.
                lastKioskId = kioskList.d as String?
                val kioskUrl = kioskList.l(lastKioskId).b.c
                val page = N4.b_2.d(service, kioskUrl)
                lastPage = page.g
                // Marks the saved page as belonging to the trending feed.
                lastTopic = "all"
                val videos = page.f
                    .filterIsInstance<h_2>()
                    .filter { it.l > MAX_SHORTS_DURATION || it.l <= 0L }
                    .map { it.toVideo() }
                NewPipeFeedResult(videos, o_2.a(page.g))
            }
        } catch (e: Exception) {
            Log.e(TAG, "loadTrending failed: ${e.message}", e)
            NewPipeFeedResult(emptyList(), false)
        }
    }

    private suspend fun loadTopicSearch(
        topic: String,
        isNextPage: Boolean
    ): NewPipeFeedResult {
        return try {
            val searchQuery = topicToQuery(topic)
            val queryHandlerFactory = n5.c_2.k

            // Continuation only applies to the same topic; switching topics, or no saved page,
            // restarts at the first search page.
            if (isNextPage && lastPage != null && lastTopic == topic) {
                val extractor = service.m(queryHandlerFactory.a0(searchQuery))
                val page = extractor.y(lastPage!!)
                lastPage = page.b
                val videos = page.a
                    .filterIsInstance<h_2>()
                    .filter { it.l > MAX_SHORTS_DURATION || it.l <= 0L }
                    .map { it.toVideo() }
                NewPipeFeedResult(videos, o_2.a(page.b))
            } else {
                lastTopic = topic
                val page = V4.b_2.c(service, queryHandlerFactory.a0(searchQuery))
                lastPage = page.g
                val videos = page.f
                    .filterIsInstance<h_2>()
                    .filter { it.l > MAX_SHORTS_DURATION || it.l <= 0L }
                    .map { it.toVideo() }
                NewPipeFeedResult(videos, o_2.a(page.g))
            }
        } catch (e: Exception) {
            Log.e(TAG, "loadTopicSearch($topic) failed: ${e.message}", e)
            NewPipeFeedResult(emptyList(), false)
        }
    }

    private fun h_2.toVideo(): YoutubeVideo {
        // Takes the value after the last "v=" up to "&"; if that is not 11 characters, falls back
        // to the last path segment before "?".
        val videoId = d.substringAfterLast("v=").substringBefore("&").let {
            if (it.length == 11) it else d.substringAfterLast("/").substringBefore("?")
        }
        return YoutubeVideo(
            videoId = videoId,
            title = e ?: "Unknown",
            thumbnailUrl = f.maxByOrNull { it.c }?.b,
            channel = YoutubeChannel(
                id = m?.substringAfterLast("/"),
                name = h,
                thumbnailUrl = n.firstOrNull()?.b
            ),
            views = if (k >= 0) formatViewCount(k) else null,
            uploadedAt = i,
            duration = formatDuration(l),
            viewCountRaw = k
        )
    }

    private fun formatDuration(seconds: Long): String? {
        // Zero or negative lengths give no duration text. Example: 3725 gives "1:02:05" and 125
        // gives "2:05".
        if (seconds <= 0) return null
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val secs = seconds % 60
        return if (hours > 0) {
            "%d:%02d:%02d".format(hours, minutes, secs)
        } else {
            "%d:%02d".format(minutes, secs)
        }
    }

    /**
     * Uses one decimal place. Example: 1500 gives "1.5K", 2300000 gives "2.3M", 999 gives "999".
     */
    private fun formatViewCount(count: Long): String {
        return when {
            count >= 1_000_000_000 -> "%.1fB".format(count / 1_000_000_000.0)
            count >= 1_000_000 -> "%.1fM".format(count / 1_000_000.0)
            count >= 1_000 -> "%.1fK".format(count / 1_000.0)
            else -> "$count"
        }
    }

    /**
     * Clears all saved paging state so the next call loads a first page.
     */
    fun resetPagination() {
        lastPage = null
        lastTopic = null
        lastKioskId = null
    }

    /**
     * Known topic keys map to fixed search phrases; any other topic is searched as given.
     */
    private fun topicToQuery(topic: String): String {
        return when (topic) {
            "movies" -> "movies 2024 2025"
            "gaming" -> "gaming videos"
            "sports" -> "sports highlights"
            "education" -> "educational videos"
            "technology" -> "tech reviews"
            "music" -> "music videos new"
            "entertainment" -> "entertainment videos"
            "news" -> "news today"
            else -> topic
        }
    }
}
