/*
 * Plays a channel's sources on one ExoPlayer and reports playback through state flows. playChannel
 * fetches the source list and passes one source to playSourceAsync, which marks it selected, loads
 * its metadata and asks SourceTypeHandler how to play it. Direct play builds a fresh player whose
 * media source factory carries the source's headers and, where needed, DRM. Web play releases the
 * player, and a resolve error is published as a PlaybackException. select clears the error before
 * every attempt, so a second identical failure still arrives as a new value. A single listener
 * feeds the playing, buffering and error flows from whichever player is current.
 */
package com.albelia.app.player

import android.app.Application
import android.util.Log
import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.FrameworkMediaDrm
import androidx.media3.exoplayer.drm.LocalMediaDrmCallback
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.albelia.app.Retrofit
import com.albelia.app.data.dto.PlayerMetadata
import com.albelia.app.data.dto.SourceDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The app's one live player. It fetches a channel's sources, plays a source's direct stream (with
 * its headers, Widevine or ClearKey), and publishes the playing state, the player's errors (each
 * a new value, so a listener moves on to the next source), the metadata and the source list. It
 * outlives the screens: VideoPlaybackService publishes its player for background play.
 */
@OptIn(UnstableApi::class)
class VideoPlayerManager(
    private val application: Application,
    private val playerFactory: DreamBoxPlayerFactory,
) {
    /**
     * Replaced on every direct play; null before the first play and after releasePlayer.
     */
    var player: ExoPlayer? = null
        private set

    private val _isPlaying = MutableStateFlow(false)
    val isPlaying: StateFlow<Boolean> = _isPlaying.asStateFlow()
    private val _isBuffering = MutableStateFlow(false)
    val isBuffering: StateFlow<Boolean> = _isBuffering.asStateFlow()
    /**
     * Set to null by select at each attempt, and set non-null by the player listener or by fail.
     */
    private val _error = MutableStateFlow<PlaybackException?>(null)
    val error: StateFlow<PlaybackException?> = _error.asStateFlow()
    private val _metadata = MutableStateFlow<PlayerMetadata?>(null)
    val metadata: StateFlow<PlayerMetadata?> = _metadata.asStateFlow()
    private val _sources = MutableStateFlow<List<SourceDto>>(emptyList())
    val sources: StateFlow<List<SourceDto>> = _sources.asStateFlow()
    private val _isAudioOnly = MutableStateFlow(false)
    val isAudioOnly: StateFlow<Boolean> = _isAudioOnly.asStateFlow()
    private val _currentChannelId = MutableStateFlow<Int?>(null)
    val currentChannelId: StateFlow<Int?> = _currentChannelId.asStateFlow()
    private val _currentSourceId = MutableStateFlow<Int?>(null)
    val currentSourceId: StateFlow<Int?> = _currentSourceId.asStateFlow()
    private val _selectedSource = MutableStateFlow<SourceDto?>(null)
    val selectedSource: StateFlow<SourceDto?> = _selectedSource.asStateFlow()

    /**
     * One listener shared by every player; newPlayer and releasePlayer remove it before release,
     * so an old player cannot write into the flows.
     */
    private val listener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            _isPlaying.value = isPlaying
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            // Any state other than STATE_BUFFERING (ready, idle, ended) sets this to false.
            _isBuffering.value = playbackState == Player.STATE_BUFFERING
        }

        override fun onPlayerError(error: PlaybackException) {
            Log.w(TAG, "Source ${_currentSourceId.value} failed: ${error.errorCodeName}")
            _error.value = error
        }
    }

    /**
     * Fetches the channel's sources and plays [sourceId] (or the first source). A failed fetch
     * throws, with the server's message.
     */
    suspend fun playChannel(channelId: Int, sourceId: Int?) {
        val response = Retrofit.apiService.getChannelSources(channelId)
        val data = response.body()
        // For example, a 404 throws "Could not load the channel's sources (HTTP 404)". The throw
        // happens before any flow changes, so the previous channel's state stays.
        if (!response.isSuccessful || data == null) throw IllegalStateException("Could not load the channel's sources (HTTP ${response.code()})")
        if (data.sources.isEmpty()) throw IllegalStateException("This channel has no sources")
        _currentChannelId.value = channelId
        _sources.value = data.sources
        // A null sourceId, or one missing from the list, falls back to the first source; the list
        // is known to be non-empty here.
        playSourceAsync(channelId, data.sources.firstOrNull { it.id == sourceId } ?: data.sources.first())
    }

    /**
     * Plays [source] of [channelId] after loading its metadata. A web source releases the player
     * (its page plays in the WebView player); one that cannot be played is reported as an error,
     * so the next source is tried.
     */
    suspend fun playSourceAsync(channelId: Int, source: SourceDto) {
        _currentChannelId.value = channelId
        select(source)
        // A failed metadata fetch leaves metadata null and does not stop playback. Metadata is set
        // before the source type is resolved, so web and error sources get it too.
        _metadata.value = try {
            Retrofit.apiService.getPlayerMetadata(source.id, channelId)
        } catch (e: Exception) {
            null
        }
        when (val action = SourceTypeHandler.resolve(source)) {
            is PlayAction.DirectPlay -> playSource(source, action)
            is PlayAction.WebViewPlay -> releasePlayer()
            is PlayAction.Error -> fail(action.message)
        }
    }

    /** Plays [action]'s stream as [source] on a fresh player. */
    fun playSource(source: SourceDto, action: PlayAction.DirectPlay) {
        // select runs again here, so calling playSource directly also clears the old error and
        // marks the source.
        select(source)
        // The source's headers go with every HTTP request the stream makes.
        val http = DefaultHttpDataSource.Factory().setDefaultRequestProperties(action.headers)
        val mediaSourceFactory = DefaultMediaSourceFactory(application).setDataSourceFactory(http)
        // The local ClearKey path is taken only when drmType is exactly "clearkey" and a token is
        // present. Every other source, DRM or not, gets its item from DrmHelper.
        val item = if (action.drmType == "clearkey" && !action.clearkeyToken.isNullOrBlank()) {
            try {
                // The session manager's local callback answers every key request with this JWK, so
                // no licence server is contacted.
                val jwk = DrmHelper.generateClearKeyJwk(action.clearkeyToken)
                val drm = DefaultDrmSessionManager.Builder()
                    .setUuidAndExoMediaDrmProvider(C.CLEARKEY_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER)
                    .build(LocalMediaDrmCallback(jwk.toByteArray()))
                // The provider is set on the factory before the player is built, so the media
                // source uses this session manager.
                mediaSourceFactory.setDrmSessionManagerProvider { drm }
                clearKeyMediaItem(action.url)
            } catch (e: IllegalArgumentException) {
                // Returning here publishes the error without building a new player.
                return fail(e.message ?: "Invalid clearkey")
            }
        } else {
            try {
                DrmHelper.buildMediaItemWithDrm(action)
            } catch (e: IllegalArgumentException) {
                return fail(e.message ?: "Invalid media")
            }
        }
        // newPlayer releases the previous player before this one takes its place.
        val exo = newPlayer(mediaSourceFactory)
        // The audio-only choice carries over to each new player.
        exo.trackSelectionParameters = exo.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_VIDEO, _isAudioOnly.value).build()
        exo.setMediaItem(item)
        exo.prepare()
        exo.playWhenReady = true
    }

    private fun newPlayer(mediaSourceFactory: DefaultMediaSourceFactory): ExoPlayer {
        // The listener is removed before release so the old player's final callbacks do not reach
        // the flows.
        player?.let { it.removeListener(listener); it.release() }
        return playerFactory.create(application, mediaSourceFactory).also {
            it.addListener(listener)
            player = it
        }
    }

    private fun select(source: SourceDto) {
        _error.value = null
        _selectedSource.value = source
        _currentSourceId.value = source.id
    }

    private fun fail(message: String) {
        // Failures that are not player errors get the unspecified error code, and error listeners
        // treat them like player errors.
        _error.value = PlaybackException(message, null, PlaybackException.ERROR_CODE_UNSPECIFIED)
    }

    /**
     * The channel, source, source list and metadata flows are kept; only the player and its
     * playing and buffering flags are reset.
     */
    fun releasePlayer() {
        player?.let { it.removeListener(listener); it.release() }
        player = null
        _isPlaying.value = false
        _isBuffering.value = false
    }

    fun togglePlayPause() {
        player?.let { if (it.isPlaying) it.pause() else it.play() }
    }

    fun seekForward() {
        player?.let { it.seekTo(it.currentPosition + SEEK_MS) }
    }

    fun seekBackward() {
        // Clamped at zero; for example, at 4,000 ms a backward seek goes to 0.
        player?.let { it.seekTo((it.currentPosition - SEEK_MS).coerceAtLeast(0L)) }
    }

    fun seekTo(positionMs: Long) {
        player?.seekTo(positionMs)
    }

    /** Audio only turns the video track off (the stream goes on without its picture). */
    fun setAudioOnly(audioOnly: Boolean) {
        _isAudioOnly.value = audioOnly
        player?.let {
            it.trackSelectionParameters = it.trackSelectionParameters.buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_VIDEO, audioOnly).build()
        }
    }

    companion object {
        private const val TAG = "VideoPlayerManager"
        /**
         * Ten seconds for each forward or backward step.
         */
        private const val SEEK_MS = 10_000L

        /** The ClearKey media item: its key comes from the local JWK the session manager holds. */
        fun clearKeyMediaItem(url: String): MediaItem = MediaItem.Builder()
            .setUri(url)
            .setDrmConfiguration(MediaItem.DrmConfiguration.Builder(C.CLEARKEY_UUID).build())
            .build()
    }
}
