/*
 * Fetches YouTube channel data through the NewPipe extractor and maps it into the app's channel,
 * video and playlist models. getChannelInfo loads the channel page, caches every tab handler for
 * that channel id, and returns the first page of the "videos" tab. The tab and playlist methods
 * reuse those handlers through resolveTabHandler, which refetches the channel only on a cache
 * miss. First-page calls build a ChannelTabInfo, while the "More" calls hand a Page token from an
 * earlier result to a tab extractor. Every public method runs on Dispatchers.IO and turns an
 * exception into a logged null or an empty list with no next page.
 */
package com.albelia.app.data.repository

import model.ChannelPlaylistItem
import org.schabi.newpipe.extractor.linkhandler.ListLinkHandler
import org.schabi.newpipe.extractor.channel.ChannelInfo
import org.schabi.newpipe.extractor.channel.tabs.ChannelTabInfo
import org.schabi.newpipe.extractor.playlist.PlaylistInfoItem
import org.schabi.newpipe.extractor.stream.StreamInfoItem
import org.schabi.newpipe.extractor.Page
import org.schabi.newpipe.extractor.ServiceList
import org.schabi.newpipe.extractor.StreamingService
import android.util.Log
import com.albelia.app.data.dto.YoutubeChannel
import com.albelia.app.data.dto.YoutubeVideo
import com.albelia.app.domain.repository.ChannelResult
import com.albelia.app.domain.repository.YoutubeChannelRepository
import kotlinx.coroutines.Dispatchers
import java.time.ZoneOffset
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.withContext

@Singleton
class YoutubeChannelRepositoryImpl @Inject constructor() : YoutubeChannelRepository {

    companion object {
        private const val TAG = "YoutubeChannelRepo"
        private val service: StreamingService = ServiceList.YouTube
    }

    /**
     * Tab names, keyed by each handler's first content filter, that getChannelInfo reports as
     * available; "playlists" is held apart because its items are playlists, not streams.
     */
    private val streamTabs = setOf("videos", "shorts", "livestreams")
    private val playlistTab = "playlists"

    /** Cache of all tab handlers per channel: channelId → (tabName → TabHandler) */
    private val allTabsCache = mutableMapOf<String, Map<String, ListLinkHandler>>()

    private fun channelIdToUrl(channelId: String): String = when {
        channelId.startsWith("@") -> "https://www.youtube.com/$channelId"
        channelId.startsWith("UC") -> "https://www.youtube.com/channel/$channelId"
        else -> "https://www.youtube.com/@$channelId"
    }

    /**
     * Zero or negative seconds give null. For example, 3725 s gives h=1, m=2, s=5, so "1:02:05",
     * while 125 s gives "2:05".
     */
    private fun formatDuration(seconds: Long): String? {
        if (seconds <= 0) return null
        val h = seconds / 3600
        val m = (seconds % 3600) / 60
        val s = seconds % 60
        return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
    }

    /**
     * Integer division truncates, so 1_999_999 gives "1M" and 999 stays "999"; the caller passes
     * only non-negative counts.
     */
    private fun formatSubscribers(count: Long): String = when {
        count >= 1_000_000_000 -> "${count / 1_000_000_000}B"
        count >= 1_000_000 -> "${count / 1_000_000}M"
        count >= 1_000 -> "${count / 1_000}K"
        else -> count.toString()
    }

    /**
     * Keeps one decimal, e.g. 1_500_000 gives "1.5M". The decimal separator follows the default
     * locale because String.format is used without one.
     */
    private fun formatViewCount(count: Long): String = when {
        count >= 1_000_000_000 -> "%.1fB".format(count / 1_000_000_000.0)
        count >= 1_000_000 -> "%.1fM".format(count / 1_000_000.0)
        count >= 1_000 -> "%.1fK".format(count / 1_000.0)
        else -> count.toString()
    }

    /**
     * Get or resolve a tab handler for a channel.
     * Fetches channel info to populate cache if needed.
     */
    private suspend fun resolveTabHandler(channelId: String, tabType: String): ListLinkHandler? {
        // A cached handler returns with no network call; if the channel is cached but lacks this
        // tab, the code falls through and refetches the channel.
        allTabsCache[channelId]?.get(tabType)?.let { return it }
        return try {
            val url = channelIdToUrl(channelId)
            val channel = ChannelInfo.getInfo(service, url)
            // A tab with no content filter is keyed by "", and tabs that share a key keep only the
            // last one.
            val tabs = channel.tabs.associateBy { it.contentFilters.firstOrNull() ?: "" }
            // Replaces the channel's whole tab map, so later lookups see the freshest set.
            allTabsCache[channelId] = tabs
            tabs[tabType]
        } catch (e: Exception) {
            Log.e(TAG, "resolveTabHandler cache miss failed for $channelId/$tabType", e)
            null
        }
    }

    /**
     * Arguments are stream count narrowed to Int, playlist id, name and first thumbnail URL. The
     * id comes from "list=", e.g. "...?list=ABC&index=2" gives "ABC"; otherwise it is the last
     * path segment without its query.
     */
    private fun toPlaylistItem(item: PlaylistInfoItem): ChannelPlaylistItem = ChannelPlaylistItem(
        item.streamCount.toInt(),
        if (item.url.contains("list=")) {
            item.url.substringAfter("list=").substringBefore("&")
        } else {
            item.url.substringAfterLast("/").substringBefore("?")
        },
        item.name,
        item.thumbnails.firstOrNull()?.url,
    )

    /**
     * Takes the 11-character id after the last "v=", else the last path segment, e.g.
     * "watch?v=abcdefghijk&t=5" gives "abcdefghijk". If neither matches, or the item has no name,
     * null is returned and the callers' mapNotNull drops the item.
     */
    private fun toVideo(item: StreamInfoItem): YoutubeVideo? {
        val videoId = item.url.substringAfterLast("v=").substringBefore("&")
            .takeIf { it.length == 11 }
            ?: item.url.substringAfterLast("/").substringBefore("?")
                .takeIf { it.length == 11 }
            ?: return null

        // -1 marks a missing upload date or a conversion that throws.
        val publishedAtMs = try {
            val textual = item.uploadDate
            if (textual != null) {
                textual.instant.atOffset(ZoneOffset.UTC).toInstant().toEpochMilli()
            } else -1L
        } catch (_: Exception) { -1L }

        // The thumbnail is the tallest one and the avatar the first. views is null for a negative
        // count, while viewCountNumeric keeps the raw value.
        return YoutubeVideo(
            id = videoId,
            title = item.name ?: return null,
            thumbnailUrl = item.thumbnails.maxByOrNull { it.height }?.url,
            channel = YoutubeChannel(
                id = item.uploaderUrl?.substringAfterLast("/"),
                name = item.uploaderName,
                avatarUrl = item.uploaderAvatars.firstOrNull()?.url,
            ),
            views = if (item.viewCount >= 0) formatViewCount(item.viewCount) else null,
            uploadedDate = item.textualUploadDate,
            duration = formatDuration(item.duration),
            viewCountNumeric = item.viewCount,
            publishedAtMs = publishedAtMs,
        )
    }

    /**
     * The returned channel keeps the caller's channelId, not an id read from the response, so it
     * matches the cache key.
     */
    override suspend fun getChannelInfo(channelId: String): ChannelResult? = withContext(Dispatchers.IO) {
        try {
            val channel = ChannelInfo.getInfo(service, channelIdToUrl(channelId))

            val youtubeChannel = YoutubeChannel(
                id = channelId,
                name = channel.name,
                avatarUrl = channel.avatars.maxByOrNull { it.height }?.url,
                bannerUrl = channel.banners.maxByOrNull { it.height }?.url,
                subscriberCount = if (channel.subscriberCount >= 0) formatSubscribers(channel.subscriberCount) else null,
                description = channel.description?.takeIf { it.isNotBlank() },
            )

            // Cache all tab handlers from the channel response
            val tabsMap = channel.tabs.associateBy { it.contentFilters.firstOrNull() ?: "" }
            allTabsCache[channelId] = tabsMap

            // Keeps the tab order of the channel response, because associateBy builds an
            // insertion-ordered map.
            val availableTabs = buildList {
                tabsMap.keys.forEach { name -> if (name in streamTabs || name == playlistTab) add(name) }
            }

            // A channel without a videos tab still returns its header, with an empty list and no
            // next page.
            val videosTab = tabsMap["videos"]
            if (videosTab == null) {
                return@withContext ChannelResult(channel = youtubeChannel, videos = emptyList(), nextPage = null, availableTabs = availableTabs)
            }

            // A second network request, made only for the videos tab.
            val tabPage = ChannelTabInfo.getInfo(service, videosTab)
            val videos = tabPage.relatedItems.filterIsInstance<StreamInfoItem>()
                .mapNotNull { toVideo(it) }

            ChannelResult(
                channel = youtubeChannel,
                videos = videos,
                nextPage = tabPage.nextPage,
                availableTabs = availableTabs,
            )
        } catch (e: Exception) {
            // Any failure, even after the channel page loaded, drops the whole result to null.
            Log.e(TAG, "getChannelInfo failed for $channelId", e)
            null
        }
    }

    /**
     * Loads the first playlist page; non-playlist items in the tab are discarded.
     */
    override suspend fun getChannelPlaylists(channelId: String): Pair<List<ChannelPlaylistItem>, Page?> = withContext(Dispatchers.IO) {
        try {
            val tab = resolveTabHandler(channelId, playlistTab) ?: return@withContext emptyList<ChannelPlaylistItem>() to null
            val tabPage = ChannelTabInfo.getInfo(service, tab)
            val playlists = tabPage.relatedItems.filterIsInstance<PlaylistInfoItem>()
                .map { toPlaylistItem(it) }
            playlists to tabPage.nextPage
        } catch (e: Exception) {
            Log.e(TAG, "getChannelPlaylists failed for $channelId", e)
            emptyList<ChannelPlaylistItem>() to null
        }
    }

    /**
     * tabType may be any cached key, not only the stream tabs; items that are not streams are
     * discarded.
     */
    override suspend fun getChannelTabContent(channelId: String, tabType: String): Pair<List<YoutubeVideo>, Page?> = withContext(Dispatchers.IO) {
        try {
            val tab = resolveTabHandler(channelId, tabType) ?: return@withContext emptyList<YoutubeVideo>() to null
            val tabPage = ChannelTabInfo.getInfo(service, tab)
            val videos = tabPage.relatedItems.filterIsInstance<StreamInfoItem>()
                .mapNotNull { toVideo(it) }
            videos to tabPage.nextPage
        } catch (e: Exception) {
            Log.e(TAG, "getChannelTabContent failed for $channelId/$tabType", e)
            emptyList<YoutubeVideo>() to null
        }
    }

    /**
     * The page token must come from an earlier playlists result. The handler is resolved again,
     * usually from the cache, because the extractor needs it.
     */
    override suspend fun getMoreChannelPlaylists(channelId: String, page: Page): Pair<List<ChannelPlaylistItem>, Page?> = withContext(Dispatchers.IO) {
        try {
            val tab = resolveTabHandler(channelId, playlistTab) ?: return@withContext emptyList<ChannelPlaylistItem>() to null
            val pager = service.getChannelTabExtractor(tab)
            val result = pager.getPage(page)
            val playlists = result.items.filterIsInstance<PlaylistInfoItem>()
                .map { toPlaylistItem(it) }
            playlists to result.nextPage
        } catch (e: Exception) {
            Log.e(TAG, "getMoreChannelPlaylists failed for $channelId", e)
            emptyList<ChannelPlaylistItem>() to null
        }
    }

    /**
     * Same paging path as the playlists method, but keeps stream items and drops those toVideo
     * rejects.
     */
    override suspend fun getMoreChannelTabContent(channelId: String, tabType: String, page: Page): Pair<List<YoutubeVideo>, Page?> = withContext(Dispatchers.IO) {
        try {
            val tab = resolveTabHandler(channelId, tabType) ?: return@withContext emptyList<YoutubeVideo>() to null
            val pager = service.getChannelTabExtractor(tab)
            val result = pager.getPage(page)
            val videos = result.items.filterIsInstance<StreamInfoItem>()
                .mapNotNull { toVideo(it) }
            videos to result.nextPage
        } catch (e: Exception) {
            Log.e(TAG, "getMoreChannelTabContent failed for $channelId/$tabType", e)
            emptyList<YoutubeVideo>() to null
        }
    }
}
