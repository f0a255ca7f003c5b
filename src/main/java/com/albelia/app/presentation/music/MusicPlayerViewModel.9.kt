package com.albelia.app.presentation.music

import app.dispatch.MusicUiState
import videooverlay.VideoOverlayState
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaController
import com.albelia.app.data.dto.MusicData
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class MusicPlayerViewModel @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val musicRepository: MusicRepository,
    private val authRepository: AuthRepository,
    private val settingsRepository: SettingsRepository,
    private val musicDownloadRepository: MusicDownloadRepository,
    private val youTubeMusicService: YouTubeMusicService,
    private val translationService: TranslationService
) : ViewModel() {

    private val _uiState = MutableStateFlow(MusicUiState())
    private var sleepTimer: CountDownTimer? = null
    private var mediaController: MediaController? = null
    private var isExplicitlyStopped = false
    private var _sharedExoPlayer: ExoPlayer? = null

    fun setVideoOverlayState(state: VideoOverlayState) {
        val prev = _uiState.value.videoOverlayState
        val sharedExisting = _sharedExoPlayer
        Log.d("VideoFlow", "setVideoOverlayState: $prev -> $state, sharedExoPlayer=${sharedExisting != null}, hash=${sharedExisting?.hashCode()}")
        when (state) {
            VideoOverlayState.FULLSCREEN -> {
                val comingFromMini = _uiState.value.videoOverlayState == VideoOverlayState.MINI
                Log.d("VideoFlow", "  FULLSCREEN: comingFromMini check...")
                // Only a fresh entry from the audio player captures the audio position and pauses
                // audio; re-expanding from MINI leaves both alone so the stored video position and
                // the earlier play state survive.
                val seekPos = if (!comingFromMini) {
                    val pos = mediaController?.currentPosition?.coerceAtLeast(0L) ?: 0L
                    // Recorded before pausing, so NONE can resume audio only if it was playing
                    // when the video opened.
                    wasAudioPlayingBeforeVideo = _uiState.value.isPlaying
                    if (_uiState.value.isPlaying) {
                        togglePlayPause()
                    }
                    pos
                } else {
                    0L
                }
                // One ExoPlayer is shared across FULLSCREEN and MINI; it is built only when
                // absent, so switching between them never restarts the video.
                if (_sharedExoPlayer == null) {
                    _sharedExoPlayer = ExoPlayer.Builder(context).build().apply {
                        playWhenReady = true
                        repeatMode = Player.REPEAT_MODE_OFF
                    }
                }
                _uiState.update {
                    it.copy(
                        videoOverlayState = VideoOverlayState.FULLSCREEN,
                        showVideoOverlay = true,
                        // Coming back from the mini player keeps the stored video position
                        videoSeekPositionMs = if (comingFromMini) it.videoSeekPositionMs else seekPos
                    )
                }
            }
            // MINI keeps the shared player running; only NONE releases it.
            VideoOverlayState.MINI -> {
                Log.d("VideoFlow", "  MINI: keeping ExoPlayer alive, sharedExoPlayer=${_sharedExoPlayer != null}, hash=${_sharedExoPlayer?.hashCode()}, isPlaying=${_sharedExoPlayer?.isPlaying}")
                _uiState.update {
                    it.copy(videoOverlayState = VideoOverlayState.MINI)
                }
                Log.d("VideoFlow", "  MINI: state updated, videoOverlayState=${_uiState.value.videoOverlayState}")
            }
            VideoOverlayState.NONE -> {
                Log.d("VideoFlow", "  NONE: releasing ExoPlayer, wasAudioPlaying=$wasAudioPlayingBeforeVideo")
                // Release must come before nulling the field, otherwise the player would leak and
                // the next FULLSCREEN would build a second one.
                _sharedExoPlayer?.release()
                _sharedExoPlayer = null
                _uiState.update { it.copy(videoOverlayState = VideoOverlayState.NONE, showVideoOverlay = false) }
                // The isPlaying check stops togglePlayPause from pausing audio that is already
                // playing again.
                if (wasAudioPlayingBeforeVideo && !_uiState.value.isPlaying) {
                    togglePlayPause()
                }
            }
        }
    }

    fun shareSong(song: MusicData): Intent {
        return when (song.type) {
            "local_video", "local_music", "local" -> {
                val fileUri = Uri.parse(song.videoId ?: "")
                val mimeType = song.year ?: "*/*"
                Intent(Intent.ACTION_SEND).apply {
                    type = mimeType
                    putExtra(Intent.EXTRA_STREAM, fileUri)
                    // Lets the receiving app read the shared content URI.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
            }
            else -> {
                // Non-local songs are shared as a text link built from the videoId.
                val url = "https://music.youtube.com/watch?v=${song.videoId}"
                Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, song.title)
                    putExtra(Intent.EXTRA_TEXT, "${song.title}\n$url")
                }
            }
        }
    }

    fun shareLocalMedia(song: MusicData): Intent {
        val fileUri = Uri.parse(song.videoId ?: "")
        val mimeType = song.year ?: "*/*"
        return Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, fileUri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    fun showAddToPlaylist(song: MusicData) {
        Log.d("MusicVM", "showAddToPlaylist: title='${song.title}', duration='${song.duration}', durationSeconds=${song.durationSeconds}, videoId='${song.videoId}'")
        _uiState.update {
            it.copy(showPlaylistDialog = true, playlistDialogSong = song)
        }
    }

    fun showDownloadDialog(song: MusicData) {
        // Without a videoId no dialog opens.
        val videoId = song.videoId ?: return
        _uiState.update { it.copy(showDownloadDialog = true, downloadDialogSong = song, isLoadingDownloadQualities = true) }
        viewModelScope.launch {
            try {
                val streamInfo = youTubeMusicService.getStreamInfo(videoId)
                val parsedFormats = youTubeMusicService.parseAvailableFormats(streamInfo)
                val audioQualities = parsedFormats.filter { it.type == "audio" }.map { f ->
                    AvailableQuality(
                        quality = "${f.bitrate?.let { (it / 1000).toString() } ?: "?"}",
                        resolution = null, container = f.container, codec = f.codec,
                        bitrate = f.bitrate, size = f.size,
                        sizeFormatted = f.size?.let { formatFileSize(it) },
                        type = "audio", itag = f.itag, streamUrl = f.url
                    )
                }
                val videoQualities = parsedFormats.filter { it.type == "video" }.map { f ->
                    AvailableQuality(
                        quality = f.quality ?: "",
                        resolution = f.resolution, container = f.container, codec = f.codec,
                        bitrate = f.bitrate, size = f.size,
                        sizeFormatted = f.size?.let { formatFileSize(it) },
                        type = "video", itag = f.itag, streamUrl = f.url
                    )
                }
                _uiState.update {
                    it.copy(
                        isLoadingDownloadQualities = false,
                        availableAudioQualities = audioQualities,
                        availableVideoQualities = videoQualities
                    )
                }
            } catch (e: Exception) {
                // On failure the dialog stays open with loading cleared and the quality lists
                // unchanged.
                Log.e("MusicVM", "Failed to fetch download qualities", e)
                _uiState.update { it.copy(isLoadingDownloadQualities = false) }
            }
        }
    }

    fun showSongDetailsDialog(song: MusicData) {
        val videoId = song.videoId ?: return
        // Shares the isLoadingDownloadQualities flag with the download dialog.
        _uiState.update { it.copy(showSongDetailsDialog = true, songDetailsSong = song, isLoadingDownloadQualities = true) }
        viewModelScope.launch {
            try {
                val infoJson = youTubeMusicService.getStreamInfo(videoId)
                val mediaFormats = youTubeMusicService.parseMediaFormats(infoJson)
                // Prefer medium audio format (around 128kbps) over absolute best
                val selectedFormat = mediaFormats.audioFormats.find { it.bitrate == 128 }
                    ?: mediaFormats.audioFormats.find { it.bitrate in 100..160 }
                    ?: mediaFormats.audioFormats.firstOrNull()
                val details = TrackDetailsData(
                    title = song.title,
                    artist = song.artist,
                    duration = song.duration,
                    thumbnailUrl = song.thumbnailUrl,
                    selectedQuality = selectedFormat?.let { "${it.bitrate ?: "?"}kbps" },
                    selectedCodec = selectedFormat?.codec,
                    selectedBitrate = selectedFormat?.bitrate?.let { (it * 1000).toString() },
                    selectedAudioFormat = selectedFormat?.container?.uppercase(),
                    selectedSize = selectedFormat?.size?.let { formatFileSize(it) },
                    availableQualities = emptyList()
                )
                _uiState.update {
                    it.copy(isLoadingDownloadQualities = false, songDetailsData = details)
                }
            } catch (e: Exception) {
                Log.e("MusicVM", "Failed to fetch song details", e)
                _uiState.update { it.copy(isLoadingDownloadQualities = false) }
            }
        }
    }

    fun skipToNext() {
        val queue = _uiState.value.queue
        val currentId = _uiState.value.currentVideoId
        val currentIdx = queue.indexOfFirst { it.videoId == currentId }
        // Advancing needs a known current index with a following entry; otherwise the watch-next
        // list replaces the whole queue and its first song plays.
        if (currentIdx >= 0 && currentIdx < queue.size - 1) {
            playSong(queue[currentIdx + 1], inQueueContext = true)
        } else if (_uiState.value.watchNextSongs.isNotEmpty()) {
            val watchNextQueue = _uiState.value.watchNextSongs
            _uiState.update { it.copy(queue = watchNextQueue) }
            playSong(watchNextQueue.first(), inQueueContext = true)
        }
    }

    fun skipToPrevious() {
        val controller = mediaController ?: return
        // Within the first 3000 ms the previous queue entry plays; after that the current song
        // restarts from 0.
        if (controller.currentPosition > 3000) {
            controller.seekTo(0)
        } else {
            val queue = _uiState.value.queue
            val currentId = _uiState.value.currentVideoId
            val currentIdx = queue.indexOfFirst { it.videoId == currentId }
            // Index 0 or a song not in the queue (-1) does nothing.
            if (currentIdx > 0) {
                playSong(queue[currentIdx - 1], inQueueContext = true)
            }
        }
    }

    fun startSleepTimer(durationMinutes: Int) {
        // Any running timer is cancelled first so only one can pause playback.
        sleepTimer?.cancel()
        // The Long literal keeps the multiplication in Long, e.g. 90 minutes gives 5,400,000 ms.
        val durationMs = durationMinutes * 60000L
        _uiState.update { it.copy(sleepTimerActive = true, sleepTimerDurationMs = durationMs) }
        // Ticks arrive once a minute, so the shown remaining time drops in whole-minute steps
        // before onFinish sets it to 0.
        sleepTimer = object : CountDownTimer(durationMs, 60000) {
            override fun onTick(millisUntilFinished: Long) {
                _uiState.update { it.copy(sleepTimerDurationMs = millisUntilFinished) }
            }
            override fun onFinish() {
                mediaController?.pause()
                _uiState.update { it.copy(sleepTimerActive = false, sleepTimerDurationMs = 0L) }
            }
        }.start()
    }

    fun stopPlayback() {
        val controller = mediaController
        if (controller != null) {
            controller.stop()
            controller.clearMediaItems()
            controller.seekTo(0)
        }
        // Set even when no controller exists, so the stopped state is recorded regardless.
        isExplicitlyStopped = true
        _uiState.update {
            it.copy(
                isPlaying = false,
                isLoading = false,
                isBuffering = false,
                duration = 0L,
                currentPosition = 0L,
                currentSong = null,
                currentVideoId = null,
                queue = emptyList()
            )
        }
        // Saved playback state is cleared asynchronously, after the UI state is already empty.
        viewModelScope.launch {
            musicRepository.clearPlaybackState()
        }
        Log.d("MusicVM", "Playback stopped and cleared")
    }

    fun toggleFollowArtist(browseId: String, artistName: String) {
        val followedArtistIds = _uiState.value.followedArtistIds
        val isFollowing = followedArtistIds.contains(browseId)
        // The UI flips at once; the repository call below runs afterwards and its failure is not
        // rolled back here.
        val newIds = if (isFollowing) followedArtistIds - browseId
                     else followedArtistIds + browseId
        _uiState.update {
            it.copy(followedArtistIds = newIds)
        }
        viewModelScope.launch {
            if (isFollowing) {
                authRepository.unfollowArtist(browseId)
            } else {
                authRepository.followArtist(browseId, artistName)
            }
        }
    }

    fun toggleLyricsTranslation(enabled: Boolean, targetLang: String) {
        _uiState.update { it.copy(lyricsTranslationEnabled = enabled) }
        // Disabling only clears the flag; already fetched translations are not removed here.
        if (enabled) {
            fetchTranslatedLyrics(targetLang)
        }
    }

    fun togglePlayPause() {
        // Without a connected controller the call does nothing.
        val controller = mediaController ?: return
        if (controller.isPlaying) {
            controller.pause()
        } else {
            controller.play()
        }
    }

    fun toggleShuffle() {
        val controller = mediaController ?: return
        // The UI reads the value back from the controller rather than assuming the toggle took
        // effect.
        controller.shuffleModeEnabled = !controller.shuffleModeEnabled
        _uiState.update { it.copy(isShuffleEnabled = controller.shuffleModeEnabled) }
    }

    fun unlinkMusicAuth(onComplete: () -> Unit = {}) {
        viewModelScope.launch {
            authRepository.disconnectMusic()
            _uiState.update {
                it.copy(authState = AuthState.Unauthenticated)
            }
            // Playback is stopped only after disconnectMusic returns, and onComplete runs last.
            stopPlayback()
            onComplete()
        }
    }

    fun videoSeekTo(positionMs: Long) {
        _sharedExoPlayer?.seekTo(positionMs)
    }

    fun videoTogglePlayPause() {
        _sharedExoPlayer?.let { player ->
            if (player.isPlaying) player.pause() else player.play()
        }
    }

    /**
     * Set only on a fresh FULLSCREEN entry and read on NONE.
     */
    private var wasAudioPlayingBeforeVideo = false
}
