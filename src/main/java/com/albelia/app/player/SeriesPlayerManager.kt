package com.albelia.app.player

import android.content.Context
import android.util.Log
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import com.albelia.app.data.dto.SeriesEpisode
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Singleton that owns the ExoPlayer instance for series content.
 *
 * The ExoPlayer instance is application-scoped (Hilt singleton) and lives until
 * releasePlayer() is called.
 */
@Singleton
class SeriesPlayerManager @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * NONE means no content is loaded; play() sets ACTIVE, minimizePlayer() sets MINI, and only
     * releasePlayer() returns to NONE.
     */
    enum class PlayerMode { NONE, ACTIVE, MINI }

    private val _mode = MutableStateFlow(PlayerMode.NONE)
    val mode: StateFlow<PlayerMode> = _mode.asStateFlow()

    private val _isPlaying = MutableStateFlow(false)
    val isPlaying: StateFlow<Boolean> = _isPlaying.asStateFlow()

    private val _isBuffering = MutableStateFlow(false)
    val isBuffering: StateFlow<Boolean> = _isBuffering.asStateFlow()

    private val _currentEpisode = MutableStateFlow<SeriesEpisode?>(null)
    val currentEpisode: StateFlow<SeriesEpisode?> = _currentEpisode.asStateFlow()

    private val _currentSubjectId = MutableStateFlow<String?>(null)
    val currentSubjectId: StateFlow<String?> = _currentSubjectId.asStateFlow()

    private val _isPortrait = MutableStateFlow(false)
    val isPortrait: StateFlow<Boolean> = _isPortrait.asStateFlow()

    private val _currentPosition = MutableStateFlow(0L)
    val currentPosition: StateFlow<Long> = _currentPosition.asStateFlow()

    private val _duration = MutableStateFlow(0L)
    val duration: StateFlow<Long> = _duration.asStateFlow()

    /**
     * Stays null until ensurePlayer() or play() runs, and becomes null again after
     * releasePlayer(); the transport methods return quietly while it is null.
     */
    var player: ExoPlayer? = null
        private set

    /**
     * Kept so releasePlayer() can detach the same listener instance it attached before releasing
     * the player.
     */
    private var playerListener: Player.Listener? = null

    // ── UI state ─────────────────────────────────────────────────────────────

    /** Tracks ResizeMode AspectRatioFrameLayout cycling (FIT → FILL → ZOOM) */
    private val _resizeMode = MutableStateFlow(AspectRatioFrameLayout.RESIZE_MODE_FIT)
    /**
     * Holds an AspectRatioFrameLayout RESIZE_MODE_* constant for the view to apply.
     */
    val resizeMode: StateFlow<Int> = _resizeMode.asStateFlow()

    /**
     * Emits the new content position in ms whenever a seek discontinuity occurs.
     */
    private val _seeked = MutableSharedFlow<Long>(extraBufferCapacity = 1)
    /**
     * With one slot of extra buffer, tryEmit in the listener does not suspend; if no collector is
     * active, the newest seek position is kept in that slot.
     */
    val seeked: SharedFlow<Long> = _seeked.asSharedFlow()

    /** Cycle through resize modes: FIT → FILL → ZOOM → FIT */
    fun cycleResizeMode() {
        // Any mode other than FIT or FILL, including ZOOM, wraps back to FIT, so the cycle always
        // returns to a known state.
        _resizeMode.value = when (_resizeMode.value) {
            AspectRatioFrameLayout.RESIZE_MODE_FIT -> AspectRatioFrameLayout.RESIZE_MODE_FILL
            AspectRatioFrameLayout.RESIZE_MODE_FILL -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
        }
    }

    /**
     * Creates the ExoPlayer instance if it doesn't exist yet.
     * Registers a permanent listener so playing/buffering/duration state stays in sync.
     * Returns the player (safe to call multiple times — idempotent).
     */
    fun ensurePlayer(): ExoPlayer {
        // A new player and listener are created only here, so repeat calls reuse both and never
        // add a second listener.
        if (player == null) {
            Log.d("SeriesPlayerManager", "Creating ExoPlayer")
            val p = ExoPlayer.Builder(context).build().also { exo ->
                // USAGE_MEDIA / CONTENT_TYPE_MOVIE, with audio focus handled by the player.
                exo.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(C.USAGE_MEDIA)
                        .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                        .build(),
                    /* handleAudioFocus = */ true,
                )
                // Playback starts as soon as prepare() finishes; play() sets this again after each
                // prepare.
                exo.playWhenReady = true
                val listener = object : Player.Listener {
                    override fun onIsPlayingChanged(isPlaying: Boolean) {
                        _isPlaying.value = isPlaying
                    }
                    override fun onPlaybackStateChanged(state: Int) {
                        // Any state other than BUFFERING clears the flag, so IDLE and ENDED also
                        // report not buffering.
                        _isBuffering.value = state == Player.STATE_BUFFERING
                        if (state == Player.STATE_READY) {
                            // Duration is read only once the player is READY; an unknown duration
                            // (C.TIME_UNSET, negative) is stored as 0.
                            _duration.value = exo.duration.coerceAtLeast(0L)
                        }
                    }
                    override fun onPositionDiscontinuity(
                        oldPosition: Player.PositionInfo,
                        newPosition: Player.PositionInfo,
                        reason: Int,
                    ) {
                        // Only user or programmatic seeks are published; auto-transitions and
                        // other discontinuities are ignored.
                        if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                            // seek discontinuity — publish the new position
                            _seeked.tryEmit(exo.currentPosition.coerceAtLeast(0L))
                        }
                    }
                }
                exo.addListener(listener)
                playerListener = listener
            }
            player = p
        }
        return player!!
    }

    /**
     * Only the mode changes; the player keeps playing, so the mini view shows the same session.
     */
    fun minimizePlayer() {
        _mode.value = PlayerMode.MINI
    }

    /**
     * Explicitly set the mode back to ACTIVE (full-screen) when currently MINI.
     */
    fun restoreActive() {
        // Has no effect in NONE or ACTIVE, so it cannot revive a released player.
        if (_mode.value == PlayerMode.MINI) {
            _mode.value = PlayerMode.ACTIVE
        }
    }

    /**
     * @param isPortrait  published through [isPortrait].
     * @param forceReload pass true to force setMediaItem() even when the URL is unchanged.
     */
    fun play(
        episode: SeriesEpisode,
        subjectId: String? = null,
        resumePositionMs: Long = 0L,
        forceReload: Boolean = false,
        isPortrait: Boolean = false,
    ) {
        // Set before the null-URL check, so it is updated even when playback does not start.
        _isPortrait.value = isPortrait
        // Always update subjectId when explicitly supplied, even on the same-URL skip path.
        subjectId?.let { _currentSubjectId.value = it }

        val url = episode.resourceLink
        // An episode with no link leaves the mode, the episode and the current player unchanged.
        if (url == null) {
            Log.w("SeriesPlayerManager", "play: episode has no resourceLink — se=${episode.se} ep=${episode.ep} res=${episode.resolution}")
            return
        }

        Log.d("SeriesPlayerManager", "play: called — res=${episode.resolution}p se=${episode.se} ep=${episode.ep} resumeAt=${resumePositionMs}ms forceReload=$forceReload")
        Log.d("SeriesPlayerManager", "play: NEW url=${url.take(80)}")
        Log.d("SeriesPlayerManager", "play: OLD url=${currentUrl?.take(80)}")
        Log.d("SeriesPlayerManager", "play: sameUrl=${url == currentUrl} playerNull=${player == null} mode=${_mode.value}")

        // Avoid reloading identical content when resuming from mini-player.
        // forceReload=true bypasses this.
        if (!forceReload && url == currentUrl && player != null && _mode.value != PlayerMode.NONE) {
            // All four conditions must hold: no force, same URL, a live player, and a mode other
            // than NONE. After releasePlayer() the URL is cleared, so the next call always
            // reloads.
            Log.d("SeriesPlayerManager", "play: SKIP — same URL already loaded, not reloading (mini-player resume)")
            // resumePositionMs is ignored here; playback continues from the player's current
            // position.
            _currentEpisode.value = episode
            _mode.value = PlayerMode.ACTIVE
            return
        }

        Log.d("SeriesPlayerManager", "play: LOADING new media — res=${episode.resolution}p resumeAt=${resumePositionMs}ms")

        // New content or forced reload — set the media item again.
        currentUrl = url
        // The URL is stored before loading, so a later call with the same link takes the skip
        // path.
        _currentEpisode.value = episode
        _mode.value = PlayerMode.ACTIVE
        ensurePlayer().apply {
            // The start position is passed with the item, so playback begins at the resume point
            // instead of seeking after loading.
            setMediaItem(MediaItem.fromUri(url), resumePositionMs)
            prepare()
            playWhenReady = true
        }
        Log.d("SeriesPlayerManager", "play: setMediaItem called, player prepared")
    }

    /** Destroy the player instance and reset all state. */
    fun releasePlayer() {
        Log.d("SeriesPlayerManager", "releasePlayer")
        // The listener is removed before release, so no callback can write into state that is
        // being reset.
        playerListener?.let { player?.removeListener(it) }
        playerListener = null
        player?.release()
        player = null
        _mode.value = PlayerMode.NONE
        _isPlaying.value = false
        _isBuffering.value = false
        _currentPosition.value = 0L
        _duration.value = 0L
        _currentEpisode.value = null
        _currentSubjectId.value = null
        _isPortrait.value = false
        currentUrl = null
    }

    // ── Convenience transport methods ────────────────────────────────────────

    fun seekBackward(ms: Long = 10_000L) {
        val p = player ?: return
        // Clamped at 0, so stepping back near the start goes to the beginning; for example, at 4
        // 000 ms a 10 000 ms step gives 0.
        p.seekTo((p.currentPosition - ms).coerceAtLeast(0L))
    }

    fun seekForward(ms: Long = 10_000L) {
        val p = player ?: return
        // The upper bound is the duration; with an unknown duration the forward seek is not
        // clamped.
        val target = p.currentPosition + ms
        p.seekTo(if (p.duration == C.TIME_UNSET) target else target.coerceAtMost(p.duration))
    }

    fun seekTo(positionMs: Long) {
        player?.seekTo(positionMs)
    }

    fun togglePlayPause() {
        val p = player ?: return
        if (p.isPlaying) p.pause() else p.play()
    }

    /**
     * The player does not push the playback position, so it must be polled; this refreshes the
     * position and duration flows.
     */
    fun updatePosition() {
        val p = player ?: return
        _currentPosition.value = p.currentPosition.coerceAtLeast(0L)
        _duration.value = p.duration.coerceAtLeast(0L)
    }

    /**
     * Cleared only by releasePlayer(); compared against the incoming resourceLink to decide
     * whether to reload.
     */
    private var currentUrl: String? = null
}
