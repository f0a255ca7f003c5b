/*
 * Drives a vertical shorts feed. It loads an initial batch, refreshes on demand, and pulls related
 * shorts as the viewer nears the end, with seenIds ensuring no id is listed twice. On each page
 * change it resolves playable streams for the current and next few videos into a map inside the UI
 * state, cancelling the previous prefetch. Comments for the open video load page by page into
 * separate flows, and commentsVideoId makes late results for a video the user has left get
 * dropped. Comment counts and successful download options are kept per video id.
 */
package com.albelia.app.presentation.youtube.shorts

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.albelia.app.data.dto.YoutubeComment
import com.albelia.app.data.dto.YoutubeVideo
import com.albelia.app.data.local.WatchLaterStore
import com.albelia.app.domain.repository.ShortsRepository
import com.albelia.app.domain.repository.YoutubeVideoRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import player.DownloadState
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.schabi.newpipe.extractor.Page
import org.schabi.newpipe.extractor.ServiceList
import org.schabi.newpipe.extractor.comments.CommentsInfo
import org.schabi.newpipe.extractor.comments.CommentsInfoItem
import shorts.VideosUiState

@HiltViewModel
class ShortsViewModel @Inject constructor(
    val shortsRepository: ShortsRepository,
    val watchLaterStore: WatchLaterStore,
    val videoRepository: YoutubeVideoRepository
) : ViewModel() {

    val _uiState = MutableStateFlow(VideosUiState())
    val uiState: StateFlow<VideosUiState> = _uiState.asStateFlow()

    /**
     * Every id ever appended since the last refresh. appendVideos fills it, related-shorts
     * requests exclude it, and only refresh clears it.
     */
    val seenIds = mutableSetOf<String>()
    /**
     * Kept so the next page change can cancel a prefetch still in progress.
     */
    private var prefetchJob: Job? = null

    companion object {
        private const val TAG = "ShortsVM"
        /**
         * With a value of 2, index i resolves videos i, i+1 and i+2.
         */
        private const val PREFETCH_AHEAD = 2
        /**
         * With 10 videos, reaching index 6 (10 − 4) triggers loading more.
         */
        private const val LOAD_MORE_THRESHOLD = 4
    }

    fun loadInitialShorts(seedId: String? = null) {
        // This skips only when the list is non-empty and no more is expected. A call while hasMore
        // is true appends another initial batch, filtered through seenIds.
        if (_uiState.value.videos.isNotEmpty() && !_uiState.value.hasMore) return
        viewModelScope.launch {
            loadInitialShortsPage(seedId)
        }
    }

    fun refresh(seedId: String? = null) {
        seenIds.clear()
        // The old state is discarded rather than copied, which also drops resolved streams.
        // seenIds is cleared first so the refreshed batch is not filtered away.
        _uiState.update { VideosUiState(hasMore = true) }
        viewModelScope.launch {
            refreshShortsPage(seedId)
        }
    }

    fun onPageChanged(index: Int) {
        val videos = _uiState.value.videos
        prefetchStreams(index)
        // The size is read before any load, so the check uses the list as it stood when the page
        // changed.
        if (index >= videos.size - LOAD_MORE_THRESHOLD) {
            loadMoreShorts()
        }
    }

    private fun loadMoreShorts() {
        // A load already running blocks another, and an empty list has no last id to continue
        // from.
        if (_uiState.value.isLoading) return
        val videos = _uiState.value.videos
        val lastId = videos.lastOrNull()?.id ?: return
        viewModelScope.launch {
            loadMoreShortsPage(lastId, videos)
        }
    }

    fun prefetchStreams(currentIndex: Int) {
        // Streams resolved before the cancel stay in the state map.
        prefetchJob?.cancel()
        prefetchJob = viewModelScope.launch(Dispatchers.IO) {
            prefetchStreamsPage(currentIndex)
        }
    }

    fun fetchDownloadOptions(video: YoutubeVideo) {
        val cached = downloadOptionsCache[video.id]
        // Only results with options count as cached. A cached state with empty options is fetched
        // again, and failures are never stored. The copy swaps in the caller's video object.
        if (cached != null && cached.options.isNotEmpty()) {
            _downloadState.value = cached.copy(video = video)
            return
        }
        _downloadState.value = DownloadState(isLoading = true, video = video)
        viewModelScope.launch(Dispatchers.IO) {
            fetchDownloadOptionsPage(video)
        }
    }

    fun clearDownloadState() {
        _downloadState.value = DownloadState()
    }

    val _downloadState = MutableStateFlow(DownloadState())
    val downloadState: StateFlow<DownloadState> = _downloadState.asStateFlow()

    val downloadOptionsCache = mutableMapOf<String, DownloadState>()

    /**
     * Null until resolveStreamNow has stored a stream for this id.
     */
    fun getResolvedStream(videoId: String) =
        _uiState.value.resolvedStreams[videoId]

    /**
     * Returns the stored stream when there is one, otherwise resolves and stores it. A null result
     * or a failure stores nothing, so the next call tries again.
     */
    suspend fun resolveStreamNow(videoId: String) =
        _uiState.value.resolvedStreams[videoId] ?: try {
            shortsRepository.preResolveStream(videoId)?.also { stream ->
                _uiState.update { it.copy(resolvedStreams = it.resolvedStreams + (videoId to stream)) }
            }
        } catch (e: Exception) {
            Log.w(TAG, "resolveStreamNow failed for $videoId: ${e.message}")
            null
        }

    val _commentCounts = MutableStateFlow<Map<String, Int>>(emptyMap())
    val commentCounts: StateFlow<Map<String, Int>> = _commentCounts.asStateFlow()

    fun formatCommentCount(count: Long): String = when {
        // For example, 2,300,000 gives "2.3M", 1,500 gives "1.5K", 42 gives "42", and 0 or less
        // gives an empty string.
        count >= 1_000_000 -> String.format("%.1fM", count / 1_000_000.0)
        count >= 1_000    -> String.format("%.1fK", count / 1_000.0)
        count > 0         -> count.toString()
        else              -> ""
    }

    fun fetchCommentCount(videoId: String) {
        // Failed fetches store nothing, so they can be retried. Two calls for the same id before
        // either stores both fetch.
        if (_commentCounts.value.containsKey(videoId)) return
        viewModelScope.launch(Dispatchers.IO) {
            fetchCommentCountPage(videoId)
        }
    }

    val _comments = MutableStateFlow<List<YoutubeComment>>(emptyList())
    val comments: StateFlow<List<YoutubeComment>> = _comments.asStateFlow()

    val _isLoadingComments = MutableStateFlow(false)
    val isLoadingComments: StateFlow<Boolean> = _isLoadingComments.asStateFlow()

    val _hasMoreComments = MutableStateFlow(false)
    val hasMoreComments: StateFlow<Boolean> = _hasMoreComments.asStateFlow()

    val _isLoadingMoreComments = MutableStateFlow(false)
    val isLoadingMoreComments: StateFlow<Boolean> = _isLoadingMoreComments.asStateFlow()

    var commentsNextPage: Page? = null
    private var commentsVideoId: String? = null

    fun loadComments(videoId: String) {
        // The skip needs a non-empty list, so a video with no comments is fetched again on every
        // call.
        if (commentsVideoId == videoId && _comments.value.isNotEmpty()) return
        // Set before launching, so the stale-result check in loadCommentsPage drops answers for a
        // previously opened video.
        commentsVideoId = videoId
        _comments.value = emptyList()
        _isLoadingComments.value = true
        viewModelScope.launch(Dispatchers.IO) {
            loadCommentsPage(videoId)
        }
    }

    fun loadMoreComments() {
        val page = commentsNextPage ?: return
        val videoId = commentsVideoId ?: return
        // The flag is set on the caller's thread before launching, so a second call made before
        // the first finishes returns here.
        if (_isLoadingMoreComments.value) return
        _isLoadingMoreComments.value = true
        viewModelScope.launch(Dispatchers.IO) {
            loadMoreCommentsPage(videoId, page)
        }
    }

    fun loadCommentReplies(comment: YoutubeComment) {
        val videoId = commentsVideoId ?: return
        // loadCommentRepliesPage nulls this page after success, so a comment's replies are fetched
        // only once.
        val repliesPage = comment.repliesPage ?: return
        viewModelScope.launch(Dispatchers.IO) {
            loadCommentRepliesPage(videoId, repliesPage, comment)
        }
    }

    fun toggleWatchLater(video: YoutubeVideo) {
        viewModelScope.launch {
            toggleWatchLaterPage(video)
        }
    }

    /**
     * This URL is what the comment extractor calls receive for a video id.
     */
    private fun watchUrl(videoId: String) = "https://www.youtube.com/watch?v=$videoId"

    /** Shows [videos] (those not seen yet) after the current list, and prefetches from the first new one. */
    private fun appendVideos(videos: List<YoutubeVideo>) {
        // seenIds.add returns false for an id already present, so the filter drops earlier
        // duplicates and repeats within the same batch. hasMore turns false when a batch adds
        // nothing new.
        val fresh = videos.filter { seenIds.add(it.id) }
        _uiState.update { it.copy(videos = it.videos + fresh, hasMore = fresh.isNotEmpty(), isLoading = false) }
    }

    suspend fun loadInitialShortsPage(seedId: String?) {
        _uiState.update { it.copy(isLoading = true) }
        // Errors become an empty list, which ends loading and sets hasMore to false through
        // appendVideos.
        val videos = try { shortsRepository.getInitialShorts(seedId) } catch (e: Exception) { emptyList() }
        appendVideos(videos)
        // Prefetching restarts at index 0 of the whole list, not at the first appended item.
        if (videos.isNotEmpty()) prefetchStreams(0)
    }

    /** A refresh from a seed starts at that video; without one the feed is personalised from the watch history. */
    suspend fun refreshShortsPage(seedId: String?) {
        _uiState.update { it.copy(isLoading = true) }
        val videos = try {
            if (seedId != null) shortsRepository.getInitialShorts(seedId) else shortsRepository.getPersonalizedShorts()
        } catch (e: Exception) { emptyList() }
        appendVideos(videos)
        if (videos.isNotEmpty()) prefetchStreams(0)
    }

    suspend fun loadMoreShortsPage(lastId: String, videos: List<YoutubeVideo>) {
        _uiState.update { it.copy(isLoading = true) }
        // For example, the exclusion set is seenIds plus the ids in the snapshot taken by
        // loadMoreShorts.
        val more = try { shortsRepository.getRelatedShorts(lastId, seenIds + videos.map { it.id }) } catch (e: Exception) { emptyList() }
        appendVideos(more)
    }

    /** Resolves the streams of the current video and the next PREFETCH_AHEAD ones. */
    suspend fun prefetchStreamsPage(currentIndex: Int) {
        val videos = _uiState.value.videos
        // With index 3 and 5 videos, the range is 3..4. An index past the end gives an empty
        // range, and negative indices are skipped. Streams resolve one after another, so
        // cancelling prefetchJob stops the remaining ones.
        for (i in currentIndex..minOf(currentIndex + PREFETCH_AHEAD, videos.size - 1)) {
            if (i >= 0) resolveStreamNow(videos[i].id)
        }
    }

    suspend fun fetchDownloadOptionsPage(video: YoutubeVideo) {
        try {
            val state = DownloadState(isVisible = true, video = video, options = videoRepository.getDownloadOptions(video.id))
            // Only successful fetches enter the cache that fetchDownloadOptions checks.
            downloadOptionsCache[video.id] = state
            _downloadState.value = state
        } catch (e: Exception) {
            _downloadState.value = DownloadState(error = e.message ?: "Failed to fetch download options")
        }
    }

    suspend fun fetchCommentCountPage(videoId: String) {
        try {
            val count = CommentsInfo.getInfo(ServiceList.YouTube, watchUrl(videoId)).commentsCount
            _commentCounts.update { it + (videoId to count) }
        } catch (e: Exception) {
            Log.w(TAG, "fetchCommentCount failed for $videoId: ${e.message}")
        }
    }

    suspend fun loadCommentsPage(videoId: String) {
        try {
            val info = CommentsInfo.getInfo(ServiceList.YouTube, watchUrl(videoId))
            // The user may have opened another video during the network call. Its results must not
            // replace that video's list.
            if (commentsVideoId != videoId) return
            commentsNextPage = info.nextPage
            _comments.value = info.relatedItems.map { it.toComment() }
            _hasMoreComments.value = info.hasNextPage()
            // Recording the count here means a later fetchCommentCount for this video returns
            // early.
            _commentCounts.update { it + (videoId to info.commentsCount) }
        } catch (e: Exception) {
            Log.w(TAG, "loadComments failed for $videoId: ${e.message}")
        } finally {
            // This runs on every exit, including the early return for a stale video.
            _isLoadingComments.value = false
        }
    }

    suspend fun loadMoreCommentsPage(videoId: String, page: Page) {
        try {
            val more = CommentsInfo.getMoreItems(ServiceList.YouTube, watchUrl(videoId), page)
            // Same stale-video check as the first page, made after the network call.
            if (commentsVideoId != videoId) return
            commentsNextPage = more.nextPage
            _comments.update { it + more.items.map { c -> c.toComment() } }
            _hasMoreComments.value = more.hasNextPage()
        } catch (e: Exception) {
            Log.w(TAG, "loadMoreComments failed for $videoId: ${e.message}")
        } finally {
            _isLoadingMoreComments.value = false
        }
    }

    /** Puts the replies under their comment; its replies page is spent. */
    suspend fun loadCommentRepliesPage(videoId: String, repliesPage: Page, comment: YoutubeComment) {
        try {
            val replies = CommentsInfo.getMoreItems(ServiceList.YouTube, watchUrl(videoId), repliesPage).items.map { it.toComment() }
            // Only a top-level comment with a matching id is changed. Its fetched replies are
            // appended after any it already holds.
            _comments.update { list -> list.map { if (it.id == comment.id) it.copy(replies = it.replies + replies, repliesPage = null) else it } }
        } catch (e: Exception) {
            Log.w(TAG, "loadCommentReplies failed for ${comment.id}: ${e.message}")
        }
    }

    suspend fun toggleWatchLaterPage(video: YoutubeVideo) {
        watchLaterStore.toggle(video)
    }

    private fun CommentsInfoItem.toComment() = YoutubeComment(
        id = commentId ?: url,
        author = uploaderName ?: "",
        authorThumbnail = uploaderAvatars.firstOrNull()?.url ?: "",
        text = commentText.content,
        likeCount = likeCount.coerceAtLeast(0),
        publishedTime = textualUploadDate ?: "",
        replyCount = replyCount.coerceAtLeast(0),
        isPinned = isPinned,
        isHeartedByCreator = isHeartedByUploader,
        repliesPage = replies,
    )
}
