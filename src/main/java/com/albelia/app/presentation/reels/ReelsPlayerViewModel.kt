/*
 * Drives a vertical reel player: it seeds the feed with one post fetched by id, appends that
 * author's other posts, then pages in recommended posts as the viewer nears the end of the list.
 * Every change goes through one immutable ReelsUiState held in _uiState, which the screen
 * observes. The comment, download and share actions all act on the post at currentIndex, so
 * onPageChanged must keep that index current. Finished downloads and shares are sent through
 * separate shared flows instead of state. loadInitialPost must be called before any paging.
 */
package com.albelia.app.presentation.reels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.albelia.app.core.util.DebugLog
import com.albelia.app.data.dto.ReelPost
import com.albelia.app.data.repository.ReelRepository
import com.albelia.app.data.repository.ShareConfigRepository
import com.albelia.app.service.DownloadManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import reels.ReelsUiState

@HiltViewModel
class ReelsPlayerViewModel @Inject constructor(
    private val reelRepository: ReelRepository,
    private val downloadManager: DownloadManager,
    private val shareConfigRepository: ShareConfigRepository
) : ViewModel() {

    companion object {
        private const val TAG = "ReelsPlayerVM"
        /**
         * onPageChanged starts a load when the index is within this many of the end, e.g. with 10
         * posts, index 8 satisfies 8 >= 10 - 2 and triggers it.
         */
        private const val PREFETCH_THRESHOLD = 2
    }

    private val _uiState = MutableStateFlow(ReelsUiState())
    val uiState: StateFlow<ReelsUiState> = _uiState.asStateFlow()

    private var seedPostId: String = ""
    /**
     * Lets only one loadMorePosts coroutine run at a time; it is set before the launch and cleared
     * after the try block whether the page loaded or failed.
     */
    private var isLoadingMore = false

    /** Emitted when a download completes */
    private val _downloadEvent = MutableSharedFlow<Unit>()
    /**
     * With no replay or buffer, an event emitted while nothing collects is dropped, so the screen
     * has to be collecting when a download finishes.
     */
    val downloadEvent: SharedFlow<Unit> = _downloadEvent.asSharedFlow()

    /** Emitted when a share is triggered */
    private val _shareEvent = MutableSharedFlow<Unit>()
    val shareEvent: SharedFlow<Unit> = _shareEvent.asSharedFlow()

    init {
        // Load the share caption template up front
        viewModelScope.launch {
            // On failure shareConfigText keeps its default value; network errors are not logged.
            try {
                val template = shareConfigRepository.getShareConfigText()
                _uiState.update { it.copy(shareConfigText = template) }
            } catch (e: Exception) {
                if (!com.albelia.app.core.util.DebugLog.isNetworkException(e)) DebugLog.e(TAG, "Share config load failed: ${e.message}")
            }
        }
    }

    fun loadInitialPost(postId: String) {
        // Repeat calls do nothing once posts exist, even with a different postId, so the loaded
        // feed and its position are kept.
        if (_uiState.value.posts.isNotEmpty()) return
        this.seedPostId = postId
        // Loading is flagged before the coroutine starts, so the screen sees it at once.
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }

        viewModelScope.launch {
            try {
                // 1. Fetch the seed post first
                val seedPost = reelRepository.getPostDetail(postId)
                if (seedPost == null) {
                    _uiState.update { it.copy(isLoading = false, errorMessage = "Video not found") }
                    return@launch
                }

                // 2. Fetch other posts from the same user
                val nickname = seedPost.user?.nickname
                var freshPosts: List<ReelPost> = emptyList()
                if (!nickname.isNullOrEmpty()) {
                    try {
                        // Asks for page 0 filtered by the author's nickname and drops the seed so
                        // it does not appear twice; any failure is swallowed so the seed still
                        // shows alone.
                        freshPosts = reelRepository.getRecommendedPosts(0, nickname)
                            .filter { it.postId != postId }
                    } catch (e: Exception) {}
                }

                // 3. Place posts in correct order:
                //    - New posts from the same user go AFTER the seed
                //    - If no new posts, seed is the only post
                val posts = if (freshPosts.isNotEmpty()) {
                    listOf(seedPost) + freshPosts
                } else {
                    listOf(seedPost)
                }

                _uiState.update {
                    it.copy(
                        posts = posts,
                        isLoading = false
                    )
                }

                // 4. Prefetch more posts if needed
                if (_uiState.value.hasMore && posts.size <= 2) {
                    // Only when hasMore is set and at most two posts are loaded, e.g. the seed
                    // plus one author post, is the general feed fetched at once instead of waiting
                    // for onPageChanged.
                    loadMorePosts(postId)
                }
            } catch (e: Exception) {
                DebugLog.e(TAG, "Initial load failed: ${e.message}")
                _uiState.update { it.copy(isLoading = false, errorMessage = e.message) }
            }
        }
    }

    fun loadMorePosts(postId: String) {
        if (isLoadingMore || !_uiState.value.hasMore) return
        isLoadingMore = true

        viewModelScope.launch {
            try {
                // The cursor is read inside the coroutine and raised by one only on success, e.g.
                // cursor 3 fetches page 3 and stores 4; unlike the author fetch, no nickname is
                // passed.
                val cursor = _uiState.value.cursor
                val result = reelRepository.getRecommendedPosts(cursor)
                // Keeps only posts whose id is not already in the feed.
                val newPosts = result.filter { post ->
                    _uiState.value.posts.none { it.postId == post.postId }
                }

                // An empty page, or one made only of posts already shown, sets hasMore to false,
                // and every later loadMorePosts call then returns at once.
                if (newPosts.isEmpty()) {
                    _uiState.update { it.copy(hasMore = false) }
                } else {
                    val currentPosts = _uiState.value.posts
                    val combinedPosts = currentPosts + newPosts

                    _uiState.update {
                        it.copy(
                            posts = combinedPosts,
                            cursor = cursor + 1
                        )
                    }
                }
            } catch (e: Exception) {
                // On failure cursor and hasMore stay unchanged, so the next page change retries
                // the same cursor.
                if (!com.albelia.app.core.util.DebugLog.isNetworkException(e)) DebugLog.e(TAG, "Load more failed: ${e.message}")
            }
            isLoadingMore = false
        }
    }

    fun onPageChanged(index: Int) {
        // The index is stored first so the prefetch check below and the later actions use the new
        // page.
        _uiState.update { it.copy(currentIndex = index) }

        val state = _uiState.value
        if (state.hasMore && index >= state.posts.size - PREFETCH_THRESHOLD) {
            state.posts.lastOrNull()?.postId?.let { lastPostId ->
                loadMorePosts(lastPostId)
            }
        }
    }

    /**
     * Opening always reloads comments from the first page for the current post; closing keeps the
     * loaded comments in state.
     */
    fun toggleComments() {
        val currentState = _uiState.value
        if (currentState.isCommentsOpen) {
            _uiState.update { it.copy(isCommentsOpen = false) }
        } else {
            _uiState.update { it.copy(isCommentsOpen = true) }
            val post = currentState.posts.getOrNull(currentState.currentIndex)
            post?.postId?.let { postId ->
                loadComments(postId, reset = true)
            }
        }
    }

    fun dismissComments() {
        _uiState.update {
            it.copy(isCommentsOpen = false)
        }
    }

    fun loadMoreComments() {
        val state = _uiState.value
        // Stops overlapping page loads and requests past the last page.
        if (state.isCommentsLoading || !state.commentsHasMore) return

        val post = state.posts.getOrNull(state.currentIndex)
        post?.postId?.let { postId ->
            loadComments(postId, reset = false)
        }
    }

    // ─── Actions ───────────────────────────────────────────────────

    fun downloadCurrentReel() {
        // Returns silently if there is no current post, no first video url or no postId; a missing
        // nickname becomes "unknown" and the thumbnail falls back from post.cover to media.cover
        // to an empty string.
        val state = _uiState.value
        val post = state.posts.getOrNull(state.currentIndex) ?: return
        val videoUrl = post.media?.video?.firstOrNull()?.url ?: return
        val postId = post.postId ?: return
        val nickname = post.user?.nickname ?: "unknown"
        val thumbUrl = post.cover?.url ?: post.media?.cover?.url ?: ""

        viewModelScope.launch {
            try {
                downloadManager.downloadAndSave(
                    videoUrl = videoUrl,
                    videoId = postId,
                    uniqueId = nickname,
                    thumbnailUrl = thumbUrl
                )
                // Emitted only after downloadAndSave returns without throwing; failures emit
                // nothing.
                _downloadEvent.emit(Unit)
            } catch (e: Exception) {
                if (!com.albelia.app.core.util.DebugLog.isNetworkException(e)) DebugLog.e(TAG, "Download failed: ${e.message}")
            }
        }
    }

    fun triggerShare() {
        val state = _uiState.value
        val post = state.posts.getOrNull(state.currentIndex) ?: return
        val coverUrl = post.cover?.url ?: post.media?.cover?.url
        // Yields "@" plus the nickname, or an empty string when the nickname is null or empty,
        // e.g. "bob" gives "@bob" while null gives "@", which trims to blank and becomes "".
        val user = if ("@${post.user?.nickname.orEmpty()}".trimEnd('@').isBlank()) "" else "@${post.user?.nickname.orEmpty()}"

        viewModelScope.launch {
            try {
                // The cover image url is passed as shareableUrl, and the description is read from
                // the same state snapshot taken above.
                val shareText = shareConfigRepository.getShareText(
                    user = user,
                    description = state.posts.getOrNull(state.currentIndex)?.description.orEmpty(),
                    shareableUrl = coverUrl.orEmpty()
                )
                // Keep the share text in state as the caption
                _uiState.update { it.copy(shareConfigText = shareText) }
                // Emitted after the state update, so a collector that reads shareConfigText sees
                // the new text.
                _shareEvent.emit(Unit)
            } catch (e: Exception) {
                if (!com.albelia.app.core.util.DebugLog.isNetworkException(e)) DebugLog.e(TAG, "Share text fetch failed: ${e.message}")
                _shareEvent.emit(Unit) // Still open share, just without updated config
            }
        }
    }

    /**
     * Fetches one page of comments as a pair of comments and a has-more flag; reset restarts at
     * page 1, otherwise it continues from commentsCursor.
     */
    private fun loadComments(postId: String, reset: Boolean = false) {
        val cursor = if (reset) 1 else _uiState.value.commentsCursor
        if (!reset && !_uiState.value.commentsHasMore) return
        _uiState.update {
            // A reset empties the list at once so the previous post's comments are not shown while
            // the first page loads.
            if (reset) it.copy(comments = emptyList(), isCommentsLoading = true, commentsHasMore = true, commentsCursor = 1)
            else it.copy(isCommentsLoading = true)
        }

        viewModelScope.launch {
            try {
                val result = reelRepository.getComments(postId, cursor)
                // State is re-read after the request so new comments are appended to the list as
                // it is now.
                val current = _uiState.value

                // A reset replaces the list; otherwise comments whose id is already present are
                // dropped, while comments with a null id are never in existingIds and are always
                // appended.
                val newComments = if (reset) result.first else {
                    // Deduplicate by commentId
                    val existingIds = current.comments.mapNotNull { it.commentId }.toSet()
                    current.comments + result.first.filter { it.commentId !in existingIds }
                }

                _uiState.update {
                    it.copy(
                        comments = newComments,
                        commentsHasMore = result.second,
                        commentsCursor = cursor + 1,
                        isCommentsLoading = false
                    )
                }
            } catch (e: Exception) {
                if (!com.albelia.app.core.util.DebugLog.isNetworkException(e)) DebugLog.e(TAG, "Load comments failed: ${e.message}")
                // On failure only the loading flag is cleared; cursor and hasMore are kept so
                // loadMoreComments can retry.
                _uiState.update { it.copy(isCommentsLoading = false) }
            }
        }
    }
}
