/*
 * Builds feeds of short videos from YouTube searches, watch history and related videos, and
 * resolves playable stream URLs for one video. Each feed method runs its network work on the IO
 * dispatcher and tries sources in tiers, accepting only search items lasting 1 to 62 seconds that
 * toVideo can turn into a YoutubeVideo. It skips ids already collected or already seen.
 * getInitialShorts and the fresh-search tier of getRelatedShorts record the last search page and
 * its query, and getRelatedShorts pages on from that pair first. getStreamInfo keeps a five-minute
 * cache by video id that getInitialShorts, getRelatedShorts and preResolveStream all go through.
 */
package com.albelia.app.data.repository

import android.util.Log
import org.schabi.newpipe.extractor.Page
import org.schabi.newpipe.extractor.ServiceList
import org.schabi.newpipe.extractor.StreamingService
import org.schabi.newpipe.extractor.search.SearchInfo
import org.schabi.newpipe.extractor.stream.AudioTrackType
import org.schabi.newpipe.extractor.stream.StreamInfo
import org.schabi.newpipe.extractor.stream.StreamInfoItem
import org.schabi.newpipe.extractor.stream.VideoStream
import com.albelia.app.data.dto.YoutubeChannel
import com.albelia.app.data.dto.YoutubeVideo
import com.albelia.app.data.local.WatchHistoryStore
import com.albelia.app.domain.repository.ShortsRepository
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class ShortsRepositoryImpl @Inject constructor(
    private val watchHistoryStore: WatchHistoryStore
) : ShortsRepository {

    private var queryIndex = 0

    /**
     * Written by getInitialShorts and by the fresh-search tier of getRelatedShorts, and advanced
     * or cleared by the pagination tier, which only runs when both this and lastSearchQuery are
     * non-null.
     */
    private var lastSearchPage: Page? = null
    private var lastSearchQuery: String? = null

    /**
     * Keyed by video id; an entry counts as fresh for STREAM_CACHE_TTL_MS after its timestamp, and
     * a stale entry is replaced only when a new fetch succeeds.
     */
    private val streamCache = ConcurrentHashMap<String, CachedStreamInfo>()

    data class CachedStreamInfo(
        val info: StreamInfo,
        val timestamp: Long
    )

    companion object {
        private const val TAG = "ShortsRepo"
        private const val MAX_SHORTS_DURATION = 62L // seconds
        private const val STREAM_CACHE_TTL_MS = 5 * 60 * 1000L // 5 minutes

        private val service: StreamingService = ServiceList.YouTube

        private val ALL_QUERIES = listOf(
            "#shorts",
            "#shorts trending",
            "shorts viral",
            "shorts funny",
            "shorts music",
            "shorts new today",
            "trending shorts",
            "best shorts",
            "viral shorts today",
            "shorts comedy",
            "shorts satisfying",
            "shorts gaming"
        )
    }

    /**
     * Categories go first, unchanged in case, so they lead the list and callers that take the
     * first three keywords see them before title words. Example: categories ["Music"] and title
     * "How To Bake Bread Fast" split into how, to, bake, bread, fast; "how" and "to" are too
     * short, and the first two left are bake and bread, giving ["Music", "bake", "bread"]. Case
     * differs, so "Music" and "music" survive distinct().
     */
    private fun buildSmartKeywords(categories: List<String>, titles: List<String>): List<String> {
        val keywords = mutableListOf<String>()

        // Keep category names as-is (they describe the genre/type of content)
        keywords.addAll(categories)

        // Extract keywords from lowercased titles, skipping stop words
        val stopWords = setOf(
            "the", "a", "an", "is", "are", "was", "were", "in", "on", "at", "to", "for", "of",
            "with", "and", "or", "but", "not", "this", "that", "it", "my", "your", "how", "what",
            "why", "when", "who", "which", "from", "by", "up", "out", "official", "video", "full",
            "new", "best", "top", "vs", "|", "-", "ft"
        )
        for (title in titles) {
            // Splits on runs of whitespace, hyphens, pipes and commas, then keeps at most the
            // first two words per title that are longer than three characters and not stop words.
            val words = title.lowercase().split(Regex("[\\s\\-|,]+"))
                .filter { it.length > 3 && it !in stopWords }
                .take(2)
            keywords.addAll(words)
        }

        return keywords.distinct().take(6)
    }

    /**
     * Returns null for zero or negative durations so the UI can show no badge. Otherwise the first
     * field is whole minutes within the hour and the second is seconds; for 125 seconds that gives
     * 2 and 5, shown as "2:05".
     */
    private fun formatDuration(seconds: Long): String? {
        if (seconds <= 0) return null
        val h = (seconds % 3600) / 60
        val m = seconds % 60

        return String.format("%d:%02d", h, m)
    }

    /**
     * One decimal with a suffix, using the default locale's number format. For example, 1_234_567
     * gives "1.2M" and 999 stays "999".
     */
    private fun formatViewCount(count: Long): String {
        return when {
            count >= 1_000_000_000 -> String.format("%.1fB", count / 1_000_000_000.0)
            count >= 1_000_000 -> String.format("%.1fM", count / 1_000_000.0)
            count >= 1_000 -> String.format("%.1fK", count / 1_000.0)
            else -> count.toString()
        }
    }

    private fun getNextQueries(count: Int): List<String> {
        // A fresh shuffle on each call, so queries differ between calls but never repeat within
        // one call.
        return ALL_QUERIES.shuffled().take(count)
    }

    /**
     * Builds a video from full stream metadata, used for the seed video, which does not pass the
     * duration filter the search items go through. A negative view count gives null views, while
     * viewCountNumeric keeps the raw value.
     */
    private fun streamInfoToVideo(videoId: String, streamInfo: StreamInfo): YoutubeVideo? {
        val title = streamInfo.name ?: return null
        // Uses the tallest thumbnail; null when there are none.
        val thumbnailUrl = streamInfo.thumbnails.maxByOrNull { it.height }?.url
        val uploaderName = streamInfo.uploaderName
        // The channel id is the last path segment of the uploader URL.
        val uploaderUrl = streamInfo.uploaderUrl?.substringAfterLast("/")
        val uploaderAvatar = streamInfo.uploaderAvatars.firstOrNull()?.url

        return YoutubeVideo(
            id = videoId,
            title = title,
            thumbnailUrl = thumbnailUrl,
            channel = YoutubeChannel(
                id = uploaderUrl,
                name = uploaderName,
                avatarUrl = uploaderAvatar
            ),
            views = if (streamInfo.viewCount >= 0) formatViewCount(streamInfo.viewCount) else null,
            uploadedDate = streamInfo.textualUploadDate,
            duration = formatDuration(streamInfo.duration),
            viewCountNumeric = streamInfo.viewCount
        )
    }

    private fun toVideo(item: StreamInfoItem): YoutubeVideo? {
        // Takes the text after the last "v=" up to "&" when that is 11 characters, otherwise the
        // last path segment before "?". For example, ".../watch?v=abcdefghijk&t=3" gives
        // "abcdefghijk", and ".../shorts/abcdefghijk?x=1" has no "v=", so it falls back to the
        // same id. Any result that is not 11 characters drops the item.
        val id = item.url.substringAfterLast("v=").substringBefore("&")
            .takeIf { it.length == 11 } ?: item.url.substringAfterLast("/").substringBefore("?")
        if (id.length != 11) return null
        val title = item.name ?: return null
        val thumbnailUrl = item.thumbnails.maxByOrNull { it.height }?.url
        val channelId = item.uploaderUrl?.substringAfterLast("/")
        val channelName = item.uploaderName
        val channelIcon = item.uploaderAvatars.firstOrNull()?.url

        return YoutubeVideo(
            id = id,
            title = title,
            thumbnailUrl = thumbnailUrl,
            channel = YoutubeChannel(
                id = channelId,
                name = channelName,
                avatarUrl = channelIcon
            ),
            views = if (item.viewCount >= 0) formatViewCount(item.viewCount) else null,
            uploadedDate = item.textualUploadDate,
            duration = formatDuration(item.duration),
            viewCountNumeric = item.viewCount
        )
    }

    override suspend fun getInitialShorts(seedId: String?): List<YoutubeVideo> =
        withContext(Dispatchers.IO) {
            val results = mutableListOf<YoutubeVideo>()

            try {
                // Step 1: If seed video provided, get its metadata directly
                if (seedId != null) {
                    // The seed is added first, so it stays at position 0 of the returned list.
                    val streamInfo = getStreamInfo(seedId)
                    if (streamInfo != null) {
                        streamInfoToVideo(seedId, streamInfo)?.let { seedVideo ->
                            results.add(seedVideo)
                        }
                    }
                }

                // Step 2: Use search queries to find shorts (search gives duration!)
                val queries = getNextQueries(3)
                for (query in queries) {
                    try {
                        val searchResult = SearchInfo.getInfo(
                            service,
                            service.searchQHFactory.fromQuery(query)
                        )
                        val videos = searchResult.relatedItems
                            .filterIsInstance<StreamInfoItem>()
                            .filter { item ->
                                val duration = item.duration
                                // The range 1 until 63 accepts 1 to 62 seconds, so items whose
                                // duration is zero or negative are excluded.
                                duration in 1 until (MAX_SHORTS_DURATION + 1)
                            }
                            .mapNotNull { toVideo(it) }
                            .filter { newVideo -> results.none { it.id == newVideo.id } }

                        results.addAll(videos)
                        // Each query that has a next page overwrites the saved pair, so the last
                        // such query wins.
                        searchResult.nextPage?.let { next ->
                            lastSearchPage = next
                            lastSearchQuery = query
                        }

                        // The check runs only after a query finishes, so the list can pass 20. The
                        // final take(25) caps it.
                        if (results.size >= 20) break
                    } catch (e: Exception) {
                        Log.w(TAG, "Search query '$query' failed: ${e.message}")
                    }
                }

                results.distinctBy { it.id }.take(25)
            } catch (e: Exception) {
                // Errors outside the per-query catch, such as from the seed lookup, discard any
                // results already collected.
                Log.e(TAG, "getInitialShorts failed", e)
                emptyList()
            }
        }

    override suspend fun getPersonalizedShorts(): List<YoutubeVideo> =
        withContext(Dispatchers.IO) {
            try {
                val topChannels = watchHistoryStore.getTopChannels(5)
                val recentCategories = watchHistoryStore.getRecentCategories(5)
                val recentTitles = watchHistoryStore.getRecentTitles(5)

                // With no history of channels or categories, this returns the generic feed without
                // a seed. Titles alone do not trigger personalization.
                if (topChannels.isEmpty() && recentCategories.isEmpty()) {
                    return@withContext getInitialShorts()
                }

                val results = mutableListOf<YoutubeVideo>()
                val seenIds = mutableSetOf<String>()

                // 1. Shorts from top channels (what they watch most)
                for (channelName in topChannels.take(3)) {
                    try {
                        val searchResult = SearchInfo.getInfo(
                            service,
                            service.searchQHFactory.fromQuery("shorts channel:$channelName")
                        )
                        val shorts = searchResult.relatedItems
                            .filterIsInstance<StreamInfoItem>()
                            .filter { it.duration in 1 until (MAX_SHORTS_DURATION + 1) }
                            .mapNotNull { toVideo(it) }
                            .filter { it.id !in seenIds }
                            .take(4)

                        results.addAll(shorts)
                        seenIds.addAll(shorts.map { it.id })
                    } catch (e: Exception) {
                        Log.w(TAG, "Channel shorts for $channelName failed: ${e.message}")
                    }
                    if (results.size >= 10) break
                }

                // 2. Shorts from watch history keywords + categories
                val smartKeywords = buildSmartKeywords(recentCategories, recentTitles)
                // Only the first three keywords are searched, so when three or more categories
                // exist, no title words are queried.
                val keywordQueries = smartKeywords.take(3)
                for (keyword in keywordQueries) {
                    try {
                        val searchResult = SearchInfo.getInfo(
                            service,
                            service.searchQHFactory.fromQuery("$keyword shorts")
                        )
                        val shorts = searchResult.relatedItems
                            .filterIsInstance<StreamInfoItem>()
                            .filter { it.duration in 1 until (MAX_SHORTS_DURATION + 1) }
                            .mapNotNull { toVideo(it) }
                            .filter { it.id !in seenIds }
                            .take(4)

                        results.addAll(shorts)
                        seenIds.addAll(shorts.map { it.id })
                    } catch (e: Exception) {
                        Log.w(TAG, "Keyword shorts for '$keyword' failed: ${e.message}")
                    }
                    // Example: 12 channel shorts plus 4 keyword shorts gives 16, and the next tier
                    // is skipped because it requires fewer than 15.
                    if (results.size >= 18) break
                }

                // 3. Fill remaining with generic trending shorts (MUST have duration info)
                if (results.size < 15) {
                    // Unlike the earlier tiers, each query here adds every match with no per-query
                    // cap, and it does not update the saved search page.
                    val queries = getNextQueries(2)
                    for (query in queries) {
                        try {
                            val searchResult = SearchInfo.getInfo(
                                service,
                                service.searchQHFactory.fromQuery(query)
                            )
                            val videos = searchResult.relatedItems
                                .filterIsInstance<StreamInfoItem>()
                                .filter { it.duration in 1 until (MAX_SHORTS_DURATION + 1) }
                                .mapNotNull { toVideo(it) }
                                .filter { it.id !in seenIds }

                            results.addAll(videos)
                            seenIds.addAll(videos.map { it.id })

                            if (results.size >= 25) break
                        } catch (e: Exception) {
                            Log.w(TAG, "Generic shorts '$query' failed: ${e.message}")
                        }
                    }
                }

                // The list is shuffled so channel, keyword and generic results are mixed before
                // the cap.
                results.distinctBy { it.id }.shuffled().take(25)
            } catch (e: Exception) {
                Log.e(TAG, "getPersonalizedShorts failed, falling back", e)
                // Errors outside the per-source catches restart from the generic feed, dropping
                // any personalized results gathered so far.
                getInitialShorts()
            }
        }

    /**
     * Tiers run in order: pagination of the saved search, then the current video's related items
     * if fewer than 10 were found, then fresh searches if fewer than 5. At most 15 results are
     * returned, none of them in seenIds.
     */
    override suspend fun getRelatedShorts(
        currentVideoId: String,
        seenIds: Set<String>
    ): List<YoutubeVideo> = withContext(Dispatchers.IO) {
        val results = mutableListOf<YoutubeVideo>()

        // 1. Try search pagination first (MUST have duration to filter shorts)
        lastSearchPage?.let { page ->
            lastSearchQuery?.let { query ->
                try {
                    // Re-search with same query to get pagination
                    val itemsPage = service.getSearchExtractor(service.searchQHFactory.fromQuery(query))
                        .getPage(page)

                    // Items are filtered only against seenIds here, and duplicates within the page
                    // are removed by the final distinctBy.
                    val videos = itemsPage.items
                        .filterIsInstance<StreamInfoItem>()
                        .filter { it.duration in 1 until (MAX_SHORTS_DURATION + 1) }
                        .mapNotNull { toVideo(it) }
                        .filter { it.id !in seenIds }

                    results.addAll(videos)
                    // A page without a next page sets this to null, which disables pagination
                    // until a later search saves a new page.
                    lastSearchPage = itemsPage.nextPage
                    Log.d(TAG, "Pagination returned ${videos.size} new shorts")
                } catch (e: Exception) {
                    Log.w(TAG, "Pagination failed: ${e.message}")
                    lastSearchPage = null // Reset so we don't try again
                }
            }
        }

        // 2. If running low, get related items from current video
        if (results.size < 10) {
            try {
                // Goes through the cache, so a video fetched recently for playback costs no new
                // request.
                val streamInfo = getStreamInfo(currentVideoId)
                if (streamInfo != null) {
                    val related = streamInfo.relatedItems
                        .filterIsInstance<StreamInfoItem>()
                        .filter { it.duration in 1 until (MAX_SHORTS_DURATION + 1) }
                        .mapNotNull { toVideo(it) }
                        .filter { it.id !in seenIds && results.none { r -> r.id == it.id } }

                    results.addAll(related)
                }
            } catch (e: Exception) {
                Log.w(TAG, "Related shorts failed: ${e.message}")
            }
        }

        // 3. Last resort: fresh search queries (MUST have duration)
        if (results.size < 5) {
            val queries = getNextQueries(2)
            for (query in queries) {
                try {
                    val searchResult = SearchInfo.getInfo(
                        service,
                        service.searchQHFactory.fromQuery(query)
                    )
                    val videos = searchResult.relatedItems
                        .filterIsInstance<StreamInfoItem>()
                        .filter { it.duration in 1 until (MAX_SHORTS_DURATION + 1) }
                        .mapNotNull { toVideo(it) }
                        .filter { it.id !in seenIds && results.none { r -> r.id == it.id } }

                    results.addAll(videos)
                    // A fresh search with a next page replaces the saved pair, so later calls page
                    // through this query instead.
                    searchResult.nextPage?.let { next ->
                        lastSearchPage = next
                        lastSearchQuery = query
                    }

                    if (results.size >= 15) break
                } catch (e: Exception) {
                    Log.w(TAG, "Fresh search '$query' failed: ${e.message}")
                }
            }
        }

        results.distinctBy { it.id }.take(15)
    }

    override suspend fun getStreamInfo(videoId: String): StreamInfo? = withContext(Dispatchers.IO) {
        val cached = streamCache[videoId]
        // The cache is checked before any network work, so callers within the TTL get the same
        // StreamInfo object.
        if (cached != null && (System.currentTimeMillis() - cached.timestamp) < STREAM_CACHE_TTL_MS) {
            return@withContext cached.info
        }

        try {
            val url = "https://www.youtube.com/watch?v=$videoId"
            val streamInfo = StreamInfo.getInfo(service, url)
            // Only successful fetches are cached; a failure returns null and leaves any stale
            // entry in place.
            streamCache[videoId] = CachedStreamInfo(streamInfo, System.currentTimeMillis())
            streamInfo
        } catch (e: Exception) {
            Log.e(TAG, "getStreamInfo failed for $videoId: ${e.message}")
            null
        }
    }

    /**
     * Returns null only when stream info is unavailable or resolution throws. Otherwise either URL
     * in the pair may be null when no stream of that kind exists.
     */
    override suspend fun preResolveStream(videoId: String): Pair<String?, String?>? =
        withContext(Dispatchers.IO) {
            try {
                val streamInfo = getStreamInfo(videoId) ?: return@withContext null

                // Collect both muxed and video-only streams
                val allVideoStreams = (streamInfo.videoStreams + streamInfo.videoOnlyStreams)
                    .filterIsInstance<VideoStream>()
                // Prefer the highest stream at 720p or below, else the highest overall
                val videoUrl = allVideoStreams
                    .sortedByDescending { it.height }
                    .let { streams ->
                        streams.filter { it.height <= 720 }.maxByOrNull { it.height }
                            ?: streams.firstOrNull()
                    }
                    ?.let { it.content ?: it.url }

                // Pick the highest-bitrate audio stream, preferring the original track, then any but a dubbed one
                val audioUrl = streamInfo.audioStreams
                    .sortedByDescending { it.averageBitrate }
                    .let { streams ->
                        streams.firstOrNull { it.audioTrackType == AudioTrackType.ORIGINAL }
                            ?: streams.firstOrNull { it.audioTrackType != AudioTrackType.DUBBED }
                            ?: streams.firstOrNull()
                    }
                    ?.let { it.content ?: it.url }

                Pair(videoUrl, audioUrl)
            } catch (e: Exception) {
                Log.e(TAG, "preResolveStream failed for $videoId", e)
                null
            }
        }
}
