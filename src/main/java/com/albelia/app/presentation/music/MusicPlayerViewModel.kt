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
import com.albelia.app.data.db.LocalPlaylist
import com.albelia.app.data.repository.toMusicData
import app.download.DownloadFileType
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
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.CountDownTimer
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.exoplayer.source.MergingMediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import app.cache.LocalPlaylistSong
import app.dispatch.LoadPlaylistSongsAction
import cache.LocalSong
import com.albelia.app.data.dto.AlbumData
import com.albelia.app.data.dto.ArtistData
import com.albelia.app.data.dto.DownloadOption
import com.albelia.app.data.dto.LyricsData
import com.albelia.app.data.dto.MusicStreamData
import com.albelia.app.data.dto.ThumbnailData
import com.albelia.app.data.local.db.LocalSongRepository
import com.google.gson.reflect.TypeToken
import dispatch.LoadStreamFormatsAction
import dispatch.PlaySongAction
import dispatch.PromoteArtistAction
import dispatch.ResolveStreamAction
import java.net.URLEncoder
import java.util.Locale
import kotlin.math.abs
import kotlin.math.pow
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import org.schabi.newpipe.extractor.stream.StreamInfo
import overlay.VideoOverlayState
import ui.shimmer.LrcLine

/**
 * Hilt builds this ViewModel and supplies every constructor argument. The Context is the
 * application context, so keeping it in a field does not tie the ViewModel to any activity. Other
 * objects built with `this` below, such as the startup tasks, the player listener and the favorite
 * receiver, reach these repositories through the public vals.
 */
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
    /**
     * Screens should collect this read-only view. _uiState itself is public, so anything holding
     * this ViewModel, including the action and task objects constructed with `this`, can also
     * write to it; every write in this class goes through update or a single assignment.
     */
    val uiState: StateFlow<MusicUiState> = _uiState.asStateFlow()

    /** Convenience accessor for the current UI state value. */
    private val uiState_: MusicUiState get() = _uiState.value

    /**
     * Update MusicUiState's progress fields immediately (bypasses 1Hz throttle).
     * Used for skip/seek where the user needs instant visual feedback of the new
     * position.
     */
    private fun pushProgressImmediate(currentMs: Long, durationMs: Long) {
        // Position and duration are written in one copy, so a reader never sees a new position
        // paired with an old duration. The next tick of the progress loop overwrites both with the
        // controller's values.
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
        // A null durationSeconds counts as 0, so only a positive value returns the song unchanged.
        // The later strategies run in a fixed order and the first positive result wins; none of
        // them throws, because the only network call is wrapped in try.
        if ((song.durationSeconds ?: 0) > 0) return song

        // Strategy 2: Parse from duration string
        val parsed = parseDurationToSeconds(song.duration)
        // parseDurationToSeconds turns "3:45" into 225 and "1:02:03" into 3723. A single number,
        // an empty string or a non-numeric part gives 0, which falls through to the next strategy.
        if (parsed > 0) {
            Log.d("MusicVM", "enrichSongDuration: parsed ${parsed}s from duration string '${song.duration}' for '${song.title}'")
            return song.copy(duration = song.duration, durationSeconds = parsed)
        }

        // Strategy 3: If this is the currently playing song, use the player's duration
        val state = _uiState.value
        // The player reports milliseconds, and integer division drops the remainder: 225_900 ms
        // becomes 225 s, written back as "3:45". The check runs only when the song is the one
        // playing and the player already knows a positive duration.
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
                // This return leaves enrichSongDuration itself, not only the let lambda, because
                // let is inline. The queue item's duration string is copied as it stands, so it
                // can be null while durationSeconds is positive.
                return song.copy(duration = queueItem.duration, durationSeconds = queueItem.durationSeconds)
            }

        // Strategy 5: Try fetching from API (last resort)
        song.videoId?.let { videoId ->
            try {
                // This is the only network access in this method. A failed Result skips onSuccess
                // and falls through to the unchanged song, and a thrown exception is logged below;
                // either way the caller still gets a MusicData.
                val result = repository.getSong(videoId)
                // onSuccess is inline, so each return inside it exits enrichSongDuration directly.
                // The list mapping is tried first and the videoDetails lookup only when the mapped
                // first item has no positive duration.
                result.onSuccess { apiResponse ->
                    val fromList = mapToMusicDataList(apiResponse.data).firstOrNull()
                    if (fromList != null && (fromList.durationSeconds ?: 0) > 0) {
                        Log.d("MusicVM", "enrichSongDuration: got ${fromList.durationSeconds}s from API for '${song.title}'")
                        return song.copy(duration = fromList.duration, durationSeconds = fromList.durationSeconds)
                    }
                    // Try extracting from videoDetails lengthSeconds
                    val lengthSecs = extractLengthSecondsFromSongResponse(apiResponse.data)
                    // lengthSeconds arrives as a string such as "245", which becomes 245 s and the
                    // display string "4:05".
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
        // The song comes back unchanged, so a caller can tell that every strategy missed only by
        // durationSeconds still being null or 0.
        return song
    }

    // ============================================
    // THUMBNAIL ENRICHMENT
    // ============================================
    // YouTube items: stored thumbnails that already include a YouTube CDN image are kept as they are;
    // otherwise the YouTube CDN pattern is added.
    // Local items: YouTube-pattern thumbnails built from local paths are removed.
    fun enrichSongThumbnails(song: MusicData): MusicData {
        // Without a videoId nothing can be built, so the song is returned as it is.
        val videoId = song.videoId ?: return song

        // A song counts as local by its type or by an id that looks like a path or URI, so
        // "/storage/x.mp3" counts as local even when type is null. The path prefixes match the
        // ones isLocalVideoId checks.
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
                    // When any stored URL already points at the YouTube image host, the list is
                    // kept untouched, including its order and sizes.
                    return song
                }
                // Keep the stored thumbnails and append the YouTube pattern
                return song.copy(thumbnails = storedThumbnails + youTubeThumbnails(videoId))
            }
            // No stored thumbnails: use the YouTube pattern
            val fallbackThumbnails = youTubeThumbnails(videoId)
            // The fallback list has five sizes, from 120x90 up to 1280x720, in ascending order, so
            // lastOrNull picks the largest one elsewhere in this class.
            return song.copy(thumbnails = fallbackThumbnails)
        }

        // For local videos: remove YouTube-pattern thumbnails built from local paths
        val validStored = song.thumbnails?.filter {
            !it.url.contains("i.ytimg.com/vi/content:/") &&
            !it.url.contains("i.ytimg.com/vi/file:/")
        }

        // A null or fully filtered list becomes null thumbnails. When nothing was removed, the
        // same song instance is returned rather than a copy.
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
        // The token names MusicPlayerService as a component of this app, so the controller binds
        // to that service's media session.
        val sessionToken = SessionToken(
            context,
            ComponentName(context, MusicPlayerService::class.java)
        )

        // With directExecutor the listener runs on whichever thread completes the future. The body
        // only writes the StateFlow and starts coroutines in viewModelScope. The order matters:
        // mediaController is assigned before the listener is added, tracking starts, and restoring
        // state reads that field.
        val controllerFuture = MediaController.Builder(context, sessionToken).buildAsync()
        // Run the listener directly on the thread that completes the future
        controllerFuture.addListener({
            try {
                // get() does not block here, because the listener fires only after the future
                // completes. If the connection failed, get() throws into the catch,
                // mediaController stays null, and every method that uses it with ?. silently does
                // nothing.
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
     * Counts plays per artist key, the artist id or else the name, for this ViewModel's lifetime
     * only. playSong promotes an artist when its count reaches exactly 3, so later plays do not
     * promote it again.
     */
    private val artistClickMap = mutableMapOf<String, Int>()

    /**
     * Artists suggested to the user.
     */
    val suggestedArtists = MutableStateFlow<List<MusicData>>(emptyList())
    /**
     * initVideoPlayer uses this factory for both the video and the separate audio progressive
     * source. Every request carries a fixed desktop browser user agent and YouTube origin and
     * referer headers. "identity" asks the server for an uncompressed body, and cross-protocol
     * redirects let an http and https hop be followed.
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

    /**
     * Built with this ViewModel so a broadcast can change favorite state here. It is registered in
     * init and unregistered in onCleared.
     */
    private val favoriteToggleReceiver = FavoriteToggleReceiver(this)

    /**
     * Kotlin runs property initializers and init blocks in the order they appear, so every field
     * declared below this block (mediaController, progressJob, playerListener, ytMusicDataSource
     * and others) still holds its default while init runs. viewModelScope dispatches on
     * Dispatchers.Main.immediate, so a launch here can start running before init returns. Keep
     * both in mind before moving declarations or adding steps.
     */
    init {
        Log.d("MusicVM", "Initializing MusicPlayerViewModel: Loading initial data")
        // The action string must equal the one the sender broadcasts, or the receiver never fires.
        val filter = IntentFilter("com.albelia.app.music.BROADCAST_TOGGLE_FAVORITE")
        // Both branches register the same receiver with the same filter, and onCleared unregisters
        // it whichever branch ran.
        if (Build.VERSION.SDK_INT >= 33) {
            ReceiverCompat.registerReceiver(context, favoriteToggleReceiver, filter)
        } else {
            context.registerReceiver(favoriteToggleReceiver, filter)
        }
        // The controller connects asynchronously, so the data loads below start without waiting
        // for it.
        connectMediaController()
        loadInitialData()
        loadHomeData()
        loadSearchHistory()
        fetchMoods()
        // Each startup task gets this ViewModel and runs as its own coroutine, so one failing task
        // does not stop the others from being launched.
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

    /**
     * A second player used only for video, owned by this ViewModel. Each place that replaces it
     * first releases the old one. onCleared and the NONE overlay state release it and set it to
     * null.
     */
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
     * Kept public so the listener and action objects holding this ViewModel can read and write it.
     */
    var currentSongListenStartTime: Long = 0L

    /**
     * stopPlayback sets this to true and playSong resets it to false, so it reports whether the
     * last user action was a full stop.
     */
    var isExplicitlyStopped: Boolean = false

    /**
     * Null until the asynchronous connection succeeds. Every use in this class is null-safe, so
     * commands issued before the connection are dropped rather than queued.
     */
    var mediaController: MediaController? = null

    /**
     * Holds the single progress loop so it can be cancelled on restart and in onCleared.
     */
    var progressJob: Job? = null

    /**
     * Observe progress from MediaController/Player and update MusicUiState.
     * Progress is updated once per second, also while paused.
     */
    fun startProgressTracking() {
        // Cancelling the previous job first keeps at most one loop running, even if the controller
        // connects more than once.
        progressJob?.cancel()
        // The loop never ends by itself. It stops only when this job is cancelled or
        // viewModelScope is cleared, and delay is the point where cancellation takes effect.
        progressJob = viewModelScope.launch {
            while (true) {
                // The first update arrives one second after tracking starts, not immediately.
                kotlinx.coroutines.delay(1000) // 1 Hz

                // Sync player state from controller (also when paused)
                val controller = mediaController
                if (controller != null) {
                    // update may run its lambda more than once when another writer races it, so
                    // the controller is read inside the lambda each time. Returning s unchanged
                    // keeps the value equal, and StateFlow collectors then receive nothing.
                    _uiState.update { s ->
                        val pos = controller.currentPosition
                        // Media3 reports an unknown duration as a negative constant, which the
                        // filter drops, so the last known duration stays. A new song therefore
                        // shows the old duration until the player learns the new one.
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
        // Runs once, right after the controller connects. It brings repeat, shuffle and the
        // current song from the service into the UI state after the ViewModel is created again.
        val controller = mediaController
        // The controller's repeat mode and shuffle flag overwrite the default UI values, so the
        // buttons match the service.
        controller?.let { c -> _uiState.update { it.copy(repeatMode = c.repeatMode, isShuffleEnabled = c.shuffleModeEnabled) } }
        // The saved current song is trusted over the controller's isPlaying / mediaItemCount,
        // which may not be set yet while the service is still starting.
        val dataStore = com.albelia.app.data.cache.MusicPreferencesDataStore(context)
        val savedSong = dataStore.getCurrentSong()

        // A saved song always wins: the UI shows it even when the controller holds no items yet.
        // The position and play state are copied only when the controller already has items.
        if (savedSong != null) {
            // Player state is synced only once the player has a media item.
            val hasMediaItems = controller != null && controller.mediaItemCount > 0
            // hasMediaItems already implies a non-null controller. The repeated null check lets
            // Kotlin smart-cast controller inside the update lambda.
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
            // This return skips the branches below, so with a saved song isUIReady is left as it
            // was.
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
            // With no saved song and nothing playing, the UI is only marked ready and keeps its
            // default empty player fields.
            _uiState.update { it.copy(isUIReady = true) }
        }
    }

    val recentRenames = mutableMapOf<String, String>() // videoId -> oldName

    /**
     * Built with this ViewModel. connectMediaController attaches it to the controller, so player
     * events reach this class only after the connection.
     */
    private val playerListener = PlayerListener(this)



    // ---- members the pieces call and none of them held ----

    /** Type-ahead suggestions and music-video streams of the music screens. */
    private val ytMusicDataSource = object {
        // getOrThrow turns a failed Result into an exception, which loadSuggestions catches. A
        // successful payload of any other type yields an empty suggestion list.
        suspend fun getSuggestions(query: String) = SuggestionsResult(
            (repository.getSuggestions(query).getOrThrow() as? com.albelia.app.data.dto.SearchSuggestionsResponse)?.results.orEmpty()
        )
        // Stream URLs for the music screens use the repository's video variant of the lookup.
        suspend fun getStreamUrl(videoId: String): String? = newPipeMusicRepo.getStreamUrlVideo(videoId)
    }

    class SuggestionsResult(val suggestions: List<String>)

    /** The first song of the last similar batch, and the ids already offered from it. */
    var lastPlayedVideoId: String? = null
    /**
     * loadSimilarRecommendations writes both: lastPlayedVideoId holds the first id of the newest
     * batch and sameRecommendations a one-element list with that id, or "" when it is null.
     */
    var sameRecommendations: List<String> = emptyList()

    /** The local library's songs as last loaded. */
    var localSongs: List<MusicData> = emptyList()

    /** [songs] shuffled, without the song [excludeVideoId] that is already playing. */
    fun applyShuffleTo(songs: List<MusicData>, excludeVideoId: String?): List<MusicData> =
        songs.filter { excludeVideoId == null || it.videoId != excludeVideoId }.shuffled()

    /**
     * Lyrics of the current song: LRCLIB first (synced, then plain, spread over the song), then
     * the backend's lyrics, translated when [targetLang] is given.
     */
    suspend fun fetchLyricsForCurrentBlock(videoId: String, targetLang: String?) {
        // Lyrics are fetched only for the song that is current at call time. A call for any other
        // id returns without a request.
        val song = _uiState.value.currentSong?.takeIf { it.videoId == videoId } ?: return
        // Without a target language LRCLIB is tried first. With a language, the call goes straight
        // to the backend, which can return the translation.
        if (targetLang == null) {
            // durationSeconds wins over the parsed string. A result of 0 becomes null through
            // takeIf, so LRCLIB is then queried without a duration.
            val durationSec = song.durationSeconds ?: parseDurationToSeconds(song.duration)
            // fetchLrcLib blocks on OkHttp's execute, so it runs on Dispatchers.IO and the main
            // thread is not held.
            val lines = withContext(Dispatchers.IO) { fetchLrcLib(song.title, song.formattedArtists, durationSec.takeIf { it > 0 }) }
            if (!lines.isNullOrEmpty()) {
                // Plain lyrics arrive with every timeMs set to 0, so they are spread over the song
                // through parseLyricsToLines. For example, 40 lines over 200_000 ms become one
                // line every 5_000 ms. A single line is left as it is.
                val timed = if (lines.size > 1 && lines.all { it.timeMs == 0L }) parseLyricsToLines(LyricsData(lines.joinToString("\n") { it.text })) else lines
                // Translated lyrics fetched meanwhile (Translate switched on early) are not replaced.
                _uiState.update { if (it.currentVideoId == videoId && it.translatedLyrics == null) it.copy(lyricsLines = timed, rawLyrics = lines.joinToString("\n") { l -> l.text }) else it }
                return
            }
        }
        // The backend value may be a map holding the payload under "data" or the payload itself. A
        // non-map value becomes null, which parseLyricsData turns into null, and the method
        // returns.
        val data = parseLyricsData((repository.getLyrics(videoId, targetLang).getOrNull() as? Map<*, *>)?.let { it["data"] ?: it })
        if (data?.lyrics == null) return
        _uiState.update {
            // The write is dropped when the user has moved to another song, or when an
            // untranslated result would overwrite a translation that already arrived.
            if (it.currentVideoId != videoId || (targetLang == null && it.translatedLyrics != null)) it
            else it.copy(lyricsLines = parseLyricsToLines(data), rawLyrics = data.lyrics, translatedLyrics = data.translatedLyrics,
                isTranslationEnabled = data.translatedLyrics != null)
        }
    }

    suspend fun fetchMoodsBlock() {
        // An empty or failed result keeps the moods already shown.
        val moods = mapToMusicDataList(repository.getMoods().getOrNull())
        if (moods.isNotEmpty()) _uiState.update { it.copy(moods = moods) }
    }

    suspend fun fetchRecommendedPlaylistsBlock(videoId: String) {
        // Only playlist-like entries are kept: a playlistId or the type "playlist" is enough.
        val playlists = mapToMusicDataList(repository.getSimilar(videoId).getOrNull()).filter { it.playlistId != null || it.type == "playlist" }
        // Written only if the song is still current, so a slow response for an earlier song is
        // discarded.
        _uiState.update { if (it.currentVideoId == videoId) it.copy(recommendedPlaylists = playlists) else it }
    }

    suspend fun loadMood(chip: String) {
        val songs = mapToMusicDataList(repository.browse(chip).getOrNull())
        // The result lands only if the same chip is still selected. Otherwise the newer chip's own
        // load clears the loading flag.
        _uiState.update { if (it.selectedChip == chip) it.copy(quickPicks = songs, isQuickPicksLoading = false) else it }
    }

    /** The library's playlists again (counts, names), and the one being viewed. */
    suspend fun loadLocalPlaylists() {
        // viewingPlaylist is replaced by the fresh row with the same id, so its count and name
        // update. If that playlist no longer exists, the old object is kept.
        val playlists = LocalSongRepository.localPlaylistDao().getAll()
        _uiState.update { s ->
            s.copy(playlists = playlists, viewingPlaylist = s.viewingPlaylist?.let { v -> playlists.firstOrNull { it.id == v.id } ?: v })
        }
    }

    suspend fun loadPlayHistory() {
        // At most PLAY_HISTORY_LIMIT recent plays are loaded.
        val played = LocalSongRepository.playHistoryDao().getRecentSongPlays(MusicPlayerConstants.PLAY_HISTORY_LIMIT)
        _uiState.update { it.copy(historyItems = played) }
    }

    suspend fun syncAndLoadLibraryPlaylists() = fetchPlaylists()

    /** Marks [videoId] liked or not wherever it shows, and keeps the liked list on the device. */
    fun updateFavoriteStatus(videoId: String, isFavorite: Boolean) {
        // The song is looked up in the current song and then the queue. If it is in neither, only
        // the flags in the UI state change and nothing is persisted.
        val song = _uiState.value.let { s -> s.currentSong?.takeIf { it.videoId == videoId } ?: s.queue.find { it.videoId == videoId } }
        _uiState.update { s ->
            s.copy(
                isFavorite = if (s.currentVideoId == videoId) (if (isFavorite) "LIKE" else "INDIFFERENT") else s.isFavorite,
                likedSongs = if (isFavorite) (if (song != null && s.likedSongs.none { it.videoId == videoId }) s.likedSongs + song.copy(isLiked = true) else s.likedSongs)
                    else s.likedSongs.filter { it.videoId != videoId }
            )
        }
        // The local like is persisted only when a full song was found, because the repository
        // needs the MusicData and not just the id.
        if (song != null) viewModelScope.launch { repository.toggleLikedSongLocal(song, isFavorite) }
    }

    // ---- from MusicPlayerViewModel.2.kt ----


    fun enrichWithThumbnails(songs: List<MusicData>): List<MusicData> {
        // Each song goes through enrichSongThumbnails, so local songs lose image URLs built from
        // their paths and online songs gain the standard image sizes.
        return songs.map { enrichSongThumbnails(it) }
    }

    /**
     * Reads videoDetails.lengthSeconds from a song response, looking inside "info" when present.
     * Returns 0 when unavailable.
     */
    private fun extractLengthSecondsFromSongResponse(data: Any?): Int {
        // A null payload means 0 seconds, which callers read as "not found".
        if (data == null) return 0
        return try {
            // A map is used directly. Any other object is turned into a map by a Gson round trip,
            // and a JSON null becomes 0 through the elvis return.
            val map = (data as? Map<*, *>) ?: gson.fromJson(gson.toJson(data), Map::class.java) ?: return 0
            // Prefer the nested "info" map, else the top-level map
            val ref = map["info"] as? Map<*, *> ?: map
            ((ref["videoDetails"] as? Map<*, *>)?.get("lengthSeconds") as? String)?.let { return it.toIntOrNull() ?: 0 }
            (ref["microformat"] as? Map<*, *>)
                ?.get("microformatDataRenderer")
                ?.let { (it as? Map<*, *>)?.get("durationIso") is String }
            // durationIso is checked but not used
            0
        } catch (e: Exception) {
            // Any parse failure is logged and yields 0. A lengthSeconds such as "245" gives 245,
            // "abc" gives 0, and a numeric rather than string value fails the cast and also ends
            // at 0.
            Log.w(TAG, "extractLengthSeconds failed", e)
            0
        }
    }

    suspend fun fetchDownloadedSongs() {
        // A failed result is ignored, so the previous downloaded list stays.
        repository.getDownloadedSongs().onSuccess { songs ->
            _uiState.update { it.copy(downloadedSongs = songs) }
        }
    }

    suspend fun fetchLibrarySongs() {
        Log.d(TAG, "Fetching library songs from repository...")
        // At most 25 songs are requested. Unlike fetchPlaylists, a failure is shown to the user
        // through errorMessage.
        repository.getLibrarySongs(limit = 25).onSuccess { data ->
            val songs = mapToMusicDataList(data.data)
            Log.d(TAG, "Successfully fetched ${songs.size} library songs")
            _uiState.update { it.copy(librarySongs = songs) }
        }.onFailure { e ->
            Log.e(TAG, "Failed to fetch library songs", e)
            _uiState.update { it.copy(errorMessage = e.message) }
        }
    }

    suspend fun fetchLikedSongs() {
        // Liked songs are already held in the UI state; this only logs the cached count.
        Log.d(TAG, "Liked songs loaded from local cache (${_uiState.value.likedSongs.size} songs)")
    }


    fun fetchLyricsForCurrent(videoId: String, targetLang: String? = null) {
        // Local files have no lyrics source here, so no request is made for them.
        if (isLocalVideoId(videoId)) return
        viewModelScope.launch { fetchLyricsForCurrentBlock(videoId, targetLang) }
    }

    // ── LRCLIB lookup with progressively looser queries ──
    fun fetchLrcLib(title: String, artist: String, durationSec: Int?): List<LrcLine>? {
        // A blank title returns null before any request.
        if (title.isBlank()) return null
        // A new client is built on each call, and every request below is synchronous, so this
        // method must run off the main thread.
        val client = OkHttpClient()
        // Try 1: exact match with artist
        var json = lrcLibGet(client, artist, title, durationSec)
        // Try 2: search with artist and title
        if (json == null) json = lrcLibSearch(client, artist, title, durationSec)
        // Try 3: exact match by title alone
        if (json == null) json = lrcLibGet(client, "", title, durationSec)
        // Try 4: search with artist and title joined as the title
        if (json == null) json = lrcLibSearch(client, "", "$artist $title", durationSec)
        // Null means that all four lookups failed or found nothing.
        if (json == null) return null
        // Synced lyrics are preferred. If none of their lines carry a usable timestamp, the parsed
        // list is empty and the plain lyrics are tried instead.
        val synced = json.optString("syncedLyrics", "")
        if (synced.isNotBlank()) parseLrcTimestamps(synced).takeIf { it.isNotEmpty() }?.let { return it }
        val plain = json.optString("plainLyrics", "")
        // Plain lyrics become one line per non-blank row, each at time 0.
        // fetchLyricsForCurrentBlock spreads them over the song afterwards.
        if (plain.isNotBlank()) return plain.split("\n").filter { it.isNotBlank() }.map { LrcLine(it.trim(), null, 0L) }
        return null
    }

    /**
     * Loads moods in the background.
     */
    fun fetchMoods() {
        // Fire and forget: a failure only leaves the moods list unchanged.
        viewModelScope.launch { fetchMoodsBlock() }
    }

    /**
     * Loads new releases from Innertube unless they are already loaded; [country] is not used.
     */
    suspend fun fetchNewReleasesWithFallback(country: String?) {
        // Returns early when new releases are already loaded, so repeated calls make no request.
        if (_uiState.value.newReleases.isNotEmpty()) return
        try {
            // The fetch runs on Dispatchers.IO. Exceptions are caught below, so a failure only
            // logs.
            val songs = withContext(Dispatchers.IO) { fetchInnertubeNewReleases(innertubeMusicService) }
            if (songs.isNotEmpty()) {
                // ifEmpty lets a list filled meanwhile by another loader win over this result.
                _uiState.update { it.copy(newReleases = it.newReleases.ifEmpty { songs }) }
                Log.d(TAG, "Innertube new releases: ${songs.size} tracks")
                return
            }
            Log.d(TAG, "Innertube new releases returned empty")
        } catch (e: Exception) {
            Log.e(TAG, "New releases failed", e)
        }
    }

    suspend fun fetchPlaylists() {
        Log.d(TAG, "Fetching library playlists from repository...")
        repository.getLibraryPlaylists(limit = 25).onSuccess { data ->
            val playlists = mapToMusicDataList(data.data)
            Log.d(TAG, "Successfully fetched ${playlists.size} playlists")
            // A failure only logs, and the old libraryPlaylists stay.
            _uiState.update { it.copy(libraryPlaylists = playlists) }
        }.onFailure { e ->
            Log.e(TAG, "Failed to fetch playlists", e)
        }
    }

    /**
     * Loads recommendations for [country]; if that fails and a country was given,
     * retries once without a region.
     */
    suspend fun fetchRecommendationsWithFallback(country: String?) {
        // Up to 40 items are requested for the region. A success with an empty list counts as
        // success, so no retry is made.
        repository.getRecommendations(region = country, limit = 40).onSuccess { response ->
            val songs = enrichWithThumbnails(response.recommendations)
            if (songs.isNotEmpty()) {
                _uiState.update {
                    // The first non-empty result wins, and a later call never replaces filled
                    // recommendations.
                    it.copy(recommendations = it.recommendations.ifEmpty { songs })
                }
            }
        }.onFailure {
            Log.w(TAG, "Recommendations with region failed, retrying without region")
            // A retry without region happens only when a region was sent, because a null region
            // already was the region-less request.
            if (country != null) {
                repository.getRecommendations(region = null, limit = 40).onSuccess { response ->
                    val songs = enrichWithThumbnails(response.recommendations)
                    if (songs.isNotEmpty()) {
                        _uiState.update {
                            it.copy(recommendations = it.recommendations.ifEmpty { songs })
                        }
                    }
                }.onFailure { e ->
                    Log.e(TAG, "Recommendations fallback (no region) failed", e)
                }
            }
        }
    }

    fun fetchRecommendedPlaylists(videoId: String) {
        viewModelScope.launch { fetchRecommendedPlaylistsBlock(videoId) }
    }

    // ---- from MusicPlayerViewModel.3.kt ----

    fun fetchStreamForQueueItem(song: MusicData) {
        // Queue items without a videoId cannot be resolved and are skipped.
        val videoId = song.videoId ?: return
        Log.d("MusicVM", "Fetching stream URL for queue item: $videoId - ${song.title}")
        // The loading flag is set before the coroutine starts, so the UI shows loading at once.
        // Each branch below clears it again.
        _uiState.update { it.copy(isStreamLoading = true) }
        viewModelScope.launch {
            // Three sources are tried in order: the audio URL, the video URL, and then the proxy.
            // The first non-null URL stops the search.
            var streamUrl = newPipeMusicRepo.getStreamUrl(videoId)
            if (streamUrl == null) {
                streamUrl = newPipeMusicRepo.getStreamUrlVideo(videoId)
            }
            if (streamUrl == null) {
                Log.w("MusicVM", "Stream URL null for $videoId, attempting NewPipe account sync cookies proxy")
                try {
                    // The proxy result is a pair whose first element is the URL. A null result or
                    // an exception leaves streamUrl null.
                    val proxyResult = newPipeMusicRepo.streamYoutubeViaProxy(videoId)
                    if (proxyResult != null) {
                        streamUrl = proxyResult.first
                    }
                } catch (e: Exception) {
                    Log.w("MusicVM", "NewPipe account sync proxy stream failed: ${e.message}")
                }
            }

            withContext(Dispatchers.Main) {
                if (streamUrl != null) {
                    Log.d("MusicVM", "Stream URL resolved for $videoId: ${streamUrl.take(60)}")
                    _uiState.update { state ->
                        if (state.currentSong?.videoId == videoId) {
                            state.copy(
                                externalPlayUrl = streamUrl, 
                                isStreamLoading = false, 
                                currentSong = state.currentSong?.copy(streamUrl = streamUrl)
                            )
                        } else {
                            Log.d("MusicVM", "Ignoring stream resolution for $videoId: state moved on")
                            state.copy(isStreamLoading = false)
                        }
                    }
                } else {
                    Log.e("MusicVM", "Stream URL null for queue item $videoId after backend+InnerTube+NewPipe misses")
                    // Both fallbacks are read from the state at this moment, and
                    // handleStreamFailure returns at once if another song has become current.
                    handleStreamFailure(song, _uiState.value.currentSong, _uiState.value.currentVideoId)
                }
            }
        }
    }

    private fun loadInitialData() {
        // Local songs load first, and trending runs as a child coroutine, so its failure is caught
        // there and does not affect the parent.
        viewModelScope.launch {
            // Load Local Songs First (Default Mode)
            loadLocalSongs()

            // Load Trending
            launch {
                try {
                    // The country from the SIM, the network or the locale is passed along, but
                    // fetchTrendingWithFallback does not use it.
                    val country = getDeviceCountry()
                    fetchTrendingWithFallback(country)
                } catch (e: Exception) {
                    Log.e("MusicVM", "Trending load failed: ${e.message}")
                }
            }
        }
    }

    suspend fun loadLocalSongs() {
    }

    private fun loadSearchHistory() {
        viewModelScope.launch {
            try {
                // The "music" category string selects this screen's history entries.
                val history = localSearchHistory.getHistory("music")
                _uiState.update { it.copy(searchHistory = history) }
            } catch (e: Exception) {
                Log.e("MusicVM", "Failed to load search history: ${e.message}")
            }
        }
    }

    // The country is not passed on: the charts repository is always asked for 40 entries
    suspend fun fetchTrendingWithFallback(country: String?) {
        // The chart list is fetched once. Both trending and the top-videos row come from it.
        val newPipeTrending = newPipeMusicCharts.getTrending(40)
        if (newPipeTrending.isNotEmpty()) {
            _uiState.update { state ->
                state.copy(
                    trending = state.trending.ifEmpty { newPipeTrending },
                    topVideos = state.topVideos.ifEmpty { newPipeTrending.take(10) }
                )
            }
            // topVideos shows the first 10 chart entries. Each field is filled only while it is
            // still empty.
            Log.d("MusicVM", "Trending: NewPipe charts: ${newPipeTrending.size}")
        } else {
            Log.d("MusicVM", "Trending: NewPipe charts returned empty")
        }
    }

    // ─── Queue: Watch Next ──────────────────────────────────────────

    fun fetchWatchNext(videoId: String) {
        // Only used for generating queue suggestions in background (not to override the active queue)
        viewModelScope.launch {
            try {
                val response = repository.getWatchNext(videoId)
                if (response.isSuccess) {
                    // A success replaces similarRecommendations entirely. A failed Result changes
                    // nothing and is not logged.
                    val suggestions = mapToMusicDataList(response.getOrNull())
                    _uiState.update { it.copy(similarRecommendations = suggestions) }
                }
            } catch (e: Exception) {
                Log.e("MusicVM", "fetchWatchNext failed: ${e.message}")
            }
        }
    }

    private fun formatDurationString(totalSeconds: Int): String {
        // Hours are not split out: 225 gives "3:45" and 3723 gives "62:03". The seconds part
        // always has two digits.
        val m = totalSeconds / 60
        val s = totalSeconds % 60
        return "$m:${"%02d".format(s)}"
    }

    fun getDeviceCountry(): String? {
        // Sources are tried in order: SIM, then network, then locale. Only two-letter codes are
        // accepted, so "uz" becomes "UZ" and an empty locale country gives null.
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val countryCode = telephony?.simCountryIso?.uppercase(Locale.ROOT)?.takeIf { it.length == 2 }
        if (countryCode != null) {
            Log.d("MusicVM", "Country from SIM: $countryCode")
            return countryCode
        }
        val networkCode = telephony?.networkCountryIso?.uppercase(Locale.ROOT)?.takeIf { it.length == 2 }
        if (networkCode != null) {
            Log.d("MusicVM", "Country from network: $networkCode")
            return networkCode
        }
        val localeCode = Locale.getDefault().country.takeIf { it.length == 2 }
        Log.d("MusicVM", "Country from locale: $localeCode")
        return localeCode
    }

    // ─── Stream Failure ─────────────────────────────────────────────

    /**
     * Called when a stream URL fails to load.
     * Guards against stale failures (user already switched songs).
     * Falls back to previousSong if one is given.
     */
    fun handleStreamFailure(failedSong: MusicData, previousSong: MusicData?, previousVideoId: String?) {
        // Only act if this song is STILL the one being played
        if (_uiState.value.currentVideoId != failedSong.videoId) {
            // A failure that arrives after the user switched songs is ignored, so it cannot roll
            // back the new song.
            Log.d("MusicVM", "handleStreamFailure: stale, ignoring (current=${_uiState.value.currentVideoId}, failed=${failedSong.videoId})")
            return
        }

        // If we have a previous song, go back to it; otherwise only report the error
        if (previousSong != null && previousVideoId != null) {
            // Only the UI state moves back to the previous song. The media controller is not
            // touched here.
            _uiState.update { state ->
                state.copy(
                    isStreamLoading = false,
                    currentSong = previousSong,
                    currentVideoId = previousVideoId,
                    streamError = "\"${failedSong.title}\" is unavailable"
                )
            }
        } else {
            // Without a previous song, only the error is shown and the failed song stays current.
            _uiState.update { it.copy(isStreamLoading = false, streamError = "\"${failedSong.title}\" is unavailable") }
        }
    }

    // ──────────────────────────────────────────────────────────────
    // Similar Recommendations
    // ──────────────────────────────────────────────────────────────

    fun loadSimilarRecommendations(videoId: String) {
        viewModelScope.launch {
            // The string "none" stands for shuffle being off. Any other value takes the shuffled
            // path below.
            val mode = _uiState.value.shuffleMode

            // No shuffle — only fetch by artist, in original order
            if (mode == "none") {
                val currentSong = _uiState.value.currentSong
                val artistName = currentSong?.artist
                if (!artistName.isNullOrBlank()) {
                    // In the no-shuffle path the artist's name is passed as the artist id, and
                    // order is kept.
                    loadSimilarRecommendationsForArtist(artistName, maintainOrder = true)
                }
                return@launch
            }

            try {
                _uiState.update { it.copy(isLoadingSimilar = true) }
                // The loading flag is set before the request. The success path clears it, and so
                // do both fallback paths.
                val response = repository.getSimilarRecommendations(videoId)
                if (response.isSuccess) {
                    val body = response.getOrNull()
                    val songs = mapToMusicDataList(body)
                    // The list is shuffled without the song that is playing, so the current song
                    // never appears as its own suggestion.
                    val processed = applyShuffleTo(songs, videoId)
                    _uiState.update { state ->
                        state.copy(
                            similarRecommendations = processed,
                            isLoadingSimilar = false,
                            isShuffleEnabled = true
                        )
                    }
                    // Remember the first song of this batch
                    processed.firstOrNull()?.let { first ->
                        if (lastPlayedVideoId != first.videoId) {
                            // The id is recorded only when the first song differs from the
                            // previous batch's first song. A null id is stored as "".
                            sameRecommendations = listOf(first.videoId ?: "")
                            lastPlayedVideoId = first.videoId
                        }
                    }
                } else {
                    _uiState.update { it.copy(isLoadingSimilar = false) }
                    // Fallback to artist-based
                    val currentSong = _uiState.value.currentSong
                    val artistName = currentSong?.artist
                    if (!artistName.isNullOrBlank()) {
                        // A failed Result falls back to the current song's artist. Without an
                        // artist name nothing more is tried on this path.
                        loadSimilarRecommendationsForArtist(artistName)
                    }
                }
            } catch (e: Exception) {
                Log.e("MusicVM", "loadSimilarRecommendations failed: ${e.message}")
                _uiState.update { it.copy(isLoadingSimilar = false) }
                // Fallback to artist-based
                val currentSong = _uiState.value.currentSong
                val artistName = currentSong?.artist
                if (!artistName.isNullOrBlank()) {
                    loadSimilarRecommendationsForArtist(artistName)
                } else {
                    // No artist either—try history-based generic recommendations
                    try {
                        // Generic recommendations are used only while similarRecommendations is
                        // still empty, and at most 5 are shown.
                        repository.getGenericRecommendations().collectLatest { recs ->
                            if (recs.isNotEmpty() && _uiState.value.similarRecommendations.isEmpty()) {
                                val mapped = mapToMusicDataList(recs)
                                _uiState.update { state ->
                                    state.copy(similarRecommendations = mapped.take(5))
                                }
                                Log.d("MusicVM", "Loaded ${recs.size} generic recommendations for empty state")
                            }
                        }
                    } catch (inner: Exception) {
                        Log.e("MusicVM", "Generic recommendations also failed: ${inner.message}")
                    }
                }
            }
        }
    }

    /**
     * Callers in this class pass either an id or an artist name as artistId, and it is handed to
     * the repository as it is.
     */
    fun loadSimilarRecommendationsForArtist(artistId: String, maintainOrder: Boolean = false) {
        viewModelScope.launch {
            try {
                // Only show loading if we don't have similar songs already
                if (_uiState.value.similarRecommendations.isEmpty()) {
                    _uiState.update { it.copy(isLoadingSimilar = true) }
                }
                // At most 5 songs are requested from the artist.
                val response = repository.getArtistSimilarRecommendations(artistId, limit = 5)
                if (response.isSuccess) {
                    val body = response.getOrNull()
                    val songs = mapToMusicDataList(body)
                    // Order is kept when the caller asks for it or shuffle is off. Otherwise the
                    // list is shuffled without excluding any song.
                    val processed = if (maintainOrder || _uiState.value.shuffleMode == "none") songs
                                    else applyShuffleTo(songs, null)
                    _uiState.update { state ->
                        state.copy(
                            similarRecommendations = processed,
                            isLoadingSimilar = false
                        )
                    }
                    Log.d("MusicVM", "Loaded ${songs.size} artist recommendations for $artistId")
                }
            } catch (e: Exception) {
                Log.e("MusicVM", "loadSimilarRecommendationsForArtist failed: ${e.message}")
                _uiState.update { it.copy(isLoadingSimilar = false) }
            }
        }
    }

    fun loadSimilarRecommendationsInOrder(videoId: String, artistId: String) {
        viewModelScope.launch {
            // A non-blank artist wins. With a blank one the videoId-based path runs, and that path
            // reads shuffleMode itself.
            if (artistId.isNotBlank()) {
                loadSimilarRecommendationsForArtist(artistId, maintainOrder = true)
            } else {
                loadSimilarRecommendations(videoId)
            }
        }
    }

    /**
     * The same path and URI prefixes as enrichSongThumbnails, without the type check, so a local
     * song stored under a plain id is not caught here.
     */
    fun isLocalVideoId(videoId: String): Boolean =
        videoId.startsWith("content://") || videoId.startsWith("file://") || videoId.startsWith("/")

    // ──────────────────────────────────────────────────────────────
    // Lyrics
    // ──────────────────────────────────────────────────────────────

    private fun lrcLibGet(client: OkHttpClient, artist: String, title: String, duration: Int?): JSONObject? {
        // A blank artist returns null without a request.
        if (artist.isBlank()) return null
        return try {
            // Both parts are URL-encoded. The duration is appended only when positive, so 0 or
            // null sends no duration filter.
            val encodedArtist = URLEncoder.encode(artist, "UTF-8")
            val encodedTitle = URLEncoder.encode(title, "UTF-8")
            val url = buildString {
                append("${MusicHosts.lrcLib}/api/get?artist_name=$encodedArtist&track_name=$encodedTitle")
                if (duration != null && duration > 0) {
                    append("&duration=$duration")
                }
            }
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", "SamplePlayer/1.0 (https://sampleplayer.example)")
                .build()
            // use closes the response in every case. A non-2xx status, an empty body or JSON that
            // is not an object all end as null.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return null
                val body = response.body?.string() ?: return null
                JSONObject(body)
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun lrcLibSearch(client: OkHttpClient, artist: String, title: String, duration: Int?): JSONObject? {
        return try {
            // The query is artist and title joined by a space, or the title alone when the artist
            // is blank.
            val query = URLEncoder.encode(if (artist.isNotBlank()) "$artist $title" else title, "UTF-8")
            val request = Request.Builder()
                .url("${MusicHosts.lrcLib}/api/search?q=$query")
                .header("User-Agent", "SamplePlayer/1.0 (https://sampleplayer.example)")
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return null
                val body = response.body?.string() ?: return null
                val results = JSONArray(body)
                // An empty array means no match, so the caller moves on to its next try.
                if (results.length() == 0) return null
                val count = results.length()
                var bestDiff = Double.MAX_VALUE
                var best: JSONObject? = null
                // Entries without synced lyrics are skipped. Without a known duration the first
                // synced entry is returned at once; with one, the entry closest in duration is
                // kept.
                for (i in 0 until count) {
                    val item = results.getJSONObject(i)
                    val synced = item.optString("syncedLyrics", "")
                    if (synced.isBlank()) continue
                    if (duration != null && duration > 0) {
                        // Pick the synced result whose length is closest to the track
                        val diff = abs(item.optDouble("duration", 0.0) - duration)
                        if (diff < bestDiff) {
                            best = item
                            bestDiff = diff
                        }
                    } else {
                        return item
                    }
                }
                // Example: a track of 200 s with synced results of 198 s and 230 s picks 198 s, 2
                // s off.
                if (best != null && bestDiff < 5.0) return best
                // When no entry has synced lyrics, the first result is returned. It may carry only
                // plain lyrics, which fetchLrcLib then uses.
                best ?: results.getJSONObject(0)
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun parseLrcTimestamps(lrc: String): List<LrcLine> {
        // This matches [m:ss.xx], [mm:ss.xx] and the three-digit or colon-separated forms such as
        // [01:02:500]. Lines without a timestamp are dropped.
        val timestampRegex = Regex("\\[(\\d{1,2}):(\\d{2})[.:](\\d{2,3})\\]")
        return lrc.lines()
            .filter { it.isNotBlank() }
            .mapNotNull { line ->
                val match = timestampRegex.find(line) ?: return@mapNotNull null
                val minutes = match.groupValues[1].toLongOrNull() ?: return@mapNotNull null
                val seconds = match.groupValues[2].toLongOrNull() ?: return@mapNotNull null
                // Two-digit fractions are hundredths, so "50" becomes 500 ms. "[01:02.50]Hi" gives
                // 60_000 + 2_000 + 500 = 62_500 ms.
                var fraction = match.groupValues[3].toLongOrNull() ?: 0L
                // Two-digit fractions are hundredths of a second
                if (match.groupValues[3].length != 3) {
                    fraction *= 10
                }
                val timeMs = seconds * 1000 + minutes * 60000 + fraction
                // Only the first timestamp sets the time, while every timestamp is stripped from
                // the text, so a line stamped twice appears once.
                val text = timestampRegex.replace(line, "").trim()
                // Lines that hold only a timestamp, as in instrumental gaps, are dropped.
                if (text.isNotBlank()) LrcLine(text, null, timeMs) else null
            }
            .sortedBy { it.timeMs }
    }

    fun parseLyricsData(data: Any?): LyricsData? {
        if (data == null) return null
        return try {
            // The map is turned back into JSON and read as LyricsData. Missing fields stay null,
            // and an unreadable shape gives null.
            val json = gson.toJson(data)
            gson.fromJson(json, LyricsData::class.java)
        } catch (e: Exception) {
            null
        }
    }

    // ──────────────────────────────────────────────────────────────
    // Utilities
    // ──────────────────────────────────────────────────────────────

    fun mapToMusicDataList(data: Any?): List<MusicData> {
        if (data == null) return emptyList()
        // Lists are looked for under "results", then "items", then "tracks". A map with none of
        // them is itself treated as the list.
        val rawList = when {
            data is Map<*, *> -> data["results"] ?: data["items"] ?: data["tracks"] ?: data
            else -> data
        }
        // A map with an "error" key is a backend error, so it gives an empty list instead of a
        // parse attempt.
        if (rawList is Map<*, *> && rawList.containsKey("error")) {
            Log.w("MusicVM", "Backend error: ${rawList["error"]}")
            return emptyList()
        }
        return try {
            val json = gson.toJson(rawList)
            // TypeToken keeps the generic element type, so Gson builds MusicData objects and not
            // maps.
            val type = object : TypeToken<List<MusicData>>() {}.type
            val list = gson.fromJson<List<MusicData>>(json, type)
            // Entries with a blank title are dropped. A payload that is not a JSON array, such as
            // a whole map, fails to parse and gives an empty list through the catch.
            list.filter { it.title.isNotBlank() }
        } catch (e: Exception) {
            Log.e("MusicVM", "Data mapping error", e)
            emptyList()
        }
    }

    fun parseDurationToSeconds(duration: String?): Int {
        if (duration == null) return 0
        return try {
            // "3:45" gives 225 and "1:02:03" gives 3723. A single number such as "45" gives 0, and
            // a non-numeric part throws and also gives 0.
            val parts = duration.split(":").map { it.toInt() }
            when (parts.size) {
                2 -> parts[0] * 60 + parts[1]
                3 -> parts[0] * 3600 + parts[1] * 60 + parts[2]
                else -> 0
            }
        } catch (e: Exception) {
            0
        }
    }

    fun mapOfNonNull(vararg pairs: Pair<String, Any?>): Map<String, Any> {
        // Pairs with null values are dropped. For duplicate keys the later pair wins, as toMap
        // keeps the last value.
        return pairs.mapNotNull { (k, v) -> if (v != null) k to v else null }.toMap()
    }


    // ---- from MusicPlayerViewModel.4.kt ----


    fun parseLyricsToLines(data: LyricsData?): List<LrcLine> {
        // Without lyrics the list is empty, so the lyrics view shows nothing.
        if (data?.lyrics == null) return emptyList()
        val originalLines = data.lyrics.split("\n")
        val translatedLines = data.translatedLyrics?.split("\n")

        // Spread the track duration evenly over the non-blank lines to get timestamps
        val currentDuration = _uiState.value.duration.takeIf { it > 0 } ?: 240000L
        val count = originalLines.filter { it.isNotBlank() }.size
        // Example: 180_000 ms over 30 non-blank lines gives 6_000 ms each, so line i starts at i ×
        // 6_000. The 3_000 ms fallback applies only when no line has text.
        val lineDuration = if (count > 0) currentDuration / count else 3000L

        // lineIndex advances only for non-blank lines: it times them and pairs translations with
        // non-blank originals in order; blank lines in the translation still consume a slot.
        var lineIndex = 0
        // The post-increment puts the first line at 0 ms and advances only on kept lines.
        return originalLines.mapNotNull { original ->
            if (original.isBlank()) null else LrcLine(
                text = original.trim(),
                translatedText = translatedLines?.getOrNull(lineIndex)?.trim(),
                timeMs = lineIndex++ * lineDuration
            )
        }
    }

    // ─── Local File Playback ───

    private fun playLocalFile(path: String, song: MusicData) {
        val uri = if (path.startsWith("content://")) {
            Uri.parse(path)
        } else if (path.startsWith("file://")) {
            Uri.parse(path)
        } else {
            Uri.parse("file://$path")
        }

        // The artwork is the last thumbnail, the largest one when the list is in ascending size
        // order as youTubeThumbnails builds it.
        val metadata = MediaMetadata.Builder()
            .setTitle(song.title)
            .setArtist(song.artists.joinToString(", ") { it.name })
            .setArtworkUri(song.thumbnails?.lastOrNull()?.url?.let { Uri.parse(it) })
            .setMediaType(MediaMetadata.MEDIA_TYPE_MUSIC)
            .build()

        // The raw path is the media id, the same value stored as currentVideoId, so controller
        // callbacks can be matched back to the song.
        val mediaItem = MediaItem.Builder()
            .setMediaId(path)
            .setUri(uri)
            .setMediaMetadata(metadata)
            .build()

        // The controller is cleared and given this one item, so a local file always plays alone.
        // Without a controller nothing plays, but the loading flag below is still cleared.
        mediaController?.apply {
            clearMediaItems()
            setMediaItem(mediaItem)
            prepare()
            play()
        }

        _uiState.update {
            it.copy(
                isLoadingStream = false
            )
        }
    }

    // ─── Stream & Playback ───

    /**
     * Pushes metadata and the playable stream URL into the active [MediaController].
     */
    fun playStreamUrl(videoId: String, stream: MusicStreamData) {
        // Metadata comes from currentSong and not from the stream, so the caller must already have
        // written the new song into the state.
        val currentSong = _uiState.value.currentSong
        val metadata = MediaMetadata.Builder()
            .setTitle(currentSong?.title)
            .setArtist(currentSong?.artists?.joinToString(", ") { it.name })
            .setArtworkUri(currentSong?.thumbnails?.lastOrNull()?.url?.let { Uri.parse(it) })
            .build()

        val mediaItem = MediaItem.Builder()
            .setMediaId(videoId)
            .setUri(stream.url)
            .setMediaMetadata(metadata)
            .build()

        // In Media3, setMediaItem replaces every item, so the controller's playlist shrinks to
        // this one stream.
        mediaController?.apply {
            Log.d("MusicVM", "playStreamUrl: videoId=$videoId")
            setMediaItem(mediaItem)
            prepare()
            play()
        }

        _uiState.update { old -> old.copy(
            isLoadingStream = false
        ) }
    }

    /**
     * Progressive list emission: shows first [firstBatch] items, then adds
     * [chunkSize] more every [chunkDelayMs] milliseconds until the full list is shown.
     */
    suspend fun <T> progressiveEmit(
        items: List<T>,
        firstBatch: Int = 20,
        chunkSize: Int = 40,
        chunkDelayMs: Long = 16L,
        emit: (List<T>) -> Unit
    ) {
        // An empty list emits once, with an empty list, and returns without waiting.
        if (items.isEmpty()) { emit(emptyList()); return }
        // Short pause before the first batch is emitted
        kotlinx.coroutines.delay(50)
        // With the defaults, 100 items are emitted as 20, 60 and then 100, 16 ms apart after a 50
        // ms wait. Fifteen items are emitted once and the loop never runs.
        emit(items.take(firstBatch))
        var shown = firstBatch
        while (shown < items.size) {
            kotlinx.coroutines.delay(chunkDelayMs)
            shown = minOf(shown + chunkSize, items.size)
            emit(items.take(shown))
        }
    }

    private fun promoteToSuggestedArtist(artist: MusicData) {
        viewModelScope.launch {
            // The id is taken from artistId, then browseId, then videoId. Without any of them the
            // promotion is skipped.
            val artistId = artist.artistId ?: artist.browseId ?: artist.videoId ?: return@launch
            val artistName = artist.title

            // Load the artist's suggested songs
            val songs = withContext(Dispatchers.IO) {
                // Loading the artist's songs blocks, so it runs on Dispatchers.IO.
                loadArtistSuggestedSongs(innertubeMusicService, artistId, artistName)
            }

            if (songs.isEmpty()) {
                android.util.Log.w("MusicVM", "Artist results were empty after fallbacks. Keeping current UI.")
                return@launch
            }

            // The raw songs are shown at once. A second coroutine replaces them with the enriched
            // copies only while the selected artist still has this id.
            _uiState.update { old ->
                old.copy(
                    searchResults = songs
                )
            }

            // Enrich the results with thumbnails
            viewModelScope.launch {
                val enriched = enrichWithThumbnails(songs)
                _uiState.update { old ->
                    if (old.selectedArtist?.artistId == artistId) {
                        old.copy(searchResults = enriched)
                    } else old
                }
            }
        }
    }

    // ─── Quick picks refresh from a seed song ───

    suspend fun refreshQuickPicksFromSeed(videoId: String) {
        try {
            val related = withContext(Dispatchers.IO) {
                loadRelatedSongs(innertubeMusicService, videoId)
            }

            // Only items with a videoId can be played, and at most 20 are kept.
            val fromRelated = related
                .filter { it.videoId != null }
                .take(20)

            if (fromRelated.isNotEmpty()) {
                val enriched = enrichWithThumbnails(fromRelated)
                // recommendedSongs is filled only when it is still empty, while quickPicks is
                // always replaced. The list is then saved for the next start.
                _uiState.update { it.copy(
                    quickPicks = enriched,
                    recommendedSongs = if (it.recommendedSongs.isEmpty()) enriched else it.recommendedSongs
                ) }
                queueStorage.saveQuickPicks(enriched)
                android.util.Log.d("MusicVM", "Quick picks refreshed from related ($videoId): ${enriched.size}")
            } else {
                // Related songs returned nothing — fall back to the home feed.
                val home = withContext(Dispatchers.IO) {
                    // The home feed is used only when the related songs gave nothing playable.
                    loadHomeSongs(innertubeMusicService)
                }.take(20)
                if (home.isNotEmpty()) {
                    val enriched = enrichWithThumbnails(home)
                    _uiState.update { it.copy(
                        quickPicks = enriched,
                        recommendedSongs = if (it.recommendedSongs.isEmpty()) enriched else it.recommendedSongs
                    ) }
                    queueStorage.saveQuickPicks(enriched)
                    android.util.Log.d("MusicVM", "Quick picks refreshed from home on play: ${enriched.size}")
                }
            }
        } catch (e: Exception) {
            // Any failure only logs, and the current quick picks stay.
            android.util.Log.w("MusicVM", "refreshQuickPicksFromSeed failed for $videoId: ${e.message}")
        }
    }


    // ---- from MusicPlayerViewModel.5.kt ----

    private fun saveQueueState() {
        // The current index is the position of currentVideoId in the UI queue, with -1 clamped to
        // 0. getLivePosition is read at call time, before the coroutine starts.
        viewModelScope.launch { queueStorage.save(_uiState.value.queue, _uiState.value.queue.indexOfFirst { it.videoId == _uiState.value.currentVideoId }.coerceAtLeast(0), getLivePosition()) }
    }

    // ======================== Helpers ========================

    /** Extract nested section by key, return browseId string. */
    private fun sectionBid(details: Map<String, Any>?, key: String): String {
        @Suppress("UNCHECKED_CAST")
        val section = details?.get(key) as? Map<String, Any>
        // A missing section or a non-string browseId gives "", never null.
        return section?.get("browseId") as? String ?: ""
    }

    /** Extract nested section by key, return params string. */
    private fun sectionParams(details: Map<String, Any>?, key: String): String {
        @Suppress("UNCHECKED_CAST")
        val section = details?.get(key) as? Map<String, Any>
        // A missing section or a non-string params value gives "".
        return section?.get("params") as? String ?: ""
    }

    /** Extract nested section by key, return results list. */
    private fun sectionResults(details: Map<String, Any>?, key: String): List<Any> {
        @Suppress("UNCHECKED_CAST")
        val section = details?.get(key) as? Map<String, Any>
        // Null entries are removed, and a missing list gives an empty one.
        @Suppress("UNCHECKED_CAST")
        return (section?.get("results") as? List<Any>)?.filterNotNull() ?: emptyList()
    }

    // ======================== Data Conversions ========================

    // ============ Convert LocalSong -> MusicData ============

    private fun LocalSong.toMusicData(): MusicData {
        // The type is "local_video" or "local_music", which enrichSongThumbnails treats as local.
        // The display duration is m:ss, so 245 s gives "4:05". The channel is set only for a
        // non-blank channelId and localVideoId only for a positive localId.
        return MusicData(
            id = id,
            videoId = thumbnailUrl,
            title = title,
            artists = if (artist.isBlank()) emptyList() else listOf(ArtistData(text = artist)),
            album = AlbumData(name = album),
            thumbnails = listOf(
                ThumbnailData(url = thumbnailUrl, width = 0, height = 0)
            ),
            type = if (isVideo) "local_video" else "local_music",
            channel = channelId.takeIf { it.isNotBlank() }?.let { ArtistData(id = it) },
            durationSeconds = duration,
            durationText = if (duration > 0) {
                "${duration / 60}:${"%02d".format(duration % 60)}"
            } else null,
            plays = plays.toString(),
            localVideoId = localId.takeIf { it > 0 }?.toString()
        )
    }

    /**
     * Stream resolution:
     *   1. NewPipeExtractor
     *   2. Backend API as fallback
     */
    suspend fun resolveStreamUrl(videoId: String): MusicStreamData? {
        // Layer 1: NewPipeExtractor
        try {
            // NewPipe's extractor makes blocking network calls, so it runs on Dispatchers.IO.
            val streamInfo = withContext(Dispatchers.IO) {
                StreamInfo.getInfo("https://www.youtube.com/watch?v=$videoId")
            }

            if (streamInfo != null) {
                // A stream is usable when its content or URL is non-blank.
                val usable = streamInfo.audioStreams
                    .filter { !(it.content ?: it.url).isNullOrBlank() }
                // MP4, M4A or AAC audio is preferred, by highest bitrate. Given m4a at 128k and
                // webm at 160k, the m4a stream wins, and webm is used only when no preferred
                // format exists.
                val preferred = usable.filter {
                    val mt = it.format?.mimeType ?: ""
                    mt.contains("mp4") || mt.contains("m4a") || mt.contains("aac")
                }.sortedByDescending { it.bitrate }
                val fallback = usable.sortedByDescending { it.bitrate }
                val best = preferred.firstOrNull() ?: fallback.firstOrNull()
                val url = best?.let { it.content ?: it.url }
                if (url != null) {
                    Log.d("MusicVM", "NewPipe stream resolved for $videoId: bitrate=${best?.bitrate}")
                    return MusicStreamData(
                        videoId = videoId,
                        audioUrl = url,
                        mimeType = best?.format?.mimeType
                    )
                }
            }
            Log.w("MusicVM", "NewPipe returned no audio streams for $videoId")
        } catch (e: Exception) {
            // Cancellation is rethrown so a cancelled streamJob stops here instead of falling
            // through to the backend.
            if (e is CancellationException) throw e
            Log.w("MusicVM", "NewPipe failed for $videoId: ${e.message}")
        }

        // Layer 2: Backend API fallback
        Log.d("MusicVM", "Falling back to backend for $videoId")
        return try {
            // A failed Result or a missing data field gives null, and the caller treats null as no
            // stream.
            repository.getStreamUrl(videoId).getOrNull()?.data
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e("MusicVM", "Backend also failed for $videoId", e)
            null
        }
    }

    /** Cancel the sleep timer and clear its state. */
    fun cancelSleepTimer() {
        sleepTimer?.cancel()
        sleepTimer = null
        // Both sleep-timer flags and both time fields are cleared together, since different parts
        // of this class read different ones.
        _uiState.update { it.copy(isSleepTimerActive = false, sleepTimerRemainingMs = 0L, sleepTimerActive = false, sleepTimerDurationMs = 0L) }
    }

    // ======================== Data Conversions ========================

    /** Round-trip [data] through Gson into a Map and unwrap nested {success, data} envelopes. */
    private fun unwrapResponseData(data: Any?): Map<String, Any>? {
        // Null input gives null, as does any parse failure in the catch below.
        if (data == null) return null
        return try {
            @Suppress("UNCHECKED_CAST")
            var map = gson.fromJson(gson.toJson(data), Map::class.java) as? Map<String, Any>
            // Unwrap {success, data} while the envelope is present
            while (map != null && map["success"] == true && map.containsKey("data")) {
                @Suppress("UNCHECKED_CAST")
                map = map["data"] as? Map<String, Any> ?: break
            }
            map
        } catch (_: Exception) {
            null
        }
    }

    // ======================== Thumbnail Helpers ========================

    private fun youTubeThumbnails(videoId: String): List<ThumbnailData> = listOf(
        ThumbnailData(url = "https://i.ytimg.com/vi/$videoId/default.jpg",  width = 120, height = 90),
        ThumbnailData(url = "https://i.ytimg.com/vi/$videoId/mqdefault.jpg", width = 320, height = 180),
        ThumbnailData(url = "https://i.ytimg.com/vi/$videoId/hqdefault.jpg", width = 480, height = 360),
        ThumbnailData(url = "https://i.ytimg.com/vi/$videoId/sddefault.jpg", width = 640, height = 480),
        ThumbnailData(url = "https://i.ytimg.com/vi/$videoId/maxresdefault.jpg", width = 1280, height = 720),
    )

    // ======================== Recent Items ========================

    /**
     * Add [item] to the front of recentlyPlayed, dropping duplicates,
     * keeping at most 100 entries, and persisting the result.
     */
    fun addRecentItem(item: MusicData) {
        // Items with type "local" never enter recents.
        if (item.type == "local") return

        // Require a videoId, a known type, or no type at all
        val hasCore = item.videoId != null || item.type in listOf("song", "album", "artist", "video") || item.type == null
        if (!hasCore) return

        // Auto-generate thumbnails from videoId if missing
        val withThumbnails = item.thumbnails
            ?: item.videoId?.let { vid ->
                listOf(
                    ThumbnailData(url = "https://i.ytimg.com/vi/$vid/default.jpg", width = 120, height = 90),
                    ThumbnailData(url = "https://i.ytimg.com/vi/$vid/mqdefault.jpg", width = 320, height = 180),
                    ThumbnailData(url = "https://i.ytimg.com/vi/$vid/hqdefault.jpg", width = 480, height = 360),
                    ThumbnailData(url = "https://i.ytimg.com/vi/$vid/sddefault.jpg", width = 640, height = 480),
                    ThumbnailData(url = "https://i.ytimg.com/vi/$vid/maxresdefault.jpg", width = 1280, height = 720)
                )
            }
        // Generated thumbnails are used only when the list is null. An empty stored list is kept
        // as it is.
        val enriched = if (item.thumbnails == null && withThumbnails != null) {
            item.copy(thumbnails = withThumbnails)
        } else item

        // Dedup: remove earlier entries for the same item
        val list = _uiState.value.recentlyPlayed.toMutableList()
        // An entry counts as a duplicate only when both videoId and title match, so a renamed song
        // stays as a second entry.
        list.removeAll { it.videoId == enriched.videoId && it.title == enriched.title }
        list.add(0, enriched)

        // The newest item is first, and at most 100 entries are kept.
        val latest = list.take(100)

        _uiState.update { it.copy(recentlyPlayed = latest) }

        viewModelScope.launch {
            // The capped list is saved in the background, and the UI state is already updated at
            // this point.
            repository.saveRecentItems(latest)
        }
    }

    // ============ Playlist / Queue Actions ============

    /**
     * Add a song to a local playlist.
     */
    fun addSongToLocalPlaylist(playlistId: Long, song: MusicData, onResult: (Boolean) -> Unit) {
        // The callback runs in viewModelScope, on the main thread, with the repository's success
        // flag.
        viewModelScope.launch { onResult(repository.addSongToLocalPlaylist(playlistId, song)) }
    }

    /**
     * Add a song to a backend playlist.
     */
    fun addSongToPlaylist(playlistId: String, videoId: String, onResult: (Boolean) -> Unit) {
        // Same pattern as the local version, but the playlist is named by a string id and the song
        // by its videoId.
        viewModelScope.launch { onResult(repository.addSongToPlaylist(playlistId, videoId))
        }
    }

    /**
     * Add a song to the end of the queue.
     */
    fun addToQueue(song: MusicData) {
        val state = _uiState.value
        // The UI queue and the controller's items stay in step by index only while every queued
        // song has a videoId, because a song without one is added to the UI list but not to the
        // controller.
        val newQueue = state.queue.orEmpty() + song
        _uiState.update { it.copy(queue = newQueue) }
        // The controller gets an item that carries only the media id, with no URI or metadata.
        song.videoId?.let { mediaController?.addMediaItem(MediaItem.Builder().setMediaId(it).build()) }
        Log.d("MusicVM", "Added to queue: ${song.title}")
        // The queue is saved after each change, with the current index and position.
        saveQueueState()
    }

    // ---- from MusicPlayerViewModel.6.kt ----

    companion object {
        private const val TAG = "MusicVM"
    }

    fun checkMusicAuthStatus(onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            // The auth state arrives as NetworkResult. A result that is neither Success nor Error
            // does nothing and does not call onResult.
            when (val result = repository.getAuthState()) {
                is NetworkResult.Success -> {
                    val isLoggedIn = result.data.loggedIn
                    _uiState.update { it.copy(isMusicAuthenticated = isLoggedIn) }
                    onResult(isLoggedIn)
                }
                is NetworkResult.Error -> onResult(false)
                else -> {}
            }
        }
    }

    // MARK: - Search

    fun clearMoodSelection(): Boolean {
        // Returns false when no chip is selected, so the back press can be handled elsewhere.
        if (_uiState.value.selectedChip == null) return false
        Log.d(TAG, "Back press: clearing mood selection")
        _uiState.update { it.copy(selectedChip = null, moodSections = emptyList(), isMoodLoading = false) }
        return true
    }

    fun clearSearch() {
        _uiState.update {
            it.copy(
                searchResults = emptyList(),
                searchText = ""
            )
        }
    }

    fun clearSearchHistory() {
        viewModelScope.launch {
            // Only after the repository call returns is the on-screen history cleared.
            repository.clearSearchHistory()
            _uiState.update { it.copy(searchHistory = emptyList()) }
        }
    }

    fun clearStreamError() {
        _uiState.update { it.copy(streamError = null) }
    }

    // MARK: - Download
    /** [container] is the chosen format's ("m4a", "webm"), the downloaded file's extension. */
    fun confirmDownload(song: MusicData, option: DownloadOption, container: String? = null) {
        // Songs without a videoId are ignored and no download starts.
        val videoId = song.videoId ?: return

        // Check if app has notification permission to show download notifications
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // A missing notification permission only logs a warning, and the download still
            // starts.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // Permission not granted; download will proceed but notification may not be visible
                Log.w(TAG, "Notification permission not granted - download notifications may not be visible")
            }
        }

        viewModelScope.launch {
            // The chosen container goes to the download manager and sets the file extension.
            when (option) {
                DownloadOption.AUDIO -> {
                    downloadManager.startDownload(song, DownloadFileType.AUDIO, container)
                }
                DownloadOption.VIDEO -> {
                    downloadManager.startDownload(song, DownloadFileType.VIDEO, container)
                }
            }
        }
    }

    fun createPlaylist(name: String, onResult: (Long) -> Unit) {
        viewModelScope.launch {
            val id = localPlaylistRepository.createPlaylist(name)
            onResult(id)
        }
    }

    fun createPlaylistWithSong(name: String, song: MusicData, onResult: (Long) -> Unit) {
        viewModelScope.launch {
            val id = localPlaylistRepository.createPlaylist(name)
            // Missing fields become empty strings, so the stored track never holds null text.
            val imageUrl = song.imageUrl()
            localPlaylistRepository.addToPlaylist(
                id, PlaylistTrack(
                    videoId = song.videoId ?: "",
                    title = song.title ?: "",
                    artists = song.formattedArtists,
                    imageUrl = imageUrl,
                    durationText = song.durationText ?: ""
                )
            )
            onResult(id)
        }
    }

    fun cycleRepeat() {
        mediaController?.let { ctrl ->
            val newMode = when (ctrl.repeatMode) {
                Player.REPEAT_MODE_OFF -> Player.REPEAT_MODE_ALL
                Player.REPEAT_MODE_ALL -> Player.REPEAT_MODE_ONE
                else -> Player.REPEAT_MODE_OFF
            }
            ctrl.repeatMode = newMode
            _uiState.update { it.copy(repeatMode = newMode) }
        }
    }

    fun deleteLocalMedia(song: MusicData, onResult: (Boolean) -> Unit) {
        // `return onResult(false)` calls the callback and then returns, because the callback
        // returns Unit.
        val videoId = song.videoId ?: return onResult(false)
        viewModelScope.launch {
            val deleted = localMediaDao.deleteLocalMedia(videoId)
            onResult(deleted)
        }
    }

    fun deletePlaylist(playlistId: Long, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            val deleted = localPlaylistRepository.deletePlaylist(playlistId)
            onResult(deleted)
        }
    }

    fun dismissAddToPlaylist() {
        // Both dialog variants are closed in one write, whichever one was open.
        _uiState.update { it.copy(showAddToPlaylistSheet = false, addToPlaylistSong = null, showPlaylistDialog = false, playlistDialogSong = null) }
    }

    fun downloadSong(song: MusicData, context: Context) {
        // The context argument is not used. The song goes to the quality dialog instead of being
        // downloaded directly.
        showDownloadDialog(song)
    }

    fun downloadWithOption(song: MusicData, option: DownloadOption) {
        // Unlike confirmDownload, no container is passed, so the download manager picks its own.
        val videoId = song.videoId ?: return
        viewModelScope.launch {
            when (option) {
                DownloadOption.AUDIO -> {
                    downloadManager.startDownload(song, DownloadFileType.AUDIO)
                }
                DownloadOption.VIDEO -> {
                    downloadManager.startDownload(song, DownloadFileType.VIDEO)
                }
            }
        }
    }

    fun fetchTranslatedLyrics(targetLang: String) {
        val state = _uiState.value
        val videoId = state.currentVideoId ?: return
        fetchLyricsForCurrent(videoId, targetLang)
    }

    fun getLivePosition(): Long {
        // The controller's live position is coerced to zero or more. Without a controller, the
        // last value from the progress loop is used.
        return mediaController?.currentPosition?.coerceAtLeast(0) ?: _uiState.value.currentPosition
    }

    fun getSharedExoPlayer(): ExoPlayer? = _sharedExoPlayer

    fun hideDownloadDialog() {
        _uiState.update { it.copy(selectedSong = null, showDownloadDialog = false, downloadDialogSong = null) }
    }

    fun hideSongDetailsDialog() {
        _uiState.update { it.copy(selectedSong = null, showSongDetailsDialog = false, videoDetails = null) }
    }

    fun initVideoPlayer(videoUrl: String, audioUrl: String?) {
        // Release existing player if any
        _sharedExoPlayer?.release()

        // Force the lowest bitrate tracks
        val trackSelector = DefaultTrackSelector(context, AdaptiveTrackSelection.Factory()).apply {
            // The lowest-bitrate track is always chosen, whatever the network.
            setParameters(buildUponParameters()
                .setForceLowestBitrate(true)
                .build()
            )
        }

        // playWhenReady is set, so the video starts as soon as prepare finishes.
        _sharedExoPlayer = ExoPlayer.Builder(context).setTrackSelector(trackSelector).build().apply {
            playWhenReady = true
            repeatMode = Player.REPEAT_MODE_OFF
        }

        // Create media source
        val videoSource = ProgressiveMediaSource.Factory(videoDataSourceFactory)
            .createMediaSource(MediaItem.fromUri(videoUrl))

        // A separate audio URL is merged with the video source so they play together. Without one,
        // only the video source plays.
        val mediaSource = if (audioUrl != null) {
            val audioSource = ProgressiveMediaSource.Factory(videoDataSourceFactory)
                .createMediaSource(MediaItem.fromUri(audioUrl))
            MergingMediaSource(videoSource, audioSource)
        } else {
            videoSource
        }

        // The media source is set and the player prepared before the state update below.
        _sharedExoPlayer?.setMediaSource(mediaSource)
        _sharedExoPlayer?.prepare()

        // Mark the video as silent
        _uiState.update { it.copy(videoIsSilent = true) }
    }

    fun loadAlbum(browseId: String) {
        // The old album is cleared before the request, so the previous album never shows while the
        // new one loads.
        _uiState.update { it.copy(isAlbumLoading = true, selectedAlbum = null) }
        viewModelScope.launch {
            // Auth is set up only when ensureClientInit returns true.
            if (repository.ensureClientInit()) repository.initAuth()
            // On failure the loading flag is cleared and no error is shown.
            repository.browseAlbum(browseId).onSuccess { album ->
                _uiState.update {
                    it.copy(
                        selectedAlbum = album,
                        selectedArtist = null,
                        showAlbumOverlay = true,
                        artistData = null,
                        isAlbumLoading = false
                    )
                }
            }.onFailure {
                _uiState.update { it.copy(isAlbumLoading = false) }
            }
        }
    }

    fun loadArtist(browseId: String) {
        // Avoid reloading if the same artist is already loaded
        val currentArtistId = _uiState.value.loadedArtistBrowseId
        // Returns early only when the same id is loaded and its data is present.
        if (currentArtistId == browseId && _uiState.value.artistData != null) {
            return
        }

        // Use _uiState.update immediately for safe atomic state mutation
        _uiState.update {
            it.copy(
                artistData = null,
                isArtistLoading = true
            )
        }

        viewModelScope.launch {
            if (repository.ensureClientInit()) repository.initAuth()
            repository.browseArtist(browseId).onSuccess { artist ->
                _uiState.update {
                    it.copy(
                        showArtistOverlay = true,
                        artistData = artist,
                        loadedArtistBrowseId = browseId,
                        browseCategorySongs = emptyList(),
                        isArtistLoading = false
                    )
                }
            }.onFailure {
                // A failure still opens the overlay, with a placeholder ArtistData holding only
                // the id. loadedArtistBrowseId is not set, so the next call with this id tries
                // again.
                _uiState.update {
                    it.copy(
                        showArtistOverlay = true,
                        artistData = ArtistData("", "", browseId),
                        browseCategorySongs = emptyList(),
                        isArtistLoading = false
                    )
                }
            }
        }
    }

    // MARK: - Full Browse Page Loaders

    fun loadArtistDiscography(channelId: String, params: String?, title: String) {
        // Old songs are cleared and the title set before loading, so the page opens at once with a
        // spinner.
        _uiState.update {
            it.copy(
                browseCategorySongs = emptyList(),
                browseCategoryTitle = title,
                isBrowseCategoryLoading = true
            )
        }
        viewModelScope.launch {
            if (repository.ensureClientInit()) repository.initAuth()
            // Success and failure both clear the loading flag, and a failure shows the title in
            // errorMessage.
            repository.browseArtistSubPage(channelId, params).onSuccess { songs ->
                _uiState.update { it.copy(browseCategorySongs = songs, isBrowseCategoryLoading = false) }
            }.onFailure { e ->
                _uiState.update { it.copy(errorMessage = "Failed to load $title: ${e.message}", isBrowseCategoryLoading = false) }
            }
        }
    }

    fun loadBrowseCategory(browseId: String, title: String) {
        _uiState.update { it.copy(browseCategorySongs = emptyList(), browseCategoryTitle = title, isBrowseCategoryLoading = true) }
        viewModelScope.launch {
            if (repository.ensureClientInit()) repository.initAuth()
            repository.browseCategory(browseId).onSuccess { songs ->
                _uiState.update { it.copy(browseCategorySongs = songs, isBrowseCategoryLoading = false) }
            }.onFailure { e ->
                _uiState.update { it.copy(errorMessage = "Failed to load $title: ${e.message}", isBrowseCategoryLoading = false) }
            }
        }
    }

    /**
     * Every field of the playlist header is reset, so no detail from an earlier playlist stays on
     * screen.
     */
    fun loadBrowsePlaylist(playlistId: String, title: String) {
        _uiState.update {
            it.copy(
                browseCategorySongs = emptyList(),
                browseCategoryTitle = title,
                isBrowseCategoryLoading = true,
                browsePlaylistContinuation = null,
                browsePlaylistSubtitle = null,
                browsePlaylistThumbnail = null,
                browsePlaylistAuthor = null,
                browsePlaylistDescription = null,
                browsePlaylistYear = null,
                browsePlaylistTrackCount = null,
                browsePlaylistDuration = null
            )
        }
        viewModelScope.launch {
            if (repository.ensureClientInit()) repository.initAuth()
            // The first page of the playlist with its details; later pages follow its continuation.
            runCatching { loadBrowsePlaylistPage(innertubeMusicService, playlistId, null) }.onSuccess { page ->
                _uiState.update {
                    it.copy(browseCategorySongs = page.tracks, isBrowseCategoryLoading = false, browsePlaylistContinuation = page.continuation,
                        browsePlaylistDescription = page.description, browsePlaylistThumbnail = page.thumbnails.firstOrNull()?.url,
                        browsePlaylistAuthor = page.author?.name, browsePlaylistTrackCount = page.trackCount?.toString())
                }
            }.onFailure { e ->
                _uiState.update { it.copy(errorMessage = "Failed to load $title: ${e.message}", isBrowseCategoryLoading = false) }
            }
        }
    }

    fun loadGenrePlaylists(browseId: String, title: String) {
        // Cache hit: if we already have playlists for this exact browseId, skip the API call
        val currentState = _uiState.value
        // Returns early only when this browseId is loaded and gave sections.
        if (currentState.loadedGenreBrowseId == browseId && currentState.genreSections.isNotEmpty()) {
            Log.d(TAG, "loadGenrePlaylists: cache hit for '$browseId', skipping API call")
            return
        }

        // loadedGenreBrowseId is cleared while loading, so a second call during the load is not
        // taken as a cache hit.
        _uiState.update { it.copy(genreSections = emptyList(), genreTitle = title, isGenreLoading = true, loadedGenreBrowseId = null) }
        viewModelScope.launch {
            if (repository.ensureClientInit()) repository.initAuth()
            // Try generic browse first
            repository.browseGenrePlaylists(browseId).onSuccess { sections ->
                if (sections.isNotEmpty()) {
                    // An empty result counts as a miss, so the genre-specific loader runs just as
                    // it does on failure.
                    _uiState.update { it.copy(genreSections = sections, isGenreLoading = false, loadedGenreBrowseId = browseId) }
                } else {
                    // Fallback to genre-specific loader
                    repository.browseGenre(browseId, title).onSuccess { fallbackSections ->
                        _uiState.update { it.copy(genreSections = fallbackSections, isGenreLoading = false, loadedGenreBrowseId = browseId) }
                    }.onFailure { e ->
                        _uiState.update { it.copy(errorMessage = "Failed to load $title: ${e.message}", isGenreLoading = false) }
                    }
                }
            }.onFailure { e ->
                // If generic browse fails, try genre-specific loader
                repository.browseGenre(browseId, title).onSuccess { fallbackSections ->
                    _uiState.update { it.copy(genreSections = fallbackSections, isGenreLoading = false, loadedGenreBrowseId = browseId) }
                }.onFailure { inner ->
                    _uiState.update { it.copy(errorMessage = "Failed to load $title: ${inner.message}", isGenreLoading = false) }
                }
            }
        }
    }

    fun loadHistory(onResult: (List<KondeSong>) -> Unit) {
        viewModelScope.launch {
            // A failure becomes an empty list, so the caller always gets a list.
            val result = repository.fetchHistory().getOrNull() ?: emptyList()
            onResult(result)
        }
    }

    fun loadHistoryData() {
        _uiState.update { it.copy(isHistoryLoading = true) }
        viewModelScope.launch {
            val tracks = repository.getPlayedHistory()
            // historyQueue holds the same tracks as playable MusicData, starting at index 0.
            _uiState.update { st ->
                st.copy(
                    isHistoryLoading = false,
                    historyTracks = tracks,
                    historyQueue = tracks.map { t ->
                        MusicData(
                            title = t.title,
                            videoId = t.videoId,
                            thumbnails = t.imageUrl?.let { listOf(ThumbnailData(it)) } ?: emptyList(),
                            artists = listOf(ArtistData(t.artists))
                        )
                    },
                    historyStartIndex = 0
                )
            }
        }
    }

    fun loadHomeData() {
        // Loads once until refreshHomeData clears isHomeDataLoaded.
        if (_uiState.value.isHomeDataLoaded) return
        viewModelScope.launch {
            repository.getHome().onSuccess { home ->
                _uiState.update { it.copy(homeData = home, isHomeDataLoaded = true, isHomeLoading = false) }
                // The similar-songs row is seeded from the first quick pick, and its title is the
                // source label.
                val firstVideoId = home.quickPicks?.firstOrNull()?.videoId
                if (!firstVideoId.isNullOrBlank()) {
                    repository.getNextTracks(firstVideoId).onSuccess { result ->
                        _uiState.update {
                            it.copy(
                                similarSongs = result.songs,
                                similarSourceLabel = home.quickPicks?.firstOrNull()?.title
                            )
                        }
                    }
                }
            }
            // Explore data loads after the home call in the same coroutine, whatever the home
            // result was.
            repository.getExploreData().onSuccess { explore ->
                _uiState.update { it.copy(exploreData = explore) }
            }
        }
    }

    fun loadLibraryAlbums(onResult: (List<KondeSong>) -> Unit) {
        viewModelScope.launch {
            when (val result = repository.fetchLibraryAlbums()) {
                is NetworkResult.Success -> onResult(result.data)
                is NetworkResult.Error -> onResult(emptyList())
                else -> {}
            }
        }
    }


    // ---- from MusicPlayerViewModel.7.kt ----

    fun loadSuggestions(query: String) {
        // Queries shorter than two characters clear the suggestions without a request.
        if (query.length < 2) {
            _uiState.update { it.copy(suggestions = emptyList()) }
            return
        }
        viewModelScope.launch {
            try {
                val response = ytMusicDataSource.getSuggestions(query)
                _uiState.update { it.copy(suggestions = response.suggestions) }
            } catch (e: Exception) {
                Log.e("MusicVM", "Failed to load suggestions: ${e.message}")
            }
        }
    }

    fun loadPlaylistDetail(playlistId: Long) {
        viewModelScope.launch {
            LoadPlaylistSongsAction(this@MusicPlayerViewModel, playlistId)()
        }
    }

    fun loadMoreBrowsePlaylist(playlistId: String) {
        // A null continuation means there are no more pages.
        if (_uiState.value.browsePlaylistContinuation == null) return
        // A page is already being loaded
        if (_uiState.value.isLoadingMoreBrowsePlaylist) return
        _uiState.update { it.copy(isLoadingMoreBrowsePlaylist = true) }
        viewModelScope.launch {
            loadMoreBrowsePlaylistAction(this@MusicPlayerViewModel, playlistId)
        }
    }

    fun loadLikedSongs(onResult: (List<MusicData>) -> Unit) {
        Log.d("MusicVM", "loadLikedSongs: Returning ${_uiState.value.likedSongs.size} songs from local cache")
        onResult(_uiState.value.likedSongs)
    }

    fun loadRecommendations(onResult: (List<MusicData>) -> Unit) {
        viewModelScope.launch {
            loadRecommendationsAction(this@MusicPlayerViewModel, onResult)
        }
    }

    fun loadRegionalTrending(onResult: (List<MusicData>) -> Unit) {
        val country = getDeviceCountry()
        viewModelScope.launch {
            loadRegionalTrendingAction(this@MusicPlayerViewModel, country, onResult)
        }
    }

    fun loadLibraryArtists(onResult: (List<MusicData>) -> Unit) {
        viewModelScope.launch {
            loadLibraryArtistsAction(this@MusicPlayerViewModel, onResult)
        }
    }

    fun loadStreamFormats(videoId: String) {
        // The old video URL is cleared, so the UI does not show a stale stream while formats load.
        _uiState.update { it.copy(isLoadingFormats = true, currentVideoUrl = null) }
        viewModelScope.launch {
            val callback = LoadStreamFormatsAction(this@MusicPlayerViewModel)
            // The URL is fetched here and handed to the action object, which receives this
            // ViewModel.
            val result = ytMusicDataSource.getStreamUrl(videoId)
            callback.onResultReceived(result)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // The sleep timer and the progress loop stop first, then the audio engine, the controller
        // and the video player are released. viewModelScope is cancelled by the framework as well.
        sleepTimer?.cancel()
        progressJob?.cancel()
        audioEngine.destroy()
        mediaController?.release()
        _sharedExoPlayer?.release()
        _sharedExoPlayer = null
        try {
            // Unregistering a receiver that is not registered throws, and that exception is
            // ignored here.
            context.unregisterReceiver(favoriteToggleReceiver)
        } catch (e: Exception) {
            // Failures to unregister are ignored
        }
    }

    fun playQueue(songs: List<MusicData>, startIndex: Int = 0) {
        // An empty list or an out-of-range start index does nothing.
        if (songs.isEmpty()) return
        val startSong = songs.getOrNull(startIndex) ?: return
        val enrichedSong = enrichSongThumbnails(startSong)
        // Songs without a videoId are left out, and startIndex is applied to this filtered list,
        // so it matches the songs list only when every song has an id.
        val mediaItems = songs.mapNotNull { song ->
            song.videoId?.let { videoId ->
                MediaItem.Builder()
                    .setMediaId(videoId)
                    .build()
            }
        }
        _uiState.update {
            it.copy(
                queue = songs,
                currentSong = enrichedSong,
                currentVideoId = enrichedSong.videoId,
                isBuffering = true,
                upcomingQueue = emptyList(),
                currentFormat = null,
            )
        }
        // The controller is stopped, cleared and given the whole queue at the start index.
        // playSong then runs with inQueueContext = true, so it keeps this queue instead of
        // replacing it with one song.
        mediaController?.apply {
            stop()
            clearMediaItems()
            setMediaItems(mediaItems, startIndex, 0L)
            prepare()
            play()
            Log.d("MusicVM", "Queue set with ${songs.size} songs, starting at index $startIndex")
        }
        playSong(enrichedSong, inQueueContext = true)
        saveQueueState()
    }

    fun playFromPlaylist(song: MusicData, queue: List<MusicData>) {
        // A song not found in the queue starts the queue from the first item.
        val startIndex = queue.indexOfFirst { it.videoId == song.videoId }
        playQueue(queue, startIndex.coerceAtLeast(0))
    }

    /**
     * Plays [song]. When [inQueueContext] is false, the queue is replaced by this song alone
     * and the media controller gets it as its only item.
     */
    fun playSong(song: MusicData, inQueueContext: Boolean = false) {
        // Songs without a videoId are ignored.
        val videoId = song.videoId ?: return
        Log.d("MusicVM", "Playing song: ${song.title} ($videoId), inQueueContext=$inQueueContext")
        isExplicitlyStopped = false
        // Cancelling the previous stream job keeps a slow resolution for the old song from landing
        // after the new one starts.
        streamJob?.cancel()
        viewModelScope.launch {
            PlaySongAction(this@MusicPlayerViewModel, videoId).execute()
        }
        val isLocal = song.type == "local" || isLocalVideoId(videoId)
        // Starting a song leaves any video overlay: the video player is released and the overlay
        // closed.
        if (_uiState.value.videoOverlayState != VideoOverlayState.NONE) {
            _sharedExoPlayer?.release()
            _sharedExoPlayer = null
            _uiState.update {
                it.copy(videoOverlayState = VideoOverlayState.NONE, isVideoPlaying = false)
            }
        }
        // Previous song, if it differs from the one being started; read before uiState is overwritten
        val oldSong = _uiState.value.currentSong?.takeIf { it.videoId != videoId }
        // oldSong is null when the same song is played again, and then no previous song is handed
        // to the stream action.
        val oldVideoId = oldSong?.videoId
        // Enrich song with higher quality thumbnails
        val enrichedSong = enrichSongThumbnails(song)
        val currentLikedSongs = _uiState.value.likedSongs
        // The liked state is read from likedSongs in the UI state, not from the database.
        val isFavorite = currentLikedSongs.any { it.videoId == videoId }
        // The new song replaces every per-song field at once. Stream, format and suggestion lists
        // are cleared, so no value from the previous song survives.
        _uiState.update {
            it.copy(
                currentSong = enrichedSong,
                currentVideoId = videoId,
                currentFormat = null,
                currentStreamUrl = null,
                isBuffering = true,
                isFavorite = if (isFavorite) "LIKE" else "INDIFFERENT",
                isLiked = null,
                upcomingQueue = emptyList(),
                similarRecommendations = emptyList(),
                recommendedPlaylists = emptyList(),
            )
        }
        // Notify Service for MediaSession and Notification update
        context.startService(android.content.Intent(context, com.albelia.app.service.MusicPlayerService::class.java).apply {
            // The service gets the id and the like state, so its notification and media session
            // show the right song.
            putExtra("extra_video_id", videoId)
            putExtra("extra_is_favorite", isFavorite)
        })

        // Duration of the song in seconds
        val durationSec = song.durationSeconds ?: parseDurationToSeconds(song.duration)

        // Add to recent if not local and > 120s
        if (!isLocal && durationSec >= 120) {
            // Only online songs of at least 120 s enter recents: a song of 119 s is not added, and
            // one with unknown duration counts as 0.
            addRecentItem(song)
            isCurrentSongAddedToRecent = true
        } else {
            isCurrentSongAddedToRecent = false
        }

        // Work on the primary artist, then load similar recommendations
        if (!isLocal && song.artists.isNotEmpty()) {
            val artist = song.artists.first()
            val artistId = artist.id
            val artistName = artist.name
            // Similar recommendations load only when the first artist has both an id and a name.
            if (artistId != null && artistName.isNotEmpty()) {
                viewModelScope.launch {
                    PromoteArtistAction(this@MusicPlayerViewModel, artistId, artistName).execute(Unit)
                }
                loadSimilarRecommendations(videoId)
            }
        }

        if (!isLocal) {
            fetchRecommendedPlaylists(videoId)
        }

        // Track artist click count for auto-promotion (skip for local files)
        if (!isLocal) {
            // Every listed artist is counted, keyed by id or else by name. On the third play of an
            // artist it is added to recents and promoted once.
            song.artists.forEach { artist ->
                val artistKey = artist.id ?: artist.name
                artistClickMap[artistKey] = (artistClickMap[artistKey] ?: 0) + 1
                if (artistClickMap[artistKey] == 3) {
                    val artistData = MusicData(
                        title = artist.name,
                        type = "artist",
                        artistId = artist.id,
                        thumbnails = song.thumbnails,
                    )
                    addRecentItem(artistData)
                    promoteToSuggestedArtist(artistData)
                }
            }
        }

        // Outside a queue, the UI queue becomes just this song.
        if (!inQueueContext) {
            _uiState.update {
                it.copy(queue = listOf(song))
            }
        }
        if (isLocal) {
            // Local files play from their path here and skip stream resolution.
            playLocalFile(videoId, song)
            return
        }
        if (!inQueueContext) {
            // For a single online song the controller gets one item holding only the id, and is
            // prepared but not started.
            mediaController?.let { controller ->
                controller.clearMediaItems()
                controller.setMediaItem(MediaItem.Builder().setMediaId(videoId).build())
                controller.prepare()
            }
        }
        // Promote primary artist to suggested (online only)
        song.artists.firstOrNull()?.let { artist ->
            val artistId = artist.id
            // The first artist is promoted only when its id is non-blank.
            if (artistId != null && artistId.isNotBlank()) {
                val artistData = MusicData(
                    title = artist.name,
                    type = "artist",
                    artistId = artist.id,
                )
                promoteToSuggestedArtist(artistData)
            }
        }
        // The job is kept in streamJob, so the next playSong can cancel it. The previous song goes
        // along for the failure fallback.
        streamJob = viewModelScope.launch {
            ResolveStreamAction(this@MusicPlayerViewModel, videoId, song).execute(oldVideoId, oldSong)
        }
    }

    fun playNext(song: MusicData) {
        val currentList = _uiState.value.queue.toMutableList()
        val currentIndex = currentList.indexOfFirst { it.videoId == _uiState.value.currentVideoId }
        // The song is inserted right after the current one. With no current song it goes first.
        val insertAt = if (currentIndex >= 0) currentIndex + 1 else 0
        currentList.add(insertAt, song)
        _uiState.update { it.copy(queue = currentList) }
        val videoId = song.videoId
        if (videoId != null) {
            val mediaItemIndex = if (currentIndex >= 0) currentIndex + 1 else 0
            // The controller gets the same index, so its items stay aligned with the UI queue.
            mediaController?.addMediaItem(mediaItemIndex, MediaItem.Builder().setMediaId(videoId).build())
        }
        Log.d("MusicVM", "Play next queued: ${song.title}")
        saveQueueState()
    }

    fun moveQueueItem(fromIndex: Int, toIndex: Int) {
        val currentList = _uiState.value.queue.toMutableList()
        // Both indices must be in range, or nothing moves. The same move is applied to the
        // controller.
        if (fromIndex in currentList.indices && toIndex in currentList.indices) {
            val item = currentList.removeAt(fromIndex)
            currentList.add(toIndex, item)
            _uiState.update { it.copy(queue = currentList) }
            mediaController?.moveMediaItem(fromIndex, toIndex)
            Log.d("MusicVM", "Moved queue item from $fromIndex to $toIndex")
            saveQueueState()
        }
    }

    fun playLocalVideoFullscreen(filePath: String) {
        val uri = when {
            filePath.startsWith("content://") -> Uri.parse(filePath)
            filePath.startsWith("file://") -> Uri.parse(filePath)
            else -> Uri.parse("file://$filePath")
        }
        // The play state is remembered before pausing, so closing the overlay can resume the
        // audio.
        wasAudioPlayingBeforeVideo = _uiState.value.isPlaying
        if (_uiState.value.isPlaying) {
            togglePlayPause()
        }
        // The old video player is released before it is replaced.
        _sharedExoPlayer?.release()
        // Create a fresh ExoPlayer for the local video instead of reusing mediaController
        val freshPlayer = ExoPlayer.Builder(context).build()
        freshPlayer.setMediaItem(MediaItem.fromUri(uri))
        freshPlayer.playWhenReady = true
        freshPlayer.repeatMode = Player.REPEAT_MODE_OFF
        freshPlayer.prepare()
        _sharedExoPlayer = freshPlayer
        _uiState.update {
            it.copy(
                videoOverlayState = VideoOverlayState.FULLSCREEN,
                isLoadingFormats = false,
                isVideoPlaying = true,
                videoPlayPositionMs = 0L,
                currentVideoUrl = null,
            )
        }
        Log.d("VideoFlow", "playLocalVideoFullscreen: $filePath")
    }


    // ---- from MusicPlayerViewModel.8.kt ----


    fun rateSong(videoId: String, rating: String) {
        // Only "LIKE" counts as liked. Every other rating string is stored as not liked.
        val likeStatus = rating == "LIKE"
        
        // Find the song object for the database update
        val state = _uiState.value
        // The song is looked up in current song, queue, search results, quick picks, local songs
        // and downloads, in that order. The first match is used.
        val songObj = state.currentSong?.takeIf { it.videoId == videoId }
            ?: state.queue.find { it.videoId == videoId }
            ?: state.searchResults.find { it.videoId == videoId }
            ?: state.quickPicks.find { it.videoId == videoId }
            ?: state.localSongs.find { it.videoId == videoId }
            ?: state.downloadedSongs.find { it.videoId == videoId }

        // 1. Update UI Immediately (Optimistic)
        _uiState.update { current ->
            current.copy(
                isLiked = rating
            )
        }
        // The UI is updated before any storage or network call.
        updateFavoriteStatus(videoId, likeStatus)

        // 2. Notify the playback service
        val intent = Intent(context, MusicPlayerService::class.java).apply {
            // The service gets the same id and like state that playSong sends.
            putExtra("extra_video_id", videoId)
            putExtra("extra_is_favorite", likeStatus)
        }
        context.startService(intent)
        
        // Also update specific DB record if it exists
        songObj?.let { song ->
            viewModelScope.launch {
                // Update in local_songs if tracked
                LocalSongRepository.localSongDao().updateFavorite(videoId, likeStatus)
            }
        }

        // 3. Background sync (only requested if not a local file)
        if (!isLocalVideoId(videoId)) {
            viewModelScope.launch {
                // The endpoint name alone chooses between like and dislike, and the body holds
                // only the video id.
                val endpoint = if (likeStatus) "like/like" else "like/dislike"
            val postData = """
                {
                    "target": {"videoId": "$videoId"}
                }
            """.trimIndent()

            // Both callbacks are empty, so a failed sync leaves no trace and does not undo the UI
            // change.
            RemoteDataSource.getInstance().postMusicApi(
                endpoint = endpoint,
                postData = postData,
                context = context,
                onSuccess = { _ -> },
                onError = { _, _ -> }
            )
            }
        }
    }

    fun refreshHomeData() {
        // The chip is read before the reload starts, so the same mood can be loaded again after
        // it.
        val moodToRefresh = _uiState.value.selectedChip
        // Clearing the flag lets loadHomeData pass its guard and fetch again.
        _uiState.update { cur -> cur.copy(isHomeDataLoaded = false) }
        loadHomeData()
        if (moodToRefresh != null) {
            Log.d("MusicVM", "Refresh: Reloading mood '$moodToRefresh' after home data refresh")
            viewModelScope.launch {
                loadMood(moodToRefresh)
            }
        }
    }

    fun refreshLibraryContent() {
        viewModelScope.launch {
            try {
                // Refresh subscriptions - use Dispatchers.IO for database
                val subDao = LocalSongRepository.subscribedArtistDao()
                // The subscriptions are read on Dispatchers.IO.
                val subscribedArtists = withContext(Dispatchers.IO) { subDao.getAll() }
                _uiState.update { it.copy(subscribedArtists = subscribedArtists) }
                Log.d("MusicVM", "refreshLibraryContent: Loaded ${subscribedArtists.size} subscriptions")

                // Refresh recent videos
                val playHistoryDao = LocalSongRepository.playHistoryDao()
                val recentPlayed = withContext(Dispatchers.IO) {
                    playHistoryDao.getRecentPlays(MusicPlayerConstants.RECENT_LIMIT)
                }
                // An entry counts as downloaded when the download index holds an entry under its
                // video id.
                val downloadIndex = DownloadUtil.getInstance(context).getDownloadManager().downloadIndex
                val recentItems = recentPlayed.map { entry ->
                    val itemDownloads = downloadIndex.getDownload(entry.videoId) != null
                    com.albelia.app.data.dto.RecentVideoItem(
                        video_id = entry.videoId,
                        thumbnails = entry.thumbnail?.let { listOf(com.albelia.app.data.dto.ParseThumbnail(url = it)) },
                        title = entry.title,
                        artist = null,
                        album = null,
                        video_type = when (entry.dataType) {
                            // Local and YouTube songs map to the song video type. Every other data
                            // type counts as a video.
                            com.albelia.app.data.db.SearchHistoryDataType.LOCAL_SONG,
                            com.albelia.app.data.db.SearchHistoryDataType.YT_SONG -> "MUSIC_VIDEO_TYPE_SONG"
                            else -> "MUSIC_VIDEO_TYPE_VIDEO"
                        },
                        hasDownload = itemDownloads
                    )
                }
                _uiState.update { it.copy(recentVideos = recentItems) }
                Log.d("MusicVM", "refreshLibraryContent: Loaded ${recentItems.size} recent items")

                // Refresh downloaded songs
                try {
                    val downloadsList = withContext(Dispatchers.IO) {
                        // Downloads marked removed are skipped. The title is the request's data
                        // bytes read as text, or "Offline Song" when there are none.
                        DownloadUtil.getDownloads(context).filter { !it.isRemoved }
                    }
                    val mappedDownloads = downloadsList.map { 
                        com.albelia.app.data.dto.MusicData(
                            videoId = it.request.id,
                            title = it.request.data?.decodeToString() ?: "Offline Song",
                            thumbnails = null,
                            artist = null
                        )
                    }
                    _uiState.update { it.copy(downloadedSongs = mappedDownloads) }
                    Log.d("MusicVM", "refreshLibraryContent: Loaded ${mappedDownloads.size} downloaded songs")
                } catch (e: Exception) {
                    Log.e("MusicVM", "refreshLibraryContent: Failed to load downloads: ${e.message}")
                }
            } catch (e: Exception) {
                Log.e("MusicVM", "refreshLibraryContent: Error refreshing content: ${e.message}")
            }
        }
    }
    
    fun refreshLocalSongs() {
        Log.d("MusicVM", "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
        Log.d("MusicVM", "refreshLocalSongs() called - starting sync")
        viewModelScope.launch {
            try {
                val localSongDao = LocalSongRepository.localSongDao()
                val localPlaylistDao = LocalSongRepository.localPlaylistDao()
                val youtubePlaylistDao = LocalSongRepository.youtubePlaylistDao()
                
                // Ensure system playlists exist
                val favPlaylist = localPlaylistDao.getPlaylistByPlaylistId("favorites")
                // Each system playlist is looked up by its fixed playlistId and inserted only when
                // missing, so running this again creates no duplicates.
                if (favPlaylist == null) {
                    localPlaylistDao.insert(LocalPlaylist(
                        playlistId = "favorites",
                        name = "My Favorites",
                        description = "Your liked songs",
                        isSystemPlaylist = true,
                        isRemoteSaved = false
                    ))
                    Log.d("MusicVM", "Created 'Liked Music' playlist")
                }
                val topPlaylist = localPlaylistDao.getPlaylistByPlaylistId("top")
                if (topPlaylist == null) {
                    localPlaylistDao.insert(LocalPlaylist(
                        playlistId = "top",
                        name = "My Top",
                        description = "Your top songs",
                        isSystemPlaylist = true,
                        isRemoteSaved = false
                    ))
                    Log.d("MusicVM", "Created 'My Top' playlist")
                }
                val downloadsPlaylist = localPlaylistDao.getPlaylistByPlaylistId("downloads")
                if (downloadsPlaylist == null) {
                    localPlaylistDao.insert(LocalPlaylist(
                        playlistId = "downloads",
                        name = "My Downloads",
                        description = "Downloaded songs",
                        isSystemPlaylist = true,
                        isRemoteSaved = false
                    ))
                    Log.d("MusicVM", "Created 'My Downloads' playlist")
                }
                val cachedPlaylist = localPlaylistDao.getPlaylistByPlaylistId("cached_videos")
                if (cachedPlaylist == null) {
                    localPlaylistDao.insert(LocalPlaylist(
                        playlistId = "cached_videos",
                        name = "Cached Videos",
                        description = "Videos saved for offline viewing",
                        isSystemPlaylist = true,
                        isRemoteSaved = false
                    ))
                    Log.d("MusicVM", "Created 'Cached Videos' playlist")
                }
                // At most CACHED_SONGS_LIMIT cached songs are read.
                val cachedSongs = localSongDao.getCachedSongs(MusicPlayerConstants.CACHED_SONGS_LIMIT)
                Log.d("MusicVM", "Loaded ${cachedSongs.size} cached songs from database")
                if (cachedSongs.isNotEmpty()) {
                    Log.d("MusicVM", "Cached songs:")
                    cachedSongs.forEachIndexed { index, song ->
                        Log.d("MusicVM", "  [$index] ${song.title} by ${song.artist} (isCached=${song.isCached})")
                    }
                } else {
                    Log.w("MusicVM", "WARNING: No cached songs found in database!")
                }
                
                // Get saved playlists from DB
                val savedPlaylists = localPlaylistDao.getAll()
                Log.d("MusicVM", "Loaded ${savedPlaylists.size} saved playlists from database")
                
                // Auto-fix legacy playlists missing songCount
                for (p in savedPlaylists) {
                    if (p.songCount <= 0 && !p.isSystemPlaylist) {
                        // Only non-system playlists with a count of zero or less are touched: the
                        // count becomes the number of songs the playlist holds (removed ones aside),
                        // never above MAX_PLAYLIST_SIZE.
                        val updatedPlaylist = p.copy(songCount = localPlaylistRepository.observeSongs(p.id).first().count { it.removedAt == null }.coerceAtMost(MusicPlayerConstants.MAX_PLAYLIST_SIZE))
                        localPlaylistDao.update(updatedPlaylist)
                        Log.d("MusicVM", "Auto-fixed legacy playlist '${p.name}': songCount was 0, now ${updatedPlaylist.songCount}")
                    }
                }

                // Deduplicate cachedSongs for the Library UI (show only unique tracks)
                val uniqueLibrarySongs = cachedSongs.distinctBy { it.videoId }

                
                // Remote playlists keep only their id and title.
                val remotePlaylists = youtubePlaylistDao.getLibraryPlaylists().map {
                    com.albelia.app.data.dto.LibraryPlaylist(
                        playlist_id = it.playlistId,
                        title = it.title,
                        thumbnails = null,
                        description = null
                    )
                }
                Log.d("MusicVM", "Loaded ${remotePlaylists.size} remote saved playlists")
                
                val playHistoryDao = LocalSongRepository.playHistoryDao()
                val playedSongs = playHistoryDao.getRecentSongPlays(MusicPlayerConstants.PLAY_HISTORY_LIMIT)
                Log.d("MusicVM", "Loaded ${playedSongs.size} played songs from history")
                
                // The field and the UI state get the same deduplicated list.
                localSongs = uniqueLibrarySongs
                // downloadedSongs here is filled from play history, deduplicated by videoId.
                val downloadedSongs = playedSongs.distinctBy { it.videoId }
                _uiState.update { current ->
                    current.copy(
                        localSongs = uniqueLibrarySongs,
                        downloadedSongs = downloadedSongs,
                        playlists = savedPlaylists,
                        remotePlaylists = remotePlaylists,
                        isJioSaavnEnabled = false,
                        recommendedArtists = emptyList()
                    )
                }
                
                Log.d("MusicVM", "Successfully loaded ${uniqueLibrarySongs.size} unique songs from DB, ${downloadedSongs.size} unique played songs, ${savedPlaylists.size} local playlists, and ${remotePlaylists.size} remote saved playlists")
                
                // Load play and search history in the background without blocking
                viewModelScope.launch {
                    // Play history and search history load in their own coroutine, so this refresh
                    // does not wait for them.
                    loadPlayHistory()
                    loadSearchHistory()
                }
                
                Log.d("MusicVM", "✓ Local songs refresh complete - ${uniqueLibrarySongs.size} unique songs in state")
                
                // Sync library playlists after refresh
                viewModelScope.launch {
                    // Library playlists sync last, in a separate coroutine.
                    syncAndLoadLibraryPlaylists()
                }
            } catch (e: Exception) {
                Log.e("MusicVM", "ERROR loading local songs: ${e.message}", e)
                e.printStackTrace()
            }
        }
    }

    fun reinsertSongToPlaylist(playlistId: Long, song: LocalPlaylistSong, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                val localPlaylistDao = LocalSongRepository.localPlaylistDao()
                
                // Increment song count
                val p = localPlaylistDao.incrementAndReadSongCount(song.playlistId)
                if (p == null) {
                    onResult(false)
                    return@launch
                }

                val playlistSongDao = LocalSongRepository.localPlaylistSongDao()
                
                withContext(Dispatchers.IO) {
                    // The song row is inserted on Dispatchers.IO.
                    playlistSongDao.insertWithoutGapUpdate(song)
                }
                
                // If this is the favorites playlist, sync the favorite status in LocalSongDao
                if (p.playlistId == "favorites" || p.name.equals("Liked Music", ignoreCase = true) || p.name.equals("My Favorites", ignoreCase = true)) {
                    LocalSongRepository.localSongDao().updateFavorite(song.videoId, true)
                    if (p.playlistId == "favorites") updateFavoriteStatus(song.videoId, true)
                }

                // All changes are built on one copy and written with a single assignment, so
                // collectors see one emission.
                var updatedState = _uiState.value
                
                // Update playlists list
                updatedState = updatedState.copy(
                    playlists = updatedState.playlists.map { playlist ->
                        if (playlist.id == song.playlistId) playlist.copy(songCount = p.songCount) else playlist
                    }
                )

                // Increment currentSong gap if it matches this song
                if (updatedState.currentSong?.videoId == song.videoId) {
                    // The current song's gap grows by one when it is the song put back.
                    updatedState = updatedState.copy(currentSong = updatedState.currentSong?.copy(gap = updatedState.currentSong!!.gap + 1))
                }

                // Update Playlist Detail view if active
                if (updatedState.viewingPlaylist?.id == song.playlistId) {
                    val updatedPlaylistSongs = updatedState.playlistSongs.map { s ->
                        if (s.videoId == song.videoId) s.copy(isLiked = true) else s
                    }.toMutableList()
                    
                    val idx = updatedPlaylistSongs.indexOfFirst { it.videoId == song.videoId }
                    // The restored song gets gap 0 and no removal time, then moves before the
                    // first entry with gap 0 and no removal. Example: [A gap 1, B gap 0, C
                    // removed], restoring C, gives [A, C, B].
                    if (idx != -1) {
                        val restoredSong = updatedPlaylistSongs[idx].copy(isLiked = true, gap = 0, removedAt = null)
                        updatedPlaylistSongs[idx] = restoredSong
                        
                        var insertIdx = 0
                        while (insertIdx < updatedPlaylistSongs.size && (updatedPlaylistSongs[insertIdx].gap > 0 || updatedPlaylistSongs[insertIdx].removedAt != null)) {
                            insertIdx++
                        }
                        
                        val entry = updatedPlaylistSongs.removeAt(idx)
                        updatedPlaylistSongs.add(insertIdx, entry)
                    }
                    
                    updatedState = updatedState.copy(
                        playlistSongs = updatedPlaylistSongs,
                        viewingPlaylist = updatedState.viewingPlaylist?.copy(songCount = p.songCount)
                    )
                }
                
                // Update Lists
                updatedState = updatedState.copy(
                    localSongs = updatedState.localSongs.map { if (song.videoId == it.videoId) it.copy(isLiked = true) else it },
                    quickPicks = updatedState.quickPicks.map { if (song.videoId == it.videoId) it.copy(isLiked = true) else it },
                    searches = updatedState.searches.map { if (song.videoId == it.videoId) it.copy(isLiked = true) else it },
                    searchResults = updatedState.searchResults.map { if (song.videoId == it.videoId) it.copy(isLiked = true) else it },
                    isLiked = if (updatedState.currentSong?.videoId == song.videoId) "LIKE" else updatedState.isLiked
                )
                // The state is replaced in one assignment.
                _uiState.value = updatedState
                
                launch {
                    // The playlists reload in a child coroutine, so onResult is called without
                    // waiting for it.
                    loadLocalPlaylists()
                }
                onResult(true)
            } catch (e: Exception) {
                Log.e("MusicVM", "Reinsert failed: ${e.message}")
                onResult(false)
            }
        }
    }

    fun releaseVideoPlayer() {
        // Releasing the video player also leaves video mode and closes the overlay.
        _sharedExoPlayer?.release()
        _sharedExoPlayer = null
        _uiState.update { current ->
            current.copy(videoOverlayState = VideoOverlayState.NONE, isVideoMode = false)
        }
    }
    
    fun removeFromQueue(index: Int) {
        val currentQueue = _uiState.value.queue.toMutableList()
        // Out-of-range indices do nothing.
        if (index >= 0 && index < currentQueue.size) {
            currentQueue.removeAt(index)
            _uiState.update { it.copy(queue = currentQueue) }
            
            // The controller item is removed at the same index, which keeps the two lists aligned.
            mediaController?.removeMediaItem(index)
            
            Log.d("MusicVM", "Removed from queue at index: $index")
            saveQueueState()
        }
    }
    
    fun removeSearchHistory(query: String) {
        viewModelScope.launch {
            // The local entry is removed first, then the remote one, whose result is only logged.
            localSearchHistory.remove(LocalSearchHistoryStore.CATEGORY_MUSIC, query)
            RemoteDataSource.getInstance().deleteSearchHistory(
                query = query,
                context = context,
                onSuccess = { result ->
                    Log.d("MusicVM", "Search history deleted: $result")
                },
                onError = { error, _ ->
                    Log.e("MusicVM", "Failed to delete search history: $error")
                }
            )
        }
    }
    
    fun removeSongFromPlaylist(playlistId: Long, videoId: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                val songDao = LocalSongRepository.localPlaylistSongDao()
                
                // Soft delete
                songDao.softDelete(playlistId, videoId, System.currentTimeMillis())
                
                // Update UI to strike-out/grey-out item and move to bottom immediately
                var nextState = _uiState.value
                // Active songs come first, then by gap, then by time added, so the removed song
                // sinks at once.
                val updatedPlaylistSongs = nextState.playlistSongs.map { song ->
                    if (song.videoId == videoId) song.copy(removedAt = System.currentTimeMillis()) else song
                }.sortedWith(compareBy({ it.removedAt != null }, { it.gap }, { it.addedAt }))

                nextState = nextState.copy(playlistSongs = updatedPlaylistSongs)

                // Removing from favorites also clears the database like and the current song's
                // like.
                if (playlistId == FAVORITES_PLAYLIST_ID) {
                    LocalSongRepository.localSongDao().updateFavorite(videoId, false)
                    if (nextState.currentSong?.videoId == videoId) {
                        nextState = nextState.copy(isLiked = null)
                    }
                }
                
                // Stop song from current player if it's being played
                val controller = mediaController
                // When the removed song is playing, the controller restarts from the first
                // remaining song at position 0 with the remaining songs as queue.
                if (nextState.currentSong?.videoId == videoId) {
                    val otherSongs = updatedPlaylistSongs.filter { it.removedAt == null }
                    if (otherSongs.isNotEmpty()) {
                        // Play next song in playlist
                        val nextSongToPlay = otherSongs.first()
                        controller?.let {
                            val updatedQueue = otherSongs.toQueue()
                            it.setMediaItems(updatedQueue.map { it.toMediaItem() }, 0, 0L)
                            it.prepare()
                            it.play()
                            
                            nextState = nextState.copy(
                                queue = updatedQueue,
                                currentSong = nextSongToPlay.toMusicData()
                            )
                        }
                    } else {
                        // No songs left
                        controller?.clearMediaItems()
                        // With nothing left, the controller is cleared and both current song and
                        // queue are emptied.
                        nextState = nextState.copy(
                            currentSong = if (nextState.currentSong?.videoId == videoId) null else nextState.currentSong,
                            queue = emptyList()
                        )
                    }
                }
                
                // Update all other lists
                nextState = nextState.copy(
                    localSongs = if (playlistId == FAVORITES_PLAYLIST_ID) nextState.localSongs.map { if (videoId == it.videoId) it.copy(isLiked = false) else it } else nextState.localSongs,
                    quickPicks = nextState.quickPicks.map { if (videoId == it.videoId) it.copy(isLiked = false) else it },
                    searches = nextState.searches.map { if (videoId == it.videoId) it.copy(isLiked = false) else it },
                    searchResults = nextState.searchResults.map { if (videoId == it.videoId) it.copy(isLiked = false) else it },
                    isLiked = if (nextState.currentSong?.videoId == videoId && playlistId == FAVORITES_PLAYLIST_ID) null else nextState.isLiked
                )
                
                // The new state is written in one assignment, then the playlists reload.
                _uiState.value = nextState
                
                // Refresh local playlists and counts
                loadLocalPlaylists()
                onResult(true)
            } catch (e: Exception) {
                Log.e("MusicVM", "Soft delete failed: ${e.message}")
                onResult(false)
            }
        }
    }
    
    fun renameLocalMedia(song: MusicData, newTitle: String, onResult: (Boolean) -> Unit) {
        val videoId = song.videoId ?: return onResult(false)
        viewModelScope.launch {
            try {
                // Update Database
                val songDao = LocalSongRepository.localSongDao()
                // Only the database title and the current song change here. Other lists pick up
                // the title on their next load.
                songDao.updateTitle(videoId, newTitle)
                
                // Refresh current song if it's this one
                if (_uiState.value.currentSong?.videoId == videoId) {
                    _uiState.update { current ->
                        current.copy(currentSong = current.currentSong?.copy(title = newTitle))
                    }
                }
                
                loadLocalPlaylists() // Refresh sidebar/home
                onResult(true)
            } catch (e: Exception) {
                Log.e("MusicVM", "Rename failed: ${e.message}")
                onResult(false)
            }
        }
    }

    fun renamePlaylist(playlistId: Long, newTitle: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                val localPlaylistDao = LocalSongRepository.localPlaylistDao()
                // A missing playlist gives false and changes nothing.
                val playlist = localPlaylistDao.getById(playlistId)
                if (playlist == null) {
                    onResult(false)
                    return@launch
                }
                
                // updatedAt is set to the rename time.
                val updated = playlist.copy(name = newTitle, updatedAt = System.currentTimeMillis())
                localPlaylistDao.update(updated)
                
                // Update UI State
                _uiState.update { current ->
                     val updatedPlaylists = current.playlists.map { 
                        if (it.id == playlistId) updated else it 
                     }
                     current.copy(
                         playlists = updatedPlaylists,
                         viewingPlaylist = if (current.viewingPlaylist?.id == playlistId) updated else current.viewingPlaylist
                     )
                }
                
                onResult(true)
            } catch (e: Exception) {
                Log.e("MusicVM", "Playlist rename failed: ${e.message}")
                onResult(false)
            }
        }
    }
    
    
    fun search(query: String, filter: String = "songs") {
        // A blank query only clears the results.
        if (query.isBlank()) {
             _uiState.update { it.copy(searchResults = emptyList()) }
             return
        }
        viewModelScope.launch {
            // The query is saved to local history before the search is sent.
            localSearchHistory.add(LocalSearchHistoryStore.CATEGORY_MUSIC, query)
            RemoteDataSource.getInstance().search(
                query = query,
                filter = SearchFilter.fromString(filter).value,
                context = context,
                onSuccess = { result ->
                     _uiState.update { current ->
                         val downloadIndex = DownloadUtil.getInstance(context).getDownloadManager().downloadIndex
                         // Results are deduplicated by videoId. Each one gets its download flag
                         // from the index and its liked state from the local songs when it is
                         // found there.
                         val mappedResults = result.results
                             .distinctBy { it.videoId }
                             .map { song ->
                             val isDownloaded = song.videoId?.let { downloadIndex.getDownload(it) } != null
                             val isLiked = current.localSongs.find { it.videoId == song.videoId }?.isLiked ?: song.isLiked
                             song.copy(hasDownload = isDownloaded, isLiked = isLiked)
                         }
                         current.copy(
                             searchResults = mappedResults,
                             searchQuery = query,
                             isSearchResultsFiltered = false
                         )
                     }
                },
                onError = { err, _ -> Log.e("MusicVM", "Search failed: $err") }
            )
        }
    }
    
    /**
     * Without a controller the seek is dropped and the call returns null.
     */
    fun seekTo(positionMs: Long) = mediaController?.seekTo(positionMs)
    
    fun seekToQueueIndex(index: Int) {
        val queue = _uiState.value.queue
        // An out-of-range index does nothing. Otherwise the song plays inside the current queue.
        if (index >= 0 && index < queue.size) {
            val song = queue[index]
            playSong(song, inQueueContext = true)
        }
    }
    
    fun selectChip(chip: String?) {
        // Tapping the selected chip again, or passing null, clears the selection and the quick
        // picks.
        if (chip == null || chip == _uiState.value.selectedChip) {
             Log.d("MusicVM", "Unselecting mood chip - returning to quick picks")
             _uiState.update { it.copy(
                 selectedChip = null, 
                 quickPicks = emptyList(),
                 isQuickPicksLoading = false
             ) }
        } else {
            Log.d("MusicVM", "Selecting mood chip: $chip")
            _uiState.update { it.copy(
                selectedChip = chip,
                isQuickPicksLoading = true,
                quickPicks = emptyList()
            ) }
            // The mood loads in the background, and loadMood writes only if this chip is still
            // selected.
            viewModelScope.launch {
                loadMood(chip)
            }
        }
    }

    fun setPlaylistSearchQuery(query: String) {
        _uiState.update { it.copy(playlistSearchQuery = query) }
    }

    fun setEqualizerBand(band: Int, gain: Short) {
        audioEngine.setEqualizerBand(band, gain)
        // Update UI state to reflect the change in bars
        val newBands = _uiState.value.eqBands.toMutableList()
        // An out-of-range band still goes to the engine, but the UI bars stay as they were.
        if (band < newBands.size) {
            newBands[band] = gain
        }
        _uiState.update { it.copy(eqBands = newBands) }
    }

    fun setEqualizerEnabled(enabled: Boolean) {
        audioEngine.setEqualizerEnabled(enabled)
        _uiState.update { it.copy(isEqEnabled = enabled) }
    }
    
    fun setTempo(tempo: Float) {
        val pitch = _uiState.value.pitch
        // The stored semitones become a factor of 2^(semitones/12), clamped to 0.5–2.0: +12 gives
        // 2.0, -12 gives 0.5, +7 gives about 1.498, and +24 is clamped to 2.0.
        val newPitch = 2.0.pow((pitch / 12.0f).toDouble()).toFloat().coerceIn(0.5f, 2.0f)
        audioEngine.setPlaybackParameters(tempo, newPitch)
        _uiState.update { it.copy(tempo = tempo) }
    }

    fun setPitch(semitones: Float) {
        // The same formula as setTempo. The state stores semitones while the engine gets the
        // factor.
        val factor = 2.0.pow((semitones / 12.0f).toDouble()).toFloat().coerceIn(0.5f, 2.0f)
        val tempo = _uiState.value.tempo
        audioEngine.setPlaybackParameters(tempo, factor)
        _uiState.update { it.copy(pitch = semitones) }
    }

    fun setSkipSilence(enabled: Boolean) {
        audioEngine.setSkipSilenceEnabled(enabled)
        _uiState.update { it.copy(isSkipSilenceEnabled = enabled) }
    }

    fun setNormalization(enabled: Boolean) {
        audioEngine.setNormalizationEnabled(enabled)
        _uiState.update { it.copy(isNormalizationEnabled = enabled) }
    }

    // ---- from MusicPlayerViewModel.9.kt ----


    fun setVideoOverlayState(state: VideoOverlayState) {
        // The current state and player are read first, so the log shows the transition.
        val prev = _uiState.value.videoOverlayState
        val sharedExisting = _sharedExoPlayer
        Log.d("VideoFlow", "setVideoOverlayState: $prev -> $state, sharedExoPlayer=${sharedExisting != null}, hash=${sharedExisting?.hashCode()}")
        when (state) {
            VideoOverlayState.FULLSCREEN -> {
                val comingFromMini = _uiState.value.videoOverlayState == VideoOverlayState.MINI
                Log.d("VideoFlow", "  FULLSCREEN: comingFromMini check...")
                // Opening fullscreen from no overlay takes the audio position, remembers whether
                // audio played, and pauses it. Coming from the mini player keeps the video's own
                // position.
                val seekPos = if (!comingFromMini) {
                    val pos = mediaController?.currentPosition?.coerceAtLeast(0L) ?: 0L
                    wasAudioPlayingBeforeVideo = _uiState.value.isPlaying
                    if (_uiState.value.isPlaying) {
                        togglePlayPause()
                    }
                    pos
                } else {
                    0L
                }
                // A player is created only when none exists. It gets no media here.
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
            // The mini player keeps the same ExoPlayer, so video goes on without reloading.
            VideoOverlayState.MINI -> {
                Log.d("VideoFlow", "  MINI: keeping ExoPlayer alive, sharedExoPlayer=${_sharedExoPlayer != null}, hash=${_sharedExoPlayer?.hashCode()}, isPlaying=${_sharedExoPlayer?.isPlaying}")
                _uiState.update {
                    it.copy(videoOverlayState = VideoOverlayState.MINI)
                }
                Log.d("VideoFlow", "  MINI: state updated, videoOverlayState=${_uiState.value.videoOverlayState}")
            }
            // Closing the overlay releases the video player. Audio resumes only if it was playing
            // before video and is not playing now.
            VideoOverlayState.NONE -> {
                Log.d("VideoFlow", "  NONE: releasing ExoPlayer, wasAudioPlaying=$wasAudioPlayingBeforeVideo")
                _sharedExoPlayer?.release()
                _sharedExoPlayer = null
                _uiState.update { it.copy(videoOverlayState = VideoOverlayState.NONE, showVideoOverlay = false) }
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
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
            }
            else -> {
                val url = "https://music.youtube.com/watch?v=${song.videoId}"
                Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, song.title)
                    putExtra(Intent.EXTRA_TEXT, "${song.title}\n$url")
                }
            }
        }
    }

    /**
     * The same intent as shareSong's local branch, whatever the song's type.
     */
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
        val videoId = song.videoId ?: return
        // The dialog opens at once with empty quality lists and a loading flag. Songs without a
        // videoId open nothing.
        _uiState.update { it.copy(showDownloadDialog = true, downloadDialogSong = song, isLoadingDownloadQualities = true, availableAudioQualities = emptyList(), availableVideoQualities = emptyList()) }
        viewModelScope.launch {
            try {
                val streamInfo = newPipeMusicRepo.getStreamInfo(videoId)
                val parsedFormats = newPipeMusicRepo.parseAvailableFormats(streamInfo)
                // The audio label is the bitrate divided by 1000 with integer division, so 160_000
                // gives "160" and a missing bitrate gives "?".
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
                // Both lists are written together, and the loading flag is cleared in the same
                // update.
                _uiState.update {
                    it.copy(
                        isLoadingDownloadQualities = false,
                        availableAudioQualities = audioQualities,
                        availableVideoQualities = videoQualities
                    )
                }
            } catch (e: Exception) {
                Log.e("MusicVM", "Failed to fetch download qualities", e)
                _uiState.update { it.copy(isLoadingDownloadQualities = false) }
            }
        }
    }

    fun showSongDetailsDialog(song: MusicData) {
        val videoId = song.videoId ?: return
        _uiState.update { it.copy(showSongDetailsDialog = true, songDetailsSong = song, isLoadingDownloadQualities = true, songDetailsData = null) }
        viewModelScope.launch {
            try {
                val infoJson = newPipeMusicRepo.getStreamInfo(videoId)
                val mediaFormats = newPipeMusicRepo.parseMediaFormats(infoJson)
                // Prefer medium audio format (around 128kbps) over absolute best
                val selectedFormat = mediaFormats.audioFormats.find { it.bitrate == 128 }
                    ?: mediaFormats.audioFormats.find { it.bitrate in 100..160 }
                    ?: mediaFormats.audioFormats.firstOrNull()
                // The chosen format is the one at exactly 128, else any in 100–160, else the first
                // one. Its bitrate is shown with "kbps" and multiplied by 1000 for
                // selectedBitrate.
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
        // When the current song is last or missing, the watch-next songs become the whole queue
        // and the first of them plays.
        val currentIdx = queue.indexOfFirst { it.videoId == currentId }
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
        // After more than 3 s of playback, previous restarts the song instead of going back.
        if (controller.currentPosition > 3000) {
            controller.seekTo(0)
        } else {
            val queue = _uiState.value.queue
            val currentId = _uiState.value.currentVideoId
            val currentIdx = queue.indexOfFirst { it.videoId == currentId }
            // At the first item, or when the current song is not in the queue, nothing happens.
            if (currentIdx > 0) {
                playSong(queue[currentIdx - 1], inQueueContext = true)
            }
        }
    }

    fun startSleepTimer(durationMinutes: Int) {
        sleepTimer?.cancel()
        // Minutes become milliseconds: 30 gives 1_800_000.
        val durationMs = durationMinutes * 60000L
        _uiState.update { it.copy(sleepTimerActive = true, sleepTimerDurationMs = durationMs) }
        // The timer ticks once a minute and writes the remaining time into sleepTimerDurationMs.
        sleepTimer = object : CountDownTimer(durationMs, 60000) {
            override fun onTick(millisUntilFinished: Long) {
                _uiState.update { it.copy(sleepTimerDurationMs = millisUntilFinished) }
            }
            override fun onFinish() {
                // When the timer ends, playback pauses but is not stopped, and both timer fields
                // are cleared.
                mediaController?.pause()
                _uiState.update { it.copy(sleepTimerActive = false, sleepTimerDurationMs = 0L) }
            }
        }.start()
    }

    fun stopPlayback() {
        val controller = mediaController
        // The controller is stopped, emptied and rewound. The UI state below is cleared whether or
        // not a controller exists.
        if (controller != null) {
            controller.stop()
            controller.clearMediaItems()
            controller.seekTo(0)
        }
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
        viewModelScope.launch {
            // The saved playback state is cleared as well, so the next start does not bring the
            // song back.
            repository.clearPlaybackState()
        }
        Log.d("MusicVM", "Playback stopped and cleared")
    }

    fun toggleFollowArtist(browseId: String, artistName: String) {
        val followedArtistIds = _uiState.value.followedArtistIds
        // The followed ids change in the UI first, and the repository call follows in the
        // background.
        val isFollowing = followedArtistIds.contains(browseId)
        val newIds = if (isFollowing) followedArtistIds - browseId
                     else followedArtistIds + browseId
        _uiState.update {
            it.copy(followedArtistIds = newIds)
        }
        viewModelScope.launch {
            if (isFollowing) {
                repository.unfollowArtist(browseId)
            } else {
                repository.followArtist(browseId, artistName)
            }
        }
    }

    fun toggleLyricsTranslation(enabled: Boolean, targetLang: String) {
        // Turning translation off only changes the flag. Turning it on fetches lyrics in the given
        // language.
        _uiState.update { it.copy(lyricsTranslationEnabled = enabled) }
        if (enabled) {
            fetchTranslatedLyrics(targetLang)
        }
    }

    fun togglePlayPause() {
        val controller = mediaController ?: return
        // Without a controller nothing happens.
        if (controller.isPlaying) {
            controller.pause()
        } else {
            controller.play()
        }
    }

    fun toggleShuffle() {
        val controller = mediaController ?: return
        // The shuffle flag is flipped on the controller, and the UI then reads the controller's
        // value back.
        controller.shuffleModeEnabled = !controller.shuffleModeEnabled
        _uiState.update { it.copy(isShuffleEnabled = controller.shuffleModeEnabled) }
    }

    fun unlinkMusicAuth(onComplete: () -> Unit = {}) {
        viewModelScope.launch {
            // Music is disconnected first, then the state is marked unauthenticated and playback
            // stopped before onComplete runs.
            repository.disconnectMusic()
            _uiState.update {
                it.copy(authState = AuthState.Unauthenticated)
            }
            stopPlayback()
            onComplete()
        }
    }

    fun videoSeekTo(positionMs: Long) {
        // Only the video player seeks. The audio controller is not touched.
        _sharedExoPlayer?.seekTo(positionMs)
    }

    fun videoTogglePlayPause() {
        // Without a video player this does nothing.
        _sharedExoPlayer?.let { player ->
            if (player.isPlaying) player.pause() else player.play()
        }
    }
}
