package com.albelia.app.presentation.music

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import app.cache.LocalMediaDao
import dispatch.FavoriteToggleReceiver
import app.dispatch.MusicUiState
import dispatch.PlayerListener
import dispatch.ReceiverCompat
import dispatch.StartupTask1
import dispatch.StartupTask2
import dispatch.StartupTask3
import dispatch.StartupTask4
import dispatch.StartupTask5
import dispatch.StartupTask6
import dispatch.StartupTask7
import dispatch.StartupTask8
import dispatch.StartupTask9
import dispatch.StartupTask10
import dispatch.StartupTask11
import com.google.common.util.concurrent.MoreExecutors
import com.google.gson.Gson
import com.albelia.app.data.cache.MusicPreferencesDataStore
import com.albelia.app.data.dto.MusicData
import com.albelia.app.data.migration.PlaylistMigrationService
import com.albelia.app.data.music.InnertubeMusicService
import com.albelia.app.data.queue.QueueStorage
import com.albelia.app.data.repository.LocalPlaylistRepository
import com.albelia.app.data.repository.LocalSearchHistoryStore
import com.albelia.app.data.repository.NewPipeMusicChartsRepository
import com.albelia.app.data.repository.NewPipeMusicRepository
import com.albelia.app.data.repository.SearchHistoryRepository
import com.albelia.app.domain.repository.MusicRepository
import com.albelia.app.domain.repository.YoutubeVideoRepository
import com.albelia.app.player.AudioEngine
import com.albelia.app.service.DownloadManager
import com.albelia.app.service.MusicPlayerService
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class MusicPlayerViewModel @Inject constructor(
    @ApplicationContext val context: Context,
    val repository: MusicRepository,
    val localPlaylistRepository: LocalPlaylistRepository,
    val migrationService: PlaylistMigrationService,
    private val audioEngine: AudioEngine,
    val gson: Gson,
    val musicPrefs: MusicPreferencesDataStore,
    val downloadManager: DownloadManager,
    val localMediaDao: LocalMediaDao,
    val queueStorage: QueueStorage,
    val youtubeVideoRepository: YoutubeVideoRepository,
    private val newPipeMusicCharts: NewPipeMusicChartsRepository, // Charts from YouTube Music (NewPipe)
    val newPipeMusicRepo: NewPipeMusicRepository, // NewPipe YouTube Music search
    val innertubeMusicService: InnertubeMusicService, // Direct InnerTube search
    val searchHistoryRepository: SearchHistoryRepository,
    val localSearchHistory: LocalSearchHistoryStore
) : ViewModel() {

    /**
     * Single source of truth for all playback UI state.
     */
    val _uiState = MutableStateFlow(MusicUiState())
    val uiState: StateFlow<MusicUiState> = _uiState.asStateFlow()

    /** Convenience accessor for the current UI state value. */
    private val uiState_: MusicUiState get() = _uiState.value

    /**
     * Update MusicUiState's progress fields immediately (bypasses 1Hz throttle).
     * Used for skip/seek where the user needs instant visual feedback of the new
     * position.
     */
    private fun pushProgressImmediate(currentMs: Long, durationMs: Long) {
        _uiState.update { it.copy(currentPosition = currentMs, duration = durationMs) }
    }

    /**
     * Enrich MusicData with a reliable durationSeconds value.
     * Multiple fallback strategies to ensure duration is always available:
     * 1. Already has durationSeconds > 0
     * 2. Parse from duration string (e.g., "3:45" → 225 seconds)
     * 3. Use the player's reported duration for the currently playing song
     * 4. Look up durationSeconds from current playback queue by videoId
     * 5. Fetch from repository.getSong() API (song list, then videoDetails)
     */
    suspend fun enrichSongDuration(song: MusicData): MusicData {
        // A null `durationSeconds` counts as 0, so both null and non-positive values fall through
        // to the next strategy.
        if ((song.durationSeconds ?: 0) > 0) return song

        // Strategy 2: Parse from duration string
        val parsed = parseDurationToSeconds(song.duration)
        if (parsed > 0) {
            Log.d("MusicVM", "enrichSongDuration: parsed ${parsed}s from duration string '${song.duration}' for '${song.title}'")
            return song.copy(duration = song.duration, durationSeconds = parsed)
        }

        // Strategy 3: If this is the currently playing song, use the player's duration
        val state = _uiState.value
        // `state.duration` is in milliseconds and is truncated to whole seconds, e.g. 225900 ms
        // becomes 225 s.
        if (song.videoId == state.currentVideoId && state.duration > 0L) {
            val secs = (state.duration / 1000).toInt()
            Log.d("MusicVM", "enrichSongDuration: got ${secs}s from player for '${song.title}'")
            return song.copy(duration = formatDurationString(secs), durationSeconds = secs)
        }

        // Strategy 4: Look up from current playback queue
        state.queue
            .firstOrNull { it.videoId == song.videoId }
            ?.takeIf { (it.durationSeconds ?: 0) > 0 }
            ?.let { queueItem ->
                Log.d("MusicVM", "enrichSongDuration: got ${queueItem.durationSeconds}s from queue for '${song.title}'")
                // `takeIf` already guarantees the queue item has `durationSeconds > 0`, so the
                // copied value is always positive.
                return song.copy(duration = queueItem.duration, durationSeconds = queueItem.durationSeconds)
            }

        // Strategy 5: Try fetching from API (last resort)
        song.videoId?.let { videoId ->
            try {
                val result = repository.getSong(videoId)
                // A failed `Result` is not logged; only a thrown exception reaches the catch
                // below. The `return` statements inside `onSuccess` exit `enrichSongDuration`
                // itself, because the lambda is inline.
                result.onSuccess { apiResponse ->
                    val fromList = mapToMusicDataList(apiResponse.data).firstOrNull()
                    if (fromList != null && (fromList.durationSeconds ?: 0) > 0) {
                        Log.d("MusicVM", "enrichSongDuration: got ${fromList.durationSeconds}s from API for '${song.title}'")
                        return song.copy(duration = fromList.duration, durationSeconds = fromList.durationSeconds)
                    }
                    // Try extracting from videoDetails lengthSeconds
                    val lengthSecs = extractLengthSecondsFromSongResponse(apiResponse.data)
                    if (lengthSecs > 0) {
                        Log.d("MusicVM", "enrichSongDuration: got ${lengthSecs}s from videoDetails for '${song.title}'")
                        return song.copy(duration = formatDurationString(lengthSecs), durationSeconds = lengthSecs)
                    }
                }
            } catch (e: Exception) {
                Log.w("MusicVM", "enrichSongDuration: API fetch failed for '${song.title}'", e)
            }
        }

        Log.d("MusicVM", "enrichSongDuration: no duration found for '${song.title}'")
        // The song is returned unchanged, so callers must still handle a null or 0
        // `durationSeconds`.
        return song
    }

    // ============================================
    // THUMBNAIL ENRICHMENT
    // ============================================
    // YouTube items: stored thumbnails that already include a YouTube CDN image are kept as they are;
    // otherwise the YouTube CDN pattern is added.
    // Local items: YouTube-pattern thumbnails built from local paths are removed.
    fun enrichSongThumbnails(song: MusicData): MusicData {
        val videoId = song.videoId ?: return song

        // Any of these `type` values or path-like ids marks the item as local. For such items the
        // YouTube CDN pattern is never added.
        val isLocalVideo = song.type == "local" ||
                          song.type == "local_video" ||
                          song.type == "local_music" ||
                          videoId.startsWith("content://") ||
                          videoId.startsWith("file://") ||
                          videoId.startsWith("/")

        if (!isLocalVideo) {
            val storedThumbnails = song.thumbnails
            if (!storedThumbnails.isNullOrEmpty()) {
                // Already has a YouTube CDN thumbnail: use the stored list directly
                if (storedThumbnails.any { it.url.contains("i.ytimg.com") }) {
                    return song
                }
                // Keep the stored thumbnails and append the YouTube pattern
                return song.copy(thumbnails = storedThumbnails + youTubeThumbnails(videoId))
            }
            // No stored thumbnails: use the YouTube pattern
            val fallbackThumbnails = youTubeThumbnails(videoId)
            return song.copy(thumbnails = fallbackThumbnails)
        }

        // For local videos: remove YouTube-pattern thumbnails built from local paths
        val validStored = song.thumbnails?.filter {
            // These filters only drop CDN URLs that were built from a local path, i.e.
            // `vi/content:/` or `vi/file:/` followed by the id. Other stored URLs are kept.
            !it.url.contains("i.ytimg.com/vi/content:/") &&
            !it.url.contains("i.ytimg.com/vi/file:/")
        }

        return if (validStored.isNullOrEmpty()) {
            // No valid stored thumbnails - clear them
            song.copy(thumbnails = null)
        } else {
            // Use valid stored thumbnails
            if (validStored.size != song.thumbnails?.size)
                song.copy(thumbnails = validStored)
            else
                song
        }
    }

    /**
     * Connect to MusicPlayerService via MediaController.
     * Async operation; the listener runs once the controller is built.
     */
    private fun connectMediaController() {
        val sessionToken = SessionToken(
            context,
            ComponentName(context, MusicPlayerService::class.java)
        )

        val controllerFuture = MediaController.Builder(context, sessionToken).buildAsync()
        // Run the listener directly on the thread that completes the future
        controllerFuture.addListener({
            try {
                // `get()` does not block here because the listener only runs once the future is
                // done. A failed connect throws, is logged, and leaves `mediaController` null, so
                // progress tracking never starts.
                mediaController = controllerFuture.get()
                mediaController?.addListener(playerListener)

                // Start progress tracking
                startProgressTracking()

                // Restore state from controller
                restoreStateFromController()
            } catch (e: Exception) {
                Log.e("MusicVM", "MediaController connect failed", e)
            }
        }, MoreExecutors.directExecutor())
    }

    /**
     * Keys are strings and values are counts. The map is not synchronized, so it should only be
     * touched from one thread.
     */
    private val artistClickMap = mutableMapOf<String, Int>()

    /**
     * Artists suggested to the user.
     */
    val suggestedArtists = MutableStateFlow<List<MusicData>>(emptyList())
    /**
     * Requests from this factory send fixed browser-like headers. `Accept-Encoding: identity` asks
     * the server not to compress the response body.
     */
    private val videoDataSourceFactory = DefaultHttpDataSource.Factory()
        .setUserAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
        .setDefaultRequestProperties(
            mapOf(
                "Accept" to "*/*",
                "Accept-Encoding" to "identity",
                "Accept-Language" to "en-US,en;q=0.9",
                "Origin" to "https://www.youtube.com",
                "Referer" to "https://www.youtube.com/"
            )
        )
        .setAllowCrossProtocolRedirects(true)

    private val favoriteToggleReceiver = FavoriteToggleReceiver(this)

    init {
        Log.d("MusicVM", "Initializing MusicPlayerViewModel: Loading initial data")
        val filter = IntentFilter("com.albelia.app.music.BROADCAST_TOGGLE_FAVORITE")
        // On API 33 and up, registering a receiver needs an exported or not-exported flag. That
        // case is delegated to `ReceiverCompat`; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= 33) {
            ReceiverCompat.registerReceiver(context, favoriteToggleReceiver, filter)
        } else {
            context.registerReceiver(favoriteToggleReceiver, filter)
        }
        connectMediaController()
        loadInitialData()
        loadHomeData()
        loadSearchHistory()
        fetchMoods()
        // Each startup task is launched as its own coroutine in `viewModelScope`, so they run
        // concurrently with no ordering between them. All of them are cancelled when the ViewModel
        // is cleared.
        viewModelScope.launch(block = StartupTask1(this, null))
        viewModelScope.launch(block = StartupTask2(this, null))
        viewModelScope.launch(block = StartupTask3(this, null))
        viewModelScope.launch(block = StartupTask4(this, null))
        viewModelScope.launch(block = StartupTask5(this, null))
        viewModelScope.launch(block = StartupTask6(this, null))
        viewModelScope.launch(block = StartupTask7(this, null))
        viewModelScope.launch(block = StartupTask8(this, null))
        viewModelScope.launch(block = StartupTask9(this, null))
        viewModelScope.launch(block = StartupTask10(this, null))
        viewModelScope.launch(block = StartupTask11(this, null))
    }

    private var _sharedExoPlayer: ExoPlayer? = null

    // Whether audio was playing before video started
    private var wasAudioPlayingBeforeVideo: Boolean = false

    // Current streaming job, kept for cancellation
    private var streamJob: Job? = null

    // Sleep timer countdown
    private var sleepTimer: android.os.CountDownTimer? = null

    // Track that we already added a song to recent in the current listening session.
    var isCurrentSongAddedToRecent = false

    /**
     * Stays 0 until a listen session records its start time.
     */
    var currentSongListenStartTime: Long = 0L

    var isExplicitlyStopped: Boolean = false

    var mediaController: MediaController? = null

    var progressJob: Job? = null

    /**
     * Observe progress from MediaController/Player and update MusicUiState.
     * Progress is updated once per second, also while paused.
     */
    fun startProgressTracking() {
        progressJob?.cancel()
        // The loop runs until `viewModelScope` is cancelled in `onCleared`. Cancelling the
        // previous `progressJob` first keeps a reconnect from running two loops at once.
        progressJob = viewModelScope.launch {
            while (true) {
                kotlinx.coroutines.delay(1000) // 1 Hz

                // Sync player state from controller (also when paused)
                val controller = mediaController
                if (controller != null) {
                    _uiState.update { s ->
                        val pos = controller.currentPosition
                        // Players report `C.TIME_UNSET` (negative) or 0 until the duration is
                        // known, so the last known duration is kept rather than overwritten with
                        // that value.
                        val dur = controller.duration.takeIf { d -> d > 0 } ?: s.duration
                        // Keep the same state object if nothing changed
                        if (s.currentPosition == pos && s.duration == dur && s.isPlaying == controller.isPlaying) s
                        else s.copy(
                            currentPosition = pos,
                            duration = dur,
                            isPlaying = controller.isPlaying
                        )
                    }
                }

                // Sleep timer flag is kept inactive
                _uiState.update { s ->
                    if (s.isSleepTimerActive) s.copy(isSleepTimerActive = false) else s
                }
            }
        }
    }

    /**
     * Restore player state from MediaController.
     * Called when the controller connects.
     */
    private fun restoreStateFromController() {
        val controller = mediaController
        // The saved current song is trusted over the controller's isPlaying / mediaItemCount,
        // which may not be set yet while the service is still starting.
        val dataStore = com.albelia.app.data.cache.MusicPreferencesDataStore(context)
        val savedSong = dataStore.getCurrentSong()

        if (savedSong != null) {
            // Player state is synced only once the player has a media item.
            val hasMediaItems = controller != null && controller.mediaItemCount > 0
            // The `controller != null` check is repeated so Kotlin can smart-cast `controller`
            // inside the lambda; `hasMediaItems` alone gives no smart cast.
            if (hasMediaItems && controller != null) {
                _uiState.update {
                    it.copy(
                        currentVideoId = savedSong.videoId,
                        currentTitle = savedSong.title,
                        thumbnailUrl = savedSong.getBestThumbnail("medium")?.url,
                        currentChannelName = savedSong.channel?.name,
                        isPlaying = controller.isPlaying,
                        currentPosition = controller.currentPosition,
                        duration = controller.duration.takeIf { d -> d > 0 } ?: it.duration
                    )
                }
            } else {
                // Media items not loaded yet: set what we know.
                _uiState.update {
                    it.copy(
                        currentVideoId = savedSong.videoId,
                        currentTitle = savedSong.title,
                        thumbnailUrl = savedSong.getBestThumbnail("medium")?.url,
                        currentChannelName = savedSong.channel?.name
                    )
                }
            }
            // When a saved song exists, `isUIReady` is not set on this path, unlike the two paths
            // below.
            return
        }

        // Musiqa hali yo'q — agar controller allaqachon play qilayotgan bo'lsa (rare: oldingi
        // session saqlanib qolgan), UI'ni sync qilamiz; aks holda idle.
        if (controller != null && controller.playbackState != Player.STATE_IDLE && controller.mediaItemCount > 0) {
            val mediaItem = controller.currentMediaItem
            _uiState.update {
                it.copy(
                    isPlaying = controller.isPlaying,
                    isUIReady = true,
                    currentPosition = controller.currentPosition,
                    duration = controller.duration.takeIf { d -> d > 0 } ?: 0L,
                    currentVideoId = mediaItem?.mediaId,
                    currentTitle = mediaItem?.mediaMetadata?.title?.toString(),
                    thumbnailUrl = mediaItem?.mediaMetadata?.artworkUri?.toString(),
                    currentChannelName = mediaItem?.mediaMetadata?.artist?.toString()
                )
            }
        } else {
            _uiState.update { it.copy(isUIReady = true) }
        }
    }

    val recentRenames = mutableMapOf<String, String>() // videoId -> oldName

    /**
     * `playerListener` is initialized after `init` has already started `connectMediaController()`.
     * If the controller future completes synchronously on this thread,
     * `addListener(playerListener)` would see it before it is assigned.
     */
    private val playerListener = PlayerListener(this)

    override fun onCleared() {
        super.onCleared()
        progressJob?.cancel()
        // Unregister receivers so we don't leak the ViewModel.
        try { context.unregisterReceiver(favoriteToggleReceiver) } catch (_: Exception) {}
        audioEngine.destroy()
        // The controller is released last, after the engine is destroyed. Its listener is not
        // removed explicitly.
        mediaController?.release()
    }
}
