package com.albelia.app.presentation.youtube.playlist

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.albelia.app.data.dto.YoutubeChannel
import com.albelia.app.data.dto.YoutubeVideo
import com.albelia.app.domain.repository.YoutubeRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import player.DownloadState
import kotlinx.coroutines.flow.MutableStateFlow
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

    val playlistId: String = savedStateHandle["playlistId"] ?: ""
    val playlistName: String = URLDecoder.decode(savedStateHandle["playlistName"] ?: "", "UTF-8")

    val _uiState = MutableStateFlow(
        PlaylistUiState(true, playlistName, null, emptyList(), false, false, null)
    )
    val uiState: StateFlow<PlaylistUiState> = _uiState.asStateFlow()

    /**
     * Runs during construction, so _uiState must already be initialised above it; it starts with
     * loading set to true.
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
        // Does nothing when there is no next page, so calls past the last page or before the first
        // load finishes are ignored.
        val page = nextPage ?: return
        viewModelScope.launch {
            loadNextPlaylistPage(page)
        }
    }

    fun clearDownloadState() {
        _downloadState.value = DownloadState()
    }

    fun fetchDownloadOptions(video: YoutubeVideo) {
        _downloadState.value = DownloadState(isLoading = true, video = video)
        viewModelScope.launch {
            fetchDownloadOptionsPage(video)
        }
    }

    fun StreamInfoItem.toVideo(): YoutubeVideo {
        val model = this
        val viewText = when {
            // Buckets by magnitude with one decimal, e.g. 1,234,567 views gives "1.2M" and 999
            // gives "999"; zero or negative counts yield null, so no views label is shown.
            model.viewCount >= 1000000000L -> String.format("%.1fB", model.viewCount / 1000000000.0)
            model.viewCount >= 1000000L -> String.format("%.1fM",  model.viewCount / 1000000.0)
            model.viewCount >= 1000L    -> String.format("%.1fK",  model.viewCount / 1000.0)
            model.viewCount > 0         -> model.viewCount.toString()
            else                       -> null
        }
        // Duration is in seconds; 3725 gives "1:02:05" and 125 gives "2:05". Zero or unknown
        // durations give null.
        val durationText: String? = if (model.duration > 0) {
            val h = model.duration / 3600
            val min = (model.duration % 3600) / 60
            val s2 = model.duration % 60
            if (h > 0) String.format("%d:%02d:%02d", h, min, s2) else String.format("%d:%02d", min, s2)
        } else null
        val videoStream = model.url
        // Id from the "v=" query parameter, else from the last path segment
        val videoId = videoStream.substringAfterLast("v=").substringBefore("&").takeIf { it.isNotBlank() }
            ?: videoStream.substringAfterLast("/").substringBefore("?")
        val title = model.name
        val thumbnailUrl = model.thumbnails?.firstOrNull()?.url
        val publishedAt = model.textualUploadDate
        // A channel is built only when an uploader name exists; a missing uploader URL leaves the
        // channel id empty.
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

}
