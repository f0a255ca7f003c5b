/*
 * Fetches YouTube video lists through the NewPipe extractor for a home feed and turns each stream
 * item into the app's YoutubeVideo DTO. getHomeFeed configures NewPipe for the requested country,
 * then sends the topic "all" to loadTrending, which reads the service's default kiosk, and any
 * other topic to loadTopicSearch, which runs a keyword search. Both loaders share three mutable
 * fields that remember the last page token, kiosk id and topic, so a later loadMore call can
 * continue from where they stopped. resetPagination clears that shared cursor. Every branch drops
 * items lasting 1 to 62 seconds, and any failure becomes an empty result with hasMore false.
 */
package com.albelia.app.data.repository

import android.util.Log
import com.albelia.app.data.dto.YoutubeChannel
import com.albelia.app.data.dto.YoutubeVideo
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.schabi.newpipe.extractor.NewPipe
import org.schabi.newpipe.extractor.Page
import org.schabi.newpipe.extractor.ServiceList
import org.schabi.newpipe.extractor.kiosk.KioskInfo
import org.schabi.newpipe.extractor.localization.ContentCountry
import org.schabi.newpipe.extractor.localization.Localization
import org.schabi.newpipe.extractor.search.SearchInfo
import org.schabi.newpipe.extractor.stream.StreamInfoItem

@Singleton
class NewPipeHomeFeedRepository @Inject constructor() {

    companion object {
        private const val TAG = "NewPipeHomeFeed"
        /**
         * Measured in seconds. Items longer than this are kept, and so are items whose duration is
         * zero or negative, so entries without a known length still pass the filter.
         */
        private const val MAX_SHORTS_DURATION = 62L

        private val service = ServiceList.YouTube
    }

    /**
     * A single cursor is held for whichever feed loaded last, because the class is a singleton
     * that both loaders write to.
     */
    private var lastPage: Page? = null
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
        loadMore: Boolean = false
    ): NewPipeFeedResult = withContext(Dispatchers.IO) {
        try {
            val contentCountry = ContentCountry(country)
            try {
                val downloader = NewPipeDownloader.getInstance()
                val localization = Localization("en", country)
                // Init runs on every request, so the localization and country always follow the
                // most recent call. A failure here is swallowed and does not stop the fetch.
                NewPipe.init(downloader, localization, contentCountry)
            } catch (e: Exception) {
                // Initialization failures are ignored
            }

            if (topic == "all") {
                loadTrending(contentCountry, loadMore)
            } else {
                loadTopicSearch(topic, loadMore)
            }
        } catch (e: Exception) {
            Log.e(TAG, "getHomeFeed failed: ${e.message}", e)
            NewPipeFeedResult(emptyList(), false)
        }
    }

    private suspend fun loadTrending(
        contentCountry: ContentCountry,
        isNextPage: Boolean
    ): NewPipeFeedResult {
        return try {
            // Continuing needs both a stored page and a kiosk id. Without them, a call with
            // loadMore true still falls back to the first page and restarts the cursor.
            if (isNextPage && lastPage != null && lastKioskId != null) {
                val kioskList = service.kioskList
                // Only the kiosk id and the Page are stored, so the extractor is rebuilt from the
                // id's URL before the stored page is fetched.
                val kioskUrl = kioskList.getExtractorById(lastKioskId!!, null).url
                val page = service.kioskList.getExtractorByUrl(kioskUrl, null).getPage(lastPage!!)
                lastPage = page.nextPage
                // Filter example: a 45 s item is dropped, as is a 62 s item. A 63 s item is kept,
                // and so is a 0 s item.
                val videos = page.items
                    .filterIsInstance<StreamInfoItem>()
                    .filter { it.duration > MAX_SHORTS_DURATION || it.duration <= 0L }
                    .map { it.toVideo() }
                // hasMore reflects whether the new next-page token is valid. It does not depend on
                // whether any videos survived the filter.
                NewPipeFeedResult(videos, Page.isValid(page.nextPage))
            } else {
                // First page of the default kiosk
                val kioskList = service.kioskList
                lastKioskId = kioskList.defaultKioskId
                val kioskUrl = kioskList.getExtractorById(lastKioskId, null).url
                val page = KioskInfo.getInfo(service, kioskUrl)
                lastPage = page.nextPage
                // Tagging the cursor "all" stops a later topic loadMore from reusing a kiosk page,
                // because the search branch requires the stored topic to match.
                lastTopic = "all"
                val videos = page.relatedItems
                    .filterIsInstance<StreamInfoItem>()
                    .filter { it.duration > MAX_SHORTS_DURATION || it.duration <= 0L }
                    .map { it.toVideo() }
                NewPipeFeedResult(videos, Page.isValid(page.nextPage))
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
            val queryHandlerFactory = service.searchQHFactory

            // Switching to a different topic restarts the search at its first page, even when
            // loadMore is true.
            if (isNextPage && lastPage != null && lastTopic == topic) {
                val extractor = service.getSearchExtractor(queryHandlerFactory.fromQuery(searchQuery))
                val page = extractor.getPage(lastPage!!)
                lastPage = page.nextPage
                val videos = page.items
                    .filterIsInstance<StreamInfoItem>()
                    .filter { it.duration > MAX_SHORTS_DURATION || it.duration <= 0L }
                    .map { it.toVideo() }
                NewPipeFeedResult(videos, Page.isValid(page.nextPage))
            } else {
                lastTopic = topic
                val page = SearchInfo.getInfo(service, queryHandlerFactory.fromQuery(searchQuery))
                lastPage = page.nextPage
                val videos = page.relatedItems
                    .filterIsInstance<StreamInfoItem>()
                    .filter { it.duration > MAX_SHORTS_DURATION || it.duration <= 0L }
                    .map { it.toVideo() }
                NewPipeFeedResult(videos, Page.isValid(page.nextPage))
            }
        } catch (e: Exception) {
            Log.e(TAG, "loadTopicSearch($topic) failed: ${e.message}", e)
            NewPipeFeedResult(emptyList(), false)
        }
    }

    private fun StreamInfoItem.toVideo(): YoutubeVideo {
        val videoId = url.substringAfterLast("v=").substringBefore("&").let {
            if (it.length == 11) it else url.substringAfterLast("/").substringBefore("?")
        }
        // The thumbnail is the tallest one. The views text is null for a negative count, while
        // viewCountNumeric still passes the raw value through.
        return YoutubeVideo(
            id = videoId,
            title = name ?: "Unknown",
            thumbnailUrl = thumbnails.maxByOrNull { it.height }?.url,
            channel = YoutubeChannel(
                id = uploaderUrl?.substringAfterLast("/"),
                name = uploaderName,
                avatarUrl = uploaderAvatars.firstOrNull()?.url
            ),
            views = if (viewCount >= 0) formatViewCount(viewCount) else null,
            uploadedDate = textualUploadDate,
            duration = formatDuration(duration),
            viewCountNumeric = viewCount
        )
    }

    /**
     * Returns null for zero or negative input. For example, 3725 gives "1:02:05" and 75 gives
     * "1:15".
     */
    private fun formatDuration(seconds: Long): String? {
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
     * For example, 1_540_000 gives "1.5M". String.format uses the default locale, so the decimal
     * separator can differ by device.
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
     * After this call, the next getHomeFeed call loads a first page even if loadMore is true.
     */
    fun resetPagination() {
        lastPage = null
        lastTopic = null
        lastKioskId = null
    }

    /**
     * Known topic keys expand to fixed search phrases. Any other string is used as the query
     * unchanged.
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
