/*
 * Loads a YouTube playlist, named by navigation arguments, into a UI state flow, and separately
 * fetches download options for one chosen video into a second flow. The first page is requested
 * from init. Later pages are appended when the screen calls loadMore. Each extracted stream item
 * is turned into the app's video model, with a compact view count and a clock-style duration.
 * nextPage is the shared cursor: every successful load replaces it, and loadMore does nothing
 * while it is null.
 */
package com.albelia.app.presentation.youtube.playlist

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.albelia.app.data.dto.YoutubeChannel
import com.albelia.app.data.dto.YoutubeVideo
import com.albelia.app.domain.repository.YoutubeRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import player.DownloadState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import org.schabi.newpipe.extractor.ListExtractor
import org.schabi.newpipe.extractor.playlist.PlaylistInfo
import playlist.FetchPlaylistCall
import playlist.ParsePlaylistEffect
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.net.URLDecoder
import javax.inject.Inject
import org.schabi.newpipe.extractor.Page
import org.schabi.newpipe.extractor.stream.StreamInfoItem
import playlist.PlaylistUiState

@HiltViewModel
class YoutubePlaylistViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    val youtubeRepository: YoutubeRepository
) : ViewModel() {

    @JvmField val playlistId: String = savedStateHandle["playlistId"] ?: ""
    /**
     * The name arrives URL-encoded, for example "My%20Mix" becomes "My Mix". Decoding it here lets
     * the first state show a readable title before the extractor answers.
     */
    val playlistName: String = URLDecoder.decode(savedStateHandle["playlistName"] ?: "", "UTF-8")

    /**
     * The state starts as loading with the decoded name as its title and an empty video list, so
     * the screen waits for the first page.
     */
    val _uiState = MutableStateFlow(
        PlaylistUiState(true, playlistName, null, emptyList(), false, false, null)
    )
    val uiState: StateFlow<PlaylistUiState> = _uiState.asStateFlow()

    /**
     * Initializers and init blocks run in declaration order, so this starts before nextPage and
     * the download flows are initialized. The launched work switches to the IO dispatcher before
     * it writes nextPage.
     */
    init {
        loadPlaylist()
    }

    val _downloadState = MutableStateFlow(DownloadState())
    val downloadState: StateFlow<DownloadState> = _downloadState.asStateFlow()

    var nextPage: Page? = null

    private fun loadPlaylist() {
        viewModelScope.launch {
            loadPlaylistPage()
        }
    }

    fun loadMore() {
        // Null both before the first page arrives and after the last page, so in either case this
        // returns without loading.
        val page = nextPage ?: return
        viewModelScope.launch {
            loadNextPlaylistPage(page)
        }
    }

    fun clearDownloadState() {
        _downloadState.value = DownloadState()
    }

    fun fetchDownloadOptions(video: YoutubeVideo) {
        // The loading state carries the video so the screen knows which item is pending.
        // fetchDownloadOptionsPage later replaces the whole state.
        _downloadState.value = DownloadState(isLoading = true, video = video)
        viewModelScope.launch {
            fetchDownloadOptionsPage(video)
        }
    }

    fun StreamInfoItem.toVideo(): YoutubeVideo {
        val model = this
        val viewText = when {
            // For example, 1,234,567 views give "1.2M" and 999 gives "999". Zero or negative
            // counts give null. String.format uses the default locale, so the decimal separator
            // can differ.
            model.viewCount >= 1000000000L -> String.format("%.1fB", model.viewCount / 1000000000.0)
            model.viewCount >= 1000000L -> String.format("%.1fM",  model.viewCount / 1000000.0)
            model.viewCount >= 1000L    -> String.format("%.1fK",  model.viewCount / 1000.0)
            model.viewCount > 0         -> model.viewCount.toString()
            else                       -> null
        }
        // For example, 3725 seconds gives h=1, min=2, s2=5, which formats as "1:02:05". 125
        // seconds gives "2:05". Zero or negative durations give null.
        val durationText: String? = if (model.duration > 0) {
            val h = model.duration / 3600
            val min = (model.duration % 3600) / 60
            val s2 = model.duration % 60
            if (h > 0) String.format("%d:%02d:%02d", h, min, s2) else String.format("%d:%02d", min, s2)
        } else null
        // A URL ending in "watch?v=abc&t=5" yields "abc".
        val videoStream = model.url
        // Id from the "v=" query parameter, else from the last path segment
        val videoId = videoStream.substringAfterLast("v=").substringBefore("&").takeIf { it.isNotBlank() }
            ?: videoStream.substringAfterLast("/").substringBefore("?")
        val title = model.name
        val thumbnailUrl = model.thumbnails?.firstOrNull()?.url
        val publishedAt = model.textualUploadDate
        // A channel is built only when the uploader name is present. Its id is the last path
        // segment of the uploader URL, or empty when that URL is null.
        val channel = model.uploaderName?.let { name ->
            YoutubeChannel(
                model.uploaderUrl?.substringAfterLast("/") ?: "",
                name,
                model.uploaderAvatars?.firstOrNull()?.url
            )
        }
        return YoutubeVideo(
            videoId,
            title,
            thumbnailUrl,
            channel,
            viewText,
            publishedAt,
            durationText
        )
    }

    /** The first page (ParsePlaylistEffect): the videos, the next page, or the failure. */
    @Suppress("UNCHECKED_CAST")
    suspend fun loadPlaylistPage() {
        try {
            // Extraction runs on the IO dispatcher, and its result is treated as a PlaylistInfo.
            val info = withContext(Dispatchers.IO, ParsePlaylistEffect(this, null) as suspend CoroutineScope.() -> PlaylistInfo)
            nextPage = info.nextPage
            val videos = info.relatedItems.map { it.toVideo() }
            _uiState.update {
                // The header thumbnail is taken from the first video, not from the playlist. The
                // title falls back to the navigation name when the extractor returns none.
                it.copy(isLoading = false, title = info.name ?: it.title, thumbnailUrl = videos.firstOrNull()?.thumbnailUrl,
                    videos = videos, hasMore = info.hasNextPage(), error = null)
            }
        } catch (e: Exception) {
            // The title and any videos already shown are kept, and only the error is added.
            // e.message may itself be null.
            _uiState.update { it.copy(isLoading = false, error = e.message) }
        }
    }

    /** A further page (FetchPlaylistCall), appended; the page it was asked from is spent either way. */
    @Suppress("UNCHECKED_CAST")
    suspend fun loadNextPlaylistPage(page: Page) {
        // This check and the flag update run on the main thread with no suspension between them,
        // so two overlapping loadMore calls cannot both pass.
        if (_uiState.value.isLoadingMore) return
        _uiState.update { it.copy(isLoadingMore = true) }
        try {
            val result = withContext(Dispatchers.IO, FetchPlaylistCall(this, page, null) as suspend CoroutineScope.() -> ListExtractor.InfoItemsPage<StreamInfoItem>)
            // Replacing the cursor before appending means the next loadMore asks for the following
            // page.
            nextPage = result.nextPage
            _uiState.update { it.copy(isLoadingMore = false, videos = it.videos + result.items.map { v -> v.toVideo() }, hasMore = result.hasNextPage()) }
        } catch (e: Exception) {
            // On failure nextPage keeps its value, so a later loadMore requests the same page
            // again.
            _uiState.update { it.copy(isLoadingMore = false, error = e.message) }
        }
    }

    suspend fun fetchDownloadOptionsPage(video: YoutubeVideo) {
        _downloadState.value = try {
            DownloadState(isVisible = true, video = video, options = youtubeRepository.getDownloadOptions(video.id))
        } catch (e: Exception) {
            // The error state carries no video. A fixed message stands in when the exception has
            // none.
            DownloadState(error = e.message ?: "Failed to fetch download options")
        }
    }
}
