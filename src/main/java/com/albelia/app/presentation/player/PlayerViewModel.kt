package com.albelia.app.presentation.player

import android.app.Application
import android.content.Intent
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.ExoPlayer
import app.player.AudioTrackCandidate
import app.player.AudioTrackOption
import app.player.ExoQualityOption
import app.player.PlayerUiState
import app.player.TrackDetectionListener
import app.player.VideoQualityCandidate
import com.albelia.app.core.datastore.PlayerOrientation
import com.albelia.app.core.datastore.PlayerPreferences
import com.albelia.app.core.network.ApiResult
import com.albelia.app.core.network.ApiService
import com.albelia.app.data.dto.AudioTrack
import com.albelia.app.data.dto.QualityOption
import com.albelia.app.data.dto.SourceDto
import com.albelia.app.data.dto.Subtitle
import com.albelia.app.domain.repository.ContentRepository
import com.albelia.app.player.PlayAction
import com.albelia.app.player.SourceTypeHandler
import com.albelia.app.player.VideoPlayerManager
import com.albelia.app.service.VideoPlaybackService
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.Locale
import javax.inject.Inject

@HiltViewModel
class PlayerViewModel @Inject constructor(
    private val contentRepository: ContentRepository,
    private val apiService: ApiService,
    private val playerPreferences: PlayerPreferences,
    private val videoPlayerManager: VideoPlayerManager,
    private val application: Application
) : ViewModel() {

    private val _state = MutableStateFlow(
        PlayerUiState(
            false, false, false, false, null, null, null, null, null, null, emptyList(),
            PlayerOrientation.PORTRAIT, false, emptyList(), null, false, false, false, emptyList(),
            emptyList(), null, null, false, false, false
        )
    )
    val state: StateFlow<PlayerUiState> = _state.asStateFlow()

    /** Current player held by VideoPlayerManager. */
    val player: ExoPlayer? get() = videoPlayerManager.player

    init {
        // Observe VideoPlayerManager states
        viewModelScope.launch {
            videoPlayerManager.isPlaying.collect { playing ->
                _state.update { it.copy(isPlaying = playing) }
            }
        }
        viewModelScope.launch {
            videoPlayerManager.isBuffering.collect { buffering ->
                _state.update { it.copy(isBuffering = buffering) }
            }
        }
    }

    /** Track detection listener attached to the player. */
    private val trackDetectionListener = TrackDetectionListener(this)

    /**
     * This block runs after trackDetectionListener is initialised; Kotlin runs property
     * initialisers and init blocks in source order, so attachTrackListener here needs it to sit
     * above.
     */
    init {
        viewModelScope.launch {
            videoPlayerManager.error.collect { error ->
                if (error != null) {
                    // Any non-null player error moves on from the source the manager played (the
                    // state's own selection may be another channel's); a null error is the cleared
                    // state and triggers nothing.
                    followSelectedSource()
                    tryNextSource()
                }
            }
        }
        viewModelScope.launch {
            videoPlayerManager.metadata.collect { meta ->
                if (meta != null) {
                    _state.update { it.copy(metadata = meta) }
                }
            }
        }
        viewModelScope.launch {
            videoPlayerManager.sources.collect { sources ->
                if (sources.isNotEmpty()) {
                    // An existing selection is kept when a new source list arrives, so a source
                    // picked manually or by tryNextSource is not reset to the first entry.
                    _state.update { it.copy(sources = sources, selectedSource = it.selectedSource ?: sources.firstOrNull()) }
                }
            }
        }
        viewModelScope.launch {
            videoPlayerManager.isAudioOnly.collect { audioOnly ->
                _state.update { it.copy(isAudioOnly = audioOnly) }
            }
        }
        
        // Setup track detection listener
        if (player != null) {
            attachTrackListener()
        }
    }

    // ==============================
    // Shaka-Style Track Detection
    // ==============================

    /**
     * Extracts video quality levels and audio languages from the player's current
     * tracks and publishes them as selectable options.
     *
     * - Auto is always first
     * - Video qualities are sorted by height descending, keeping the highest bitrate per height
     * - Audio tracks are de-duplicated by language code
     *
     * Called when the track listener is attached.
     */
    fun detectTracksFromPlayer() {
        val player = player ?: return
        val tracks = player.currentTracks

        // ── Extract all video tracks ──
        val allVideoCandidates = tracks.groups.flatMapIndexed { groupIndex, group ->
            if (group.type != C.TRACK_TYPE_VIDEO) return@flatMapIndexed emptyList()
            (0 until group.length).mapNotNull { trackIndex ->
                val format = group.getTrackFormat(trackIndex)
                // Tracks without a known height cannot be placed on a resolution level and are
                // dropped.
                if (format.height <= 0) return@mapNotNull null
                VideoQualityCandidate(
                    height = format.height,
                    bitrate = format.bitrate,
                    groupIndex = groupIndex,
                    trackIndex = trackIndex,
                    trackGroup = group.mediaTrackGroup
                )
            }
        }

        // ── Shaka-style quality building ──
        val videoBitrates = mutableListOf<ExoQualityOption>()

        // Auto option first
        videoBitrates.add(
            ExoQualityOption(
                groupIndex = -1, trackIndex = -1,
                resolution = "Auto", label = "auto",
                bitrate = 0, isAuto = true, trackGroup = null, height = -1
            )
        )

        // Sort by height descending, then keep the best bitrate per height level
        allVideoCandidates
            .sortedWith(compareBy<VideoQualityCandidate> { it.height }.reversed())
            .groupBy { it.height }
            .forEach { (height, group) ->
                val best = group.maxByOrNull { it.bitrate } ?: return@forEach

                // Quality label — matches common streaming quality taxonomy
                val quality = when {
                    // Thresholds are checked from the top down, so 1440 gets "Full HD - 1440p" and
                    // 576 gets "SD - 576p".
                    height >= 2160 -> "4K - ${height}p"
                    height >= 1080 -> "Full HD - ${height}p"
                    height >= 720  -> "HD - ${height}p"
                    height >= 480  -> "SD - ${height}p"
                    else           -> "${height}p"
                }

                // Only the highest bitrate track for each height is listed. With 720p tracks at 2
                // and 3 Mbps, one "HD - 720p" option using the 3 Mbps track is added.
                videoBitrates.add(
                    ExoQualityOption(
                        groupIndex = best.groupIndex,
                        trackIndex = best.trackIndex,
                        resolution = quality,
                        label = "${height}p",
                        bitrate = best.bitrate,
                        isAuto = false,
                        trackGroup = best.trackGroup,
                        height = height
                    )
                )
            }

        // ── Detect audio tracks ──
        val audioCandidates = tracks.groups.flatMapIndexed { groupIndex, group ->
            if (group.type != C.TRACK_TYPE_AUDIO) return@flatMapIndexed emptyList()
            (0 until group.length).map { trackIndex ->
                val format = group.getTrackFormat(trackIndex)
                // A missing language becomes "und", so all untagged tracks fall into one group and
                // one option.
                val lang = format.language?.lowercase()?.trim() ?: "und"
                AudioTrackCandidate(
                    language = lang,
                    groupIndex = groupIndex,
                    trackIndex = trackIndex,
                    format = format,
                    trackGroup = group.mediaTrackGroup
                )
            }
        }

        // The entry count includes Auto, so one real language gives size 2 and
        // hasMultipleAudioTracks is true.
        val detectedAudio = mutableListOf<AudioTrackOption>()

        // Auto option first
        detectedAudio.add(
            AudioTrackOption(
                groupIndex = -1, trackIndex = -1,
                language = "Auto", languageCode = "auto",
                isAuto = true, trackGroup = null
            )
        )

        // Group by language, de-duplicate
        audioCandidates
            .groupBy { it.language }
            .forEach { (langCode, group) ->
                val first = group.first()
                // The label comes from the first track of each language group; other tracks in
                // that group never get an option of their own.
                val language = buildAudioLabel(first.format)
                detectedAudio.add(
                    AudioTrackOption(
                        groupIndex = first.groupIndex,
                        trackIndex = first.trackIndex,
                        language = language,
                        languageCode = langCode,
                        isAuto = false,
                        trackGroup = first.trackGroup
                    )
                )
            }

        // ── Update state with detected tracks ──
        _state.update { s ->
            s.copy(
                exoQualityOptions = videoBitrates,
                exoAudioOptions = detectedAudio,
                // Preserve selection if the exact option still exists, otherwise default to Auto
                selectedExoQuality = s.selectedExoQuality?.let { selected ->
                    videoBitrates.firstOrNull {
                        // Matching uses group and track indexes, not the object itself, because
                        // every detection builds new option instances. If the indexes no longer
                        // point at a kept option, the choice falls back to Auto.
                        it.groupIndex == selected.groupIndex
                        && it.trackIndex == selected.trackIndex
                        && it.isAuto == selected.isAuto
                    }
                } ?: videoBitrates.find { it.isAuto },
                selectedExoAudio = s.selectedExoAudio?.let { selected ->
                    detectedAudio.firstOrNull {
                        it.groupIndex == selected.groupIndex
                        && it.trackIndex == selected.trackIndex
                        && it.isAuto == selected.isAuto
                    }
                } ?: detectedAudio.find { it.isAuto },
                hasMultipleQualities = videoBitrates.size > 1,
                hasMultipleAudioTracks = detectedAudio.size > 1
            )
        }

        // One is subtracted from each count to leave out the Auto entry.
        Log.d("PlayerViewModel",
            "Shaka-style track detection: ${videoBitrates.size - 1} quality levels, " +
            "${detectedAudio.size - 1} audio languages")
    }

    /** Builds a human-readable audio language label. */
    private fun buildAudioLabel(format: Format): String {
        val rawLang = format.language?.lowercase()?.trim() ?: "und"
        return when (rawLang) {
            "rw", "kin" -> "Rwa"
            "en", "eng" -> "English"
            "sw", "swa" -> "Swahili"
            "ny", "nya" -> "Nyanja"
            "und"       -> "Unknown"
            else -> {
                // A code not listed above is resolved through Locale; an unknown code may come
                // back as the raw code or as an empty name.
                val locale = Locale(rawLang)
                locale.getDisplayLanguage(Locale.ENGLISH)
                    .replaceFirstChar { it.uppercase() }
            }
        }
    }

    private fun attachTrackListener() {
        val player = player ?: return
        try {
            // Removing before adding keeps the same listener from being registered twice when this
            // runs again after playSource or init.
            player.removeListener(trackDetectionListener)
            player.addListener(trackDetectionListener)
            // Tracks already known to the player are published at once; the listener only reports
            // changes that come later.
            detectTracksFromPlayer()
        } catch (e: Exception) {
            Log.e("PlayerViewModel", "Failed to attach track listener", e)
        }
    }

    fun loadAllCategories() {
        viewModelScope.launch {
            val categories = try {
                (contentRepository.getCategories() as? ApiResult.Success)?.data ?: emptyList()
            } catch (e: Exception) { emptyList() }
            _state.update { it.copy(categories = categories) }
        }
    }

    fun loadPlayerMetadata(sourceId: Int, channelId: Int) {
        viewModelScope.launch {
            try {
                val metadata = apiService.getPlayerMetadata(sourceId, channelId)
                _state.update { it.copy(metadata = metadata) }
            } catch (e: Exception) {
                // Metadata fetch is best-effort, don't block playback
            }
        }
    }

    private fun startVideoPlaybackService() {
        val intent = Intent(application, VideoPlaybackService::class.java).apply {
            action = "com.albelia.app.START_VIDEO_PLAYBACK"
        }
        ContextCompat.startForegroundService(application, intent)
    }

    // ==============================
    // Channel Playback
    // ==============================

    fun loadAndPlay(channelId: Int, sourceId: Int? = null) {
        // Exit backgrounded mode when user explicitly navigating to player
        _state.update { it.copy(isBackgrounded = false) }

        // Check if the VideoPlayerManager already has this channel and source playing
        val currentId = videoPlayerManager.currentChannelId.value
        // The shortcut needs an explicit sourceId matching the current one, a live player and no
        // pending error. A null sourceId always refetches the source list.
        if (currentId == channelId && sourceId != null && videoPlayerManager.currentSourceId.value == sourceId &&
            videoPlayerManager.player != null && videoPlayerManager.error.value == null) {
            // Already playing this channel — just reflect existing state, no API call
            _state.update {
                it.copy(
                    isLoading = false,
                    isPlaying = videoPlayerManager.player?.isPlaying == true,
                    isPlayingHls = true,
                    errorMessage = null,
                    metadata = videoPlayerManager.metadata.value
                )
            }
            // Resumes playback in case the shared player was paused while this screen was away.
            videoPlayerManager.player?.play()
            // Still load categories if needed
            loadAllCategories()
            // Returns early so no backend request is made and no player is set up again.
            return
        }

        // Fetch fresh source list from backend via VideoPlayerManager
        viewModelScope.launch {
            try {
                // isLoading is set before the suspending call so the UI shows loading during the
                // fetch.
                _state.update { it.copy(isLoading = true, errorMessage = null) }

                // Delegate to VideoPlayerManager for source fetching + player setup
                videoPlayerManager.playChannel(channelId, sourceId)
                attachTrackListener()

                loadAllCategories()

                // isLoading copies the manager's buffering flag at this moment; the isBuffering
                // collector in init does not update isLoading after that.
                _state.update {
                    it.copy(
                        isLoading = videoPlayerManager.isBuffering.value,
                        metadata = videoPlayerManager.metadata.value,
                        sources = videoPlayerManager.sources.value,
                        selectedSource = videoPlayerManager.selectedSource.value
                    )
                }
                followSelectedSource()
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = e.message ?: "Failed to load content"
                    )
                }
            }
        }
    }

    /**
     * Core playback logic: resolves a PlayAction for the source, then either plays it
     * directly, hands its URL to the WebView, or shows the error.
     */
    fun playSource(source: SourceDto) {
        val action = SourceTypeHandler.resolve(source)
        Log.d("PlayerViewModel", "Resolved PlayAction for source ${source.id}: $action")

        when (action) {
            is PlayAction.DirectPlay -> {
                // The clearkey token is never logged; only whether one exists shows up in the log.
                Log.d("PlayerViewModel", "Starting DirectPlay with DRM: ${action.drmType}, token: ${if (action.clearkeyToken.isNullOrEmpty()) "none" else "<redacted>"}")
                // VideoPlayerManager handles direct playback
                videoPlayerManager.playSource(source, action)
                // Re-attach track detection listener after player is created/changed
                attachTrackListener()
                _state.update {
                    it.copy(
                        isLoading = false,
                        isPlayingHls = true,
                        webViewSourceUrl = null
                    )
                }

                // Start the video playback foreground service so its notification
                // controls appear
                startVideoPlaybackService()
            }
            is PlayAction.WebViewPlay -> {
                // Signal UI to wrap the URL in a WebView
                // No prefetching, no code modification — just the URL
                videoPlayerManager.releasePlayer()
                // The player is released before the WebView takes over, so two streams never play
                // at once and isPlaying is cleared by hand.
                _state.update {
                    it.copy(
                        isLoading = false,
                        isPlaying = false,
                        isPlayingHls = false,
                        webViewSourceUrl = action.url
                    )
                }
            }
            is PlayAction.Error -> {
                _state.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = action.message
                    )
                }
            }
        }
    }

    // ==============================
    // Player Controls — delegate to VideoPlayerManager
    // ==============================

    fun togglePlayPause() { videoPlayerManager.togglePlayPause() }

    fun seekForward() { videoPlayerManager.seekForward() }

    fun seekBackward() { videoPlayerManager.seekBackward() }

    fun seekTo(positionMs: Long) { videoPlayerManager.seekTo(positionMs) }

    fun selectQuality(quality: QualityOption) {
        _state.update { it.copy(selectedQuality = quality) }
    }

    fun selectAudioTrack(audioTrack: AudioTrack) {
        _state.update { it.copy(selectedAudioTrack = audioTrack) }
    }

    fun selectExoQuality(quality: ExoQualityOption) {
        val exoPlayer = player ?: return
        _state.update { it.copy(selectedExoQuality = quality) }
        val trackGroup = quality.trackGroup
        if (quality.isAuto || trackGroup == null) {
            // Auto removes video overrides and lifts size and bitrate caps, letting adaptive
            // selection choose freely again.
            exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters
                .buildUpon()
                .clearOverridesOfType(C.TRACK_TYPE_VIDEO)
                .setMaxVideoSize(Int.MAX_VALUE, Int.MAX_VALUE)
                .setMaxVideoBitrate(Int.MAX_VALUE)
                .build()
        } else {
            // An override pins the chosen track inside its group; earlier video overrides are
            // cleared first so only one is active.
            exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters
                .buildUpon()
                .clearOverridesOfType(C.TRACK_TYPE_VIDEO)
                .addOverride(TrackSelectionOverride(trackGroup, quality.trackIndex))
                .build()
        }
        Log.d("PlayerViewModel", "Applied quality: ${quality.resolution}")
    }

    fun selectExoAudioTrack(audioTrack: AudioTrackOption) {
        val exoPlayer = player ?: return
        _state.update { it.copy(selectedExoAudio = audioTrack) }
        val lang = audioTrack.languageCode
        if (audioTrack.isAuto) {
            exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters
                .buildUpon()
                .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
                .setPreferredAudioLanguage(null)
                .build()
        } else {
            // Audio uses a preferred language instead of an override on the stored track; the
            // player then picks any track in that language.
            exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters
                .buildUpon()
                .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
                .setPreferredAudioLanguage(lang)
                .build()
        }
        Log.d("PlayerViewModel", "Applied audio language: $lang")
    }

    fun selectSubtitle(subtitle: Subtitle?) {
        _state.update { it.copy(selectedSubtitle = subtitle) }
    }

    /**
     * Toggle audio-only mode for streams.
     * Starts the playback service when switching to audio-only.
     */
    fun toggleAudioOnly() {
        // Reads the state mirrored from the manager's isAudioOnly flow; the new value comes back
        // through that collector, not through a direct state write here.
        val isAudio = _state.value.isAudioOnly
        videoPlayerManager.setAudioOnly(!isAudio)
        // The service starts only when turning audio-only on, since playback then goes on without
        // the video surface.
        if (!isAudio) {
            startVideoPlaybackService()
        }
    }

    /**
     * Minimize the player manually.
     * Marks as backgrounded so the player is kept alive on release,
     * and starts the background service.
     */
    fun minimizeManual() {
        _state.update { it.copy(isBackgrounded = true) }
        startVideoPlaybackService()
    }

    /**
     * Manually select a source from the source list.
     * Keep the video surface visible during source switching.
     */
    fun manuallySelectSource(source: SourceDto) {
        val currentSelected = _state.value.selectedSource
        // Choosing the source that is already selected does nothing.
        if (currentSelected?.id == source.id) return

        // Without a current channel there is nothing to switch; the state stays as it is.
        val channelId = videoPlayerManager.currentChannelId.value ?: return

        // Update UI immediately so the video surface stays visible
        _state.update {
            it.copy(
                isSwitchingSource = true,
                errorMessage = null  // clear any previous error so surface stays visible
            )
        }

        // Run playback setup asynchronously
        viewModelScope.launch {
            videoPlayerManager.playSourceAsync(channelId, source)
            attachTrackListener()
            followSelectedSource()
        }
    }

    /** Shows the manager's selected source; a web source, which the manager does not play, opens the WebView player. */
    private fun followSelectedSource() {
        val source = videoPlayerManager.selectedSource.value ?: return
        _state.update { it.copy(selectedSource = source) }
        if (SourceTypeHandler.resolve(source) is PlayAction.WebViewPlay) playSource(source)
    }

    fun onChannelSelected(channelId: Int) {
        // The player is released first, and sources and selection are cleared, so loadAndPlay does
        // not take the shortcut and the sources collector does not keep the old channel's
        // selection.
        videoPlayerManager.releasePlayer()
        _state.update {
            it.copy(
                metadata = null,
                sources = emptyList(),
                selectedSource = null
            )
        }
        loadAndPlay(channelId)
    }

    fun tryNextSource() {
        val sources = _state.value.sources
        val currentSource = _state.value.selectedSource
        if (sources.isEmpty() || currentSource == null) return

        val currentIndex = sources.indexOfFirst { it.id == currentSource.id }
        // An empty list or a missing current source returns above. If the current source is absent
        // from the list or is the last one, every source counts as failed.
        if (currentIndex != -1 && currentIndex + 1 < sources.size) {
            val nextSource = sources[currentIndex + 1]
            // selectedSource moves ahead before playback, so a later error moves on to the next
            // index and does not retry the same source.
            _state.update { it.copy(isLoading = true, errorMessage = null, selectedSource = nextSource) }
            // Get current channelId from VideoPlayerManager
            val channelId = videoPlayerManager.currentChannelId.value ?: return
            playSource(nextSource)
            loadPlayerMetadata(nextSource.id, channelId)
        } else {
            _state.update {
                it.copy(
                    isLoading = false,
                    isPlayingHls = false,
                    errorMessage = "All available sources have failed. Please try again later."
                )
            }
        }
    }

    /**
     * Release or keep the player alive based on backgrounded state.
     * Called from onCleared.
     * 
     * If minimized, backgrounded or audio-only: keeps the player.
     * If only minimized: also starts the playback service.
     * If normal exit: releases the player.
     */
    fun releaseIfNotBackground() {
        // isMinimized feeds the local named isBackgrounded, while the isBackgrounded state field
        // feeds isUserBackgrounded; the service below starts only when minimized alone, because
        // the other two paths already started it themselves.
        val isBackgrounded = _state.value.isMinimized
        val isAudioOnly = _state.value.isAudioOnly
        val isUserBackgrounded = _state.value.isBackgrounded
        
        if (isAudioOnly || isUserBackgrounded || isBackgrounded) {
            // Audio-only or backgrounded: keep player alive
            if (isBackgrounded && !isAudioOnly && !isUserBackgrounded) {
                startVideoPlaybackService()
            }
            // Any of the three flags keeps the shared player alive after this ViewModel is gone.
            return
        }
        
        // Normal exit: release the singleton player
        videoPlayerManager.releasePlayer()
    }

    /**
     * The player belongs to VideoPlayerManager and can outlive this ViewModel; releasing is
     * decided by the flags in releaseIfNotBackground.
     */
    override fun onCleared() {
        super.onCleared()
        releaseIfNotBackground()
    }
}
