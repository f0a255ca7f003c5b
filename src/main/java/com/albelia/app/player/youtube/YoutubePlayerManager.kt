/*
 * Holds one ExoPlayer shared by the full-screen and mini player, and publishes its playback state
 * and a snapshot of the video's metadata as read-only StateFlows. setActive takes a player,
 * attaches a listener that mirrors playing and buffering state, sets ACTIVE mode and starts the
 * playback service. minimizeToMini and restoreFromMini switch between ACTIVE and MINI without
 * recreating the player. release stops the service, releases the player and resets the flows.
 * updateMetadataSnapshot fills the metadata flows on its own, and a later setActive with a
 * different video id wipes them.
 */
package com.albelia.app.player.youtube

import player.StreamInfo
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.albelia.app.data.dto.YoutubeChannel
import com.albelia.app.data.dto.YoutubeVideo
import com.albelia.app.service.YoutubePlaybackService
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import android.content.Context
import android.content.Intent
import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Singleton player holder for the full-screen and mini player.
 *
 * Stores metadata snapshots (channel, related videos) alongside the player.
 */
@Singleton
class YoutubePlayerManager @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * NONE is the state before the first setActive and after release; in both cases no player is
     * held.
     */
    enum class PlayerMode { NONE, ACTIVE, MINI }

    /**
     * Assigned only by setActive and cleared only by clearInternal, which also releases it, so a
     * player handed in here is released by this manager.
     */
    private var _player: ExoPlayer? = null
    private val _mode = MutableStateFlow(PlayerMode.NONE)
    val mode: StateFlow<PlayerMode> = _mode.asStateFlow()

    private val _isPlaying = MutableStateFlow(false)
    val isPlaying: StateFlow<Boolean> = _isPlaying.asStateFlow()

    private val _isBuffering = MutableStateFlow(false)
    val isBuffering: StateFlow<Boolean> = _isBuffering.asStateFlow()

    private val _currentVideoId = MutableStateFlow<String?>(null)
    val currentVideoId: StateFlow<String?> = _currentVideoId.asStateFlow()

    private val _currentVideo = MutableStateFlow<YoutubeVideo?>(null)
    val currentVideo: StateFlow<YoutubeVideo?> = _currentVideo.asStateFlow()

    private val _currentChannel = MutableStateFlow<YoutubeChannel?>(null)
    val currentChannel: StateFlow<YoutubeChannel?> = _currentChannel.asStateFlow()

    private val _related = MutableStateFlow<List<YoutubeVideo>>(emptyList())
    val related: StateFlow<List<YoutubeVideo>> = _related.asStateFlow()

    private val _downloadQualities = MutableStateFlow<List<StreamInfo>>(emptyList())
    val downloadQualities: StateFlow<List<StreamInfo>> = _downloadQualities.asStateFlow()

    private val _downloadAudioUrl = MutableStateFlow<String?>(null)
    val downloadAudioUrl: StateFlow<String?> = _downloadAudioUrl.asStateFlow()

    private val _availableQualities = MutableStateFlow<List<String>>(emptyList())
    val availableQualities: StateFlow<List<String>> = _availableQualities.asStateFlow()

    /**
     * -1 marks an unknown like count; it is both the updateMetadataSnapshot default and the value
     * clearInternal resets to.
     */
    private val _likeCount = MutableStateFlow(-1L)
    val likeCount: StateFlow<Long> = _likeCount.asStateFlow()

    /**
     * Attached only in setActive, so the two flows it feeds stop updating once restoreFromMini or
     * clearInternal removes it.
     */
    private val playbackListener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            _isPlaying.value = isPlaying
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            // IDLE, READY and ENDED all clear the flag, so it is true only while the player
            // reports STATE_BUFFERING.
            _isBuffering.value = playbackState == Player.STATE_BUFFERING
        }
    }

    /**
     * The listener is removed before release so that no callback writes into the flows during
     * teardown. _mode and _isBuffering are left as they are, and callers set the mode themselves.
     */
    private fun clearInternal() {
        Log.d(TAG, "clearInternal: releasing player resources")
        _player?.removeListener(playbackListener)
        _player?.release()
        _player = null
        _currentVideoId.value = null
        _currentVideo.value = null
        _currentChannel.value = null
        _related.value = emptyList()
        _downloadQualities.value = emptyList()
        _downloadAudioUrl.value = null
        _availableQualities.value = emptyList()
        _likeCount.value = -1L
        _isPlaying.value = false
    }

    private fun startPlaybackService() {
        try {
            val intent = Intent(context, YoutubePlaybackService::class.java)
            // From API 26 a background start needs startForegroundService, and the service is then
            // expected to call startForeground promptly.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
            Log.d(TAG, "Started YoutubePlaybackService")
        } catch (e: Exception) {
            // The exception is logged and swallowed, so setActive still completes and playback
            // goes on without the service.
            Log.e(TAG, "Failed to start YoutubePlaybackService: ${e.message}")
        }
    }

    /**
     * Failures are only logged, so release still goes on to clear the player and state.
     */
    private fun stopPlaybackService() {
        try {
            val intent = Intent(context, YoutubePlaybackService::class.java)
            context.stopService(intent)
            Log.d(TAG, "Stopped YoutubePlaybackService")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to stop YoutubePlaybackService: ${e.message}")
        }
    }

    /**
     * Null before the first setActive and after release.
     */
    fun getPlayer(): ExoPlayer? = _player

    /**
     * Minimize the player from full-screen to mini-player mode.
     */
    fun minimizeToMini() {
        Log.d(TAG, "minimizeToMini: currentMode=${_mode.value}, videoId=${_currentVideoId.value}")
        // Calls made in NONE or MINI change nothing, so a second call in a row is harmless.
        if (_mode.value == PlayerMode.ACTIVE) {
            _mode.value = PlayerMode.MINI
            Log.d(TAG, "minimizeToMini: now in MINI mode")
        }
    }

    /**
     * Fully release the player — stop playback completely, not just minimize.
     */
    fun release() {
        Log.d(TAG, "release: fully releasing, videoId=${_currentVideoId.value}")
        stopPlaybackService()
        clearInternal()
        _mode.value = PlayerMode.NONE
    }

    /**
     * Reclaim player back to active mode (for returning from mini).
     * Returns the player, or null if none is held.
     */
    fun restoreFromMini(): ExoPlayer? {
        val hasPlayer = _player != null
        Log.d(TAG, "restoreFromMini: hasPlayer=$hasPlayer, mode=${_mode.value}, videoId=${_currentVideoId.value}")
        // A held player implies the mode is ACTIVE or MINI, because clearInternal is the only
        // place that nulls it.
        if (_player == null) return null
        // Detach the manager's playback listener
        _player?.removeListener(playbackListener)
        _mode.value = PlayerMode.ACTIVE
        Log.d(TAG, "restoreFromMini: restored to ACTIVE mode")
        return _player
    }

    /**
     * Set the active video and player, clearing state when the video changes.
     */
    fun setActive(player: ExoPlayer, videoId: String, video: YoutubeVideo?) {
        Log.d(TAG, "setActive: videoId=$videoId, title=${video?.title?.take(40)}")
        // With the same id, the metadata snapshot and the old player survive. With a different id,
        // the old player is released and every metadata flow is reset.
        if (_currentVideoId.value != videoId) {
            clearInternal()
        }
        // Remove old listener
        _player?.removeListener(playbackListener)
        // Replace player
        _player = player
        _currentVideoId.value = videoId
        _currentVideo.value = video
        _mode.value = PlayerMode.ACTIVE
        // The flow is seeded here because the listener reports only later changes, not the current
        // state.
        _isPlaying.value = player.isPlaying
        player.addListener(playbackListener)
        // Runs on every setActive, including repeat calls for the same video.
        startPlaybackService()
    }

    /**
     * Toggle play/pause on the current player.
     */
    fun togglePlayPause() {
        val player = _player
        Log.d(TAG, "togglePlayPause: hasPlayer=${player != null}, isPlaying=${player?.isPlaying}")
        if (player != null) {
            // The choice follows the player's current isPlaying, so a player that is not playing
            // at that moment is sent play().
            if (player.isPlaying) player.pause() else player.play()
        }
    }

    /**
     * Resume playback on the current player; no-op when no player is held.
     */
    fun play() {
        val player = _player
        Log.d(TAG, "play: hasPlayer=${player != null}")
        player?.play()
    }

    /**
     * Pause playback on the current player; no-op when no player is held.
     */
    fun pause() {
        val player = _player
        Log.d(TAG, "pause: hasPlayer=${player != null}")
        player?.pause()
    }

    /**
     * Update metadata snapshot (channel, related) for mini-player display.
     */
    fun updateMetadataSnapshot(
        video: YoutubeVideo,
        channel: YoutubeChannel?,
        related: List<YoutubeVideo>,
        downloadQualities: List<StreamInfo> = emptyList(),
        downloadAudioUrl: String? = null,
        availableQualities: List<String> = emptyList(),
        likeCount: Long = -1L
    ) {
        Log.d(TAG, "updateMetadataSnapshot: title=${video.title.take(40)}, channel=${channel?.name}, related=${related.size}, dlQualities=${downloadQualities.size}, availQualities=${availableQualities.size}")
        // The video here replaces the one from setActive without checking it against
        // currentVideoId.
        _currentVideo.value = video
        _currentChannel.value = channel
        _related.value = related
        _downloadQualities.value = downloadQualities
        _downloadAudioUrl.value = downloadAudioUrl
        _availableQualities.value = availableQualities
        _likeCount.value = likeCount
    }

    companion object {
        /**
         * Tag used for every log line in this class.
         */
        private const val TAG = "YTPlayerManager"
    }
}
