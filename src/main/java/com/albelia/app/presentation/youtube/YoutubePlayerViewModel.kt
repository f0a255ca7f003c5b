package com.albelia.app.presentation.youtube

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.albelia.app.data.dto.YoutubeVideo
import com.albelia.app.data.local.FilterPreferencesStore
import com.albelia.app.data.local.WatchLaterStore
import com.albelia.app.data.local.YoutubePlaylistStore
import com.albelia.app.data.repository.toVideo
import com.albelia.app.domain.repository.YoutubeRepository
import com.albelia.app.domain.repository.YoutubeVideoRepository
import com.albelia.app.player.youtube.YoutubePlayerManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.schabi.newpipe.extractor.stream.StreamInfoItem
import player.DownloadState
import player.FeedListUtils

/**
 * The YouTube player: opens a video (its stream resolved through NewPipe) in the shared
 * [YoutubePlayerManager], which keeps playing in the mini player; related videos (backend, then
 * NewPipe), watch later, the user's playlists and the download formats.
 */
@HiltViewModel
class YoutubePlayerViewModel @Inject constructor(
    private val videoRepository: YoutubeVideoRepository,
    val playerManager: YoutubePlayerManager,
    private val watchLaterStore: WatchLaterStore,
    private val playlistStore: YoutubePlaylistStore,
    private val repository: YoutubeRepository,
    private val filterStore: FilterPreferencesStore,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    val watchLater = watchLaterStore.videos.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val playlists = playlistStore.playlists.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Opens [videoId]; the video already held (in the mini player) is restored instead of reloaded. */
    fun loadVideo(videoId: String, autoDownload: Boolean = false) {
        if (playerManager.currentVideoId.value == videoId && playerManager.restoreFromMini() != null) return
        _isLoading.value = true
        _error.value = null
        viewModelScope.launch {
            try {
                val info = videoRepository.getStreamInfo(videoId)
                val video = videoRepository.toVideo(videoId, info)
                // The tallest stream with its own sound, else the best audio alone.
                val url = info.videoStreams.filter { !it.content.isNullOrBlank() }.maxByOrNull { it.height }?.content
                    ?: info.audioStreams.filter { !it.content.isNullOrBlank() }.maxByOrNull { it.averageBitrate }?.content
                    ?: throw IllegalStateException("No playable stream for $videoId")
                val player = ExoPlayer.Builder(context).build().apply {
                    setMediaItem(MediaItem.fromUri(url))
                    prepare()
                    playWhenReady = true
                }
                playerManager.setActive(player, videoId, video)
                val related = try {
                    repository.getRelatedVideos(videoId).data.orEmpty()
                } catch (e: Exception) {
                    Log.w(TAG, "Backend related failed for $videoId: ${e.message}")
                    emptyList()
                }.ifEmpty { info.relatedItems.filterIsInstance<StreamInfoItem>().map { it.toVideo() } }
                playerManager.updateMetadataSnapshot(
                    video, video.channel, FeedListUtils.applyFilter(related, filterStore.filter.first()),
                    availableQualities = (info.videoStreams + info.videoOnlyStreams).map { it.resolution }.distinct(),
                    likeCount = info.likeCount,
                )
                if (autoDownload) fetchDownloadOptions(video)
            } catch (e: Exception) {
                Log.e(TAG, "loadVideo failed for $videoId: ${e.message}")
                _error.value = e.message
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun togglePlayPause() = playerManager.togglePlayPause()

    /** Leaving the screen keeps the video playing in the mini player. */
    fun minimize() = playerManager.minimizeToMini()

    fun close() = playerManager.release()

    fun toggleWatchLater(video: YoutubeVideo) {
        viewModelScope.launch { watchLaterStore.toggle(video) }
    }

    fun createPlaylistWith(name: String, video: YoutubeVideo) {
        viewModelScope.launch { playlistStore.addVideo(playlistStore.create(name), video) }
    }

    fun addToPlaylist(subjectId: String, video: YoutubeVideo) {
        viewModelScope.launch { playlistStore.addVideo(subjectId, video) }
    }

    fun removeFromPlaylist(subjectId: String, videoId: String) {
        viewModelScope.launch { playlistStore.removeVideo(subjectId, videoId) }
    }

    private val _downloadState = MutableStateFlow(DownloadState())
    val downloadState: StateFlow<DownloadState> = _downloadState.asStateFlow()

    /** The backend's formats for [video], else those NewPipe reads; a failure of both is the error shown. */
    fun fetchDownloadOptions(video: YoutubeVideo) {
        _downloadState.value = DownloadState(isLoading = true, video = video)
        viewModelScope.launch {
            _downloadState.value = try {
                val options = runCatching { repository.getDownloadOptions(video.id) }.getOrNull().orEmpty()
                    .ifEmpty { videoRepository.getDownloadOptions(video.id) }
                DownloadState(video = video, options = options)
            } catch (e: Exception) {
                DownloadState(error = e.message)
            }
        }
    }

    fun clearDownloadState() { _downloadState.value = DownloadState() }

    companion object {
        private const val TAG = "YTPlayerVM"
    }
}
