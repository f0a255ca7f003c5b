/*
 * Keeps the playback screen's state in one StateFlow that Compose reads, and drives an ExoPlayer
 * supplied from outside. Until initializePlayer runs, player is null and every player call below
 * does nothing. An inner listener copies the player's playing and buffering status into the state.
 * UI toggles and track selections only rewrite state fields and never touch the player. Network
 * loads run in viewModelScope, so they are cancelled when the view model is cleared, and onCleared
 * releases the player.
 */
package com.albelia.app.presentation.player

import app.player.ModernPlayerState
import app.player.fetchCategories
import app.player.fetchPlayerMetadata
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.albelia.app.core.network.ApiService
import com.albelia.app.data.dto.AudioTrack
import com.albelia.app.data.dto.QualityOption
import com.albelia.app.data.dto.Subtitle
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ModernPlayerViewModel @Inject constructor(
    internal val apiService: ApiService
) : ViewModel() {

    // ExoPlayer
    var player: ExoPlayer? = null
        /**
         * Only initializePlayer assigns it, so outside code can read the player but not replace
         * it.
         */
        private set

    // UI state exposed to Compose
    internal val _state = MutableStateFlow(
        ModernPlayerState(
            false, false, false, false, true, false, false, false,
            null, null, null, null, emptyList(),
            false, false, false, false, null
        )
    )
    /**
     * Read-only view for the UI; the internal visibility of _state lets other code in the same
     * module update it.
     */
    val state: StateFlow<ModernPlayerState> = _state.asStateFlow()

    /**
     * Initialize ExoPlayer
     */
    fun initializePlayer(exoPlayer: ExoPlayer) {
        player = exoPlayer
        // The inner-class listener reaches this view model's _state, so player callbacks update
        // the UI state directly.
        exoPlayer.addListener(PlayerEventListener())
    }

    /**
     * Load the media's player metadata (default quality and audio track), then the channel browser
     */
    fun loadMedia(mediaId: Int) {
        // Runs the suspend fetch in viewModelScope, so it stops if the view model is cleared
        // mid-request.
        viewModelScope.launch { fetchPlayerMetadata(mediaId) }
    }

    /**
     * Load player metadata for the given source
     */
    fun loadPlayerMetadata(sourceId: Int, channelId: Int) {
        viewModelScope.launch {
            try {
                // Any exception from the request is swallowed, leaving whatever metadata the state
                // already held.
                val metadata = apiService.getChannelMetadata(sourceId)
                _state.update { it.copy(metadata = metadata) }
            } catch (e: Exception) {
                // Metadata is optional; playback goes on without it
            }
        }
    }

    /**
     * Load categories for the Channel Browser.
     * Channels are loaded only when the user opens a category (on-demand).
     */
    fun loadCategories() {
        viewModelScope.launch {
            // The flag is set before the suspend fetch and cleared after it returns, so it is true
            // only while the fetch is in progress.
            _state.update { it.copy(isLoadingChannels = true) }
            fetchCategories()
            _state.update { it.copy(isLoadingChannels = false) }
        }
    }

    /**
     * Play/Pause toggle
     */
    fun togglePlayPause() {
        player?.let {
            if (it.isPlaying) {
                it.pause()
            } else {
                it.play()
            }
        }
    }

    /**
     * Seek to a position, or 10 seconds forward/backward
     */
    fun seekTo(positionMs: Long) {
        player?.seekTo(positionMs)
    }

    fun seekForward() {
        player?.let {
            // When duration is known it caps the jump: at 95,000 ms of a 100,000 ms item the
            // target 105,000 becomes 100,000. With C.TIME_UNSET (unknown duration) no cap is
            // applied.
            val newPosition = it.currentPosition + 10000
            it.seekTo(if (it.duration == C.TIME_UNSET) newPosition else newPosition.coerceAtMost(it.duration))
        }
    }

    fun seekBackward() {
        player?.let {
            // Clamped at zero: from 4,000 ms the target -6,000 becomes 0.
            val newPosition = (it.currentPosition - 10000).coerceAtLeast(0L)
            it.seekTo(newPosition)
        }
    }

    /**
     * UI Control Methods
     */
    fun toggleControlsVisibility() {
        // update re-applies the lambda to the latest value, so concurrent toggles are not lost.
        _state.update { it.copy(showControls = !it.showControls) }
    }

    fun showControls() {
        _state.update { it.copy(showControls = true) }
    }

    fun hideControls() {
        _state.update { it.copy(showControls = false) }
    }

    fun toggleFullscreen() {
        _state.update { it.copy(isFullscreen = !it.isFullscreen) }
    }

    fun togglePictureInPicture() {
        _state.update { it.copy(isPipMode = !it.isPipMode) }
    }

    fun toggleAudioOnlyMode() {
        _state.update { it.copy(isAudioOnly = !it.isAudioOnly) }
    }

    /**
     * Selector Modal Controls
     */
    fun showQualitySelector() {
        _state.update { it.copy(showQualitySelector = true) }
    }

    fun hideQualitySelector() {
        _state.update { it.copy(showQualitySelector = false) }
    }

    fun showSubtitleSelector() {
        _state.update { it.copy(showSubtitleSelector = true) }
    }

    fun hideSubtitleSelector() {
        _state.update { it.copy(showSubtitleSelector = false) }
    }

    fun showAudioSelector() {
        _state.update { it.copy(showAudioSelector = true) }
    }

    fun hideAudioSelector() {
        _state.update { it.copy(showAudioSelector = false) }
    }

    fun showChannelBrowser() {
        _state.update { it.copy(showChannelBrowser = true) }
    }

    fun hideChannelBrowser() {
        _state.update { it.copy(showChannelBrowser = false) }
    }

    /**
     * Track Selection Methods
     */
    fun selectQuality(quality: QualityOption) {
        // Stores the choice only; no track parameters are sent to the player here.
        _state.update { it.copy(currentQuality = quality) }
    }

    /**
     * A null subtitle is stored as is.
     */
    fun selectSubtitle(subtitle: Subtitle?) {
        _state.update { it.copy(currentSubtitle = subtitle) }
    }

    fun selectAudioTrack(audioTrack: AudioTrack) {
        _state.update { it.copy(currentAudioTrack = audioTrack) }
    }

    /**
     * Player Event Listener
     */
    private inner class PlayerEventListener : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            _state.update { it.copy(isPlaying = isPlaying) }
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                // Only BUFFERING and READY change the flag; IDLE and ENDED leave its last value.
                Player.STATE_BUFFERING -> _state.update { it.copy(isBuffering = true) }
                Player.STATE_READY -> _state.update { it.copy(isBuffering = false) }
            }
        }
    }

    override fun onCleared() {
        // Releases the player's resources before the base class finishes clearing.
        player?.release()
        super.onCleared()
    }
}
