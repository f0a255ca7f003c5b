/*
 * Drives the radio screen: it loads stations by country with paging, runs station search and
 * search history, plays streams through a media session controller and starts or stops recordings
 * through a bound recorder service. All UI-facing data lives in one RadioUiState flow, which the
 * player listener, the recorder's own state flow, the preference collectors and the screen's calls
 * update with copy(). The controller arrives asynchronously, so player calls made before it
 * connects do nothing. A recording needs a stream URL, which playStation or syncPlayerState
 * stores; a start asked for before the recorder is bound waits in a pending pair until the
 * connection callback runs it.
 */
package com.albelia.app.presentation.radio

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import app.radio.state.ClearSearchHistoryAction
import app.radio.state.LoadCountriesAction
import app.radio.state.ObserveFavouritesAction
import app.radio.state.ObserveSearchHistoryAction
import app.radio.state.RadioUiState
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.albelia.app.core.datastore.PlayerPreferences
import com.albelia.app.data.dto.RadioStationDto
import com.albelia.app.data.repository.LocalSearchHistoryStore
import com.albelia.app.data.repository.RadioRepositoryImpl
import com.albelia.app.data.repository.SearchHistoryRepository
import com.albelia.app.service.RadioPlaybackService
import com.albelia.app.service.RadioRecorderService
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class RadioViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    internal val radioRepository: RadioRepositoryImpl,
    internal val playerPreferences: PlayerPreferences,
    private val searchHistoryRepository: SearchHistoryRepository,
    internal val localSearchHistory: LocalSearchHistoryStore
) : ViewModel() {

    /**
     * Internal rather than private, so code in the same module, such as the action classes handed
     * this ViewModel, can update it.
     */
    internal val _state = MutableStateFlow(RadioUiState())
    val state: StateFlow<RadioUiState> = _state.asStateFlow()

    private var mediaController: MediaController? = null
    private var controllerFuture: ListenableFuture<MediaController>? = null
    /**
     * The stream URL is kept here because the state holds no URL; startRecording refuses to start
     * while it is null.
     */
    private var currentStreamUrl: String? = null
    private var searchJob: Job? = null

    // Recording
    private var recorderService: RadioRecorderService? = null
    /**
     * Set by the connection callback and cleared by stopRecording and the disconnect callback;
     * startRecording calls the service directly only while this is true.
     */
    private var recorderBound = false
    /**
     * Holds the station name and stream URL of a start that was asked for before the bind
     * finished; onServiceConnected runs it once and clears it.
     */
    private var pendingRecordingStation: Pair<String, String>? = null
    private var recorderStateJob: Job? = null

    /**
     * Binding is asynchronous, so everything that needs the recorder's binder happens in this
     * callback.
     */
    private val recorderConnection = object : android.content.ServiceConnection {
        override fun onServiceConnected(name: android.content.ComponentName?, binder: android.os.IBinder?) {
            val b = binder as RadioRecorderService.RecorderBinder
            recorderService = b.service
            recorderBound = true
            // The recorder's own state (started, stopped from its notification, failed) drives isRecording.
            recorderStateJob?.cancel()
            // The collection starts before any pending start is sent, so the isRecording flag from
            // that start reaches the state.
            recorderStateJob = viewModelScope.launch {
                b.service.state.collect { recorder -> _state.update { it.copy(isRecording = recorder.isRecording) } }
            }
            // Start recording if we have a pending request
            pendingRecordingStation?.let { (stationName, streamUrl) ->
                recorderService?.startRecording(stationName, streamUrl)
                pendingRecordingStation = null
                Log.d("RadioVM", "Recording started via service binding")
            }
            Log.d("RadioVM", "Recorder service connected")
        }

        override fun onServiceDisconnected(name: android.content.ComponentName?) {
            recorderService = null
            recorderBound = false
            Log.d("RadioVM", "Recorder service disconnected")
        }
    }

    /**
     * connectToService comes first so the controller can begin connecting while the loaders start
     * their coroutines; each loader runs in its own coroutine and they do not wait for each other.
     */
    init {
        connectToService()
        loadRadioHome()
        loadPreferences()
        loadFavourites()
        viewModelScope.launch { ObserveSearchHistoryAction(this@RadioViewModel)() }
        // The first emission of the local history is passed in, and each entry the call returns is
        // added to the local store.
        viewModelScope.launch {
            // Supplement from API (does not overwrite local if API fails)
            searchHistoryRepository.loadRemoteInto(
                LocalSearchHistoryStore.CATEGORY_RADIO,
                localSearchHistory.historyFlow(LocalSearchHistoryStore.CATEGORY_RADIO).first()
            ).forEach { localSearchHistory.add(LocalSearchHistoryStore.CATEGORY_RADIO, it) }
        }
    }

    private fun connectToService() {
        val sessionToken = SessionToken(
            context,
            ComponentName(context, RadioPlaybackService::class.java)
        )

        // buildAsync returns at once; the listener runs when the connection completes, so get()
        // inside it does not wait.
        controllerFuture = MediaController.Builder(context, sessionToken).buildAsync()
        controllerFuture?.addListener(
            {
                try {
                    mediaController = controllerFuture?.get()
                    // The listener is added before syncPlayerState so changes after the first read
                    // are not missed.
                    mediaController?.addListener(playerListener)
                    syncPlayerState()
                } catch (e: Exception) {
                }
            },
            MoreExecutors.directExecutor()
        )
    }

    /**
     * Each callback copies one part of the player's state into the UI state.
     */
    private val playerListener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            _state.update { it.copy(isPlaying = isPlaying) }
            // Stop recording when the player is closed (idle) and setting is enabled
            if (!isPlaying && _state.value.recordingStopsOnClose &&
                mediaController?.playbackState == Player.STATE_IDLE
            ) {
                stopRecording()
            }
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            _state.update {
                it.copy(
                    isBuffering = playbackState == Player.STATE_BUFFERING
                )
            }
        }

        override fun onMediaMetadataChanged(metadata: MediaMetadata) {
            // EMPTY metadata is ignored, so the last title and artist stay shown while the stream
            // sends nothing new.
            if (metadata != MediaMetadata.EMPTY) {
                _state.update {
                    it.copy(
                        currentTitle = metadata.title?.toString(),
                        currentArtist = metadata.artist?.toString()
                    )
                }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            _state.update {
                it.copy(
                    error = "Playback error — try another station",
                    isPlaying = false,
                    isBuffering = false
                )
            }
        }
    }

    /**
     * Restores the current station from the session metadata when no station is selected.
     */
    fun restoreStationFromMetadata(metadata: MediaMetadata) {
        // Nothing is restored without a title, and a station already chosen is never replaced.
        val title = metadata.title?.toString() ?: return
        if (_state.value.currentStation != null) return
        // The artist is read back into country because playStation writes the station's country as
        // the artist; for example, artist "Kenya" becomes country "Kenya".
        val restored = RadioStationDto(
            "restored_from_session",
            title,
            metadata.artworkUri?.toString(),
            null,
            country = metadata.artist?.toString(),
            source = "session"
        )
        _state.update { it.copy(currentStation = restored) }
    }

    /**
     * Runs once the controller connects, so a session that was already playing shows up as playing
     * with its station after the ViewModel is recreated.
     */
    private fun syncPlayerState() {
        val controller = mediaController ?: return
        _state.update {
            it.copy(
                isPlaying = controller.isPlaying,
                isBuffering = controller.playbackState == Player.STATE_BUFFERING
            )
        }
        restoreStationFromMetadata(controller.mediaMetadata)
        // Extract stream URL from current media item
        if (currentStreamUrl == null) {
            // The URI of the loaded media item is used first; if there is none, the URL is fetched
            // by the current station's id in the background.
            currentStreamUrl = controller.currentMediaItem?.localConfiguration?.uri?.toString()
            if (currentStreamUrl == null) {
                viewModelScope.launch {
                    val station = _state.value.currentStation ?: return@launch
                    val url = radioRepository.getStreamUrl(station.id).getOrNull() ?: return@launch
                    currentStreamUrl = url
                }
            }
        }
        // Binding here lets the recorder's state flow set isRecording on the screen.
        bindRecorderIfRunning()
    }

    private fun bindRecorderIfRunning() {
        // A second bind is skipped while the connection is up.
        if (recorderBound) return
        try {
            val intent = Intent(context, RadioRecorderService::class.java)
            context.bindService(intent, recorderConnection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
        }
    }

    /**
     * Both collectors run for the ViewModel's lifetime and copy each stored value into the state
     * as it changes.
     */
    private fun loadPreferences() {
        // Recording preferences
        viewModelScope.launch {
            playerPreferences.recordingStopsOnClose.collectLatest { v ->
                _state.update { it.copy(recordingStopsOnClose = v) }
            }
        }
        viewModelScope.launch {
            playerPreferences.dontShowRecordingWarning.collectLatest { v ->
                _state.update { it.copy(dontShowRecordingWarning = v) }
            }
        }
    }

    fun loadRadioHome(country: String? = null) {
        viewModelScope.launch {
            // The previous error is cleared so a retry does not keep the old message on screen.
            _state.update { it.copy(isLoading = true, error = null) }

            // Try to detect country if not provided
            val detectedCountry = if (country == null) {
                // With no country given, the detected one is used; if detection fails, a fixed
                // country name is used.
                radioRepository.detectCountry().getOrNull() ?: "Tanzania"
            } else country

            val result = radioRepository.getCountryStations(detectedCountry, page = 0)

            result.fold(
                onSuccess = { apiStations ->
                    _state.update {
                        it.copy(
                            isLoading = false,
                            selectedCountry = detectedCountry,
                            apiStations = apiStations,
                            currentPage = 0,
                            hasMore = apiStations.size >= 50,
                            error = if (apiStations.isEmpty()) "No stations found for this country" else null
                        )
                    }
                },
                onFailure = { throwable ->
                    _state.update {
                        it.copy(
                            isLoading = false,
                            error = "Failed to load stations — check your connection"
                        )
                    }
                }
            )
        }
    }

    private fun loadCountryStations(country: String, page: Int) {
        viewModelScope.launch {
            _state.update { it.copy(isLoadingMore = true) }

            val result = radioRepository.getCountryStations(country, page = page)

            result.fold(
                onSuccess = { apiStations ->
                    _state.update {
                        it.copy(
                            isLoadingMore = false,
                            selectedCountry = country,
                            apiStations = if (page == 0) apiStations else it.apiStations + apiStations,
                            currentPage = page,
                            hasMore = apiStations.size >= 50,
                            error = if (apiStations.isEmpty()) "No stations found for this country" else null
                        )
                    }
                },
                onFailure = {
                    _state.update {
                        // On failure currentPage is not advanced, so the next loadMoreStations
                        // asks for the same page again.
                        it.copy(isLoadingMore = false)
                    }
                }
            )
        }
    }

    private fun loadFavourites() {
        viewModelScope.launch { ObserveFavouritesAction(this@RadioViewModel)() }
    }

    fun playStation(station: RadioStationDto) {
        // Tapping the station that is already playing does nothing; the same station while paused
        // is loaded and started again.
        if (_state.value.currentStation?.id == station.id && _state.value.isPlaying) return

        viewModelScope.launch {
            // Resolve stream URL before playing
            val streamUrl = station.streamUrl.ifEmpty {
                radioRepository.getStreamUrl(station.id).getOrNull() ?: return@launch
            }
            // Stored before playback starts so startRecording has a URL as soon as isPlaying turns
            // true.
            currentStreamUrl = streamUrl

            _state.update { it.copy(currentStation = station) }

            // Until the controller connects this block is skipped, but currentStation is still
            // set.
            mediaController?.apply {
                val mediaItem = MediaItem.Builder()
                    .setUri(streamUrl)
                    .setMediaMetadata(
                        MediaMetadata.Builder()
                            .setTitle(station.title)
                            .setArtist(station.country)
                            .setArtworkUri(station.logoUrl?.let { Uri.parse(it) })
                            .build()
                    )
                    .build()

                // setMediaItem, prepare, play in this order: the item replaces whatever was loaded
                // and is buffered before playback starts.
                setMediaItem(mediaItem)
                prepare()
                play()
            }
        }
    }

    fun selectCountry(countryName: String) {
        // The list is emptied and hasMore reset at once, so the old country's stations are not
        // shown while page 0 loads.
        _state.update {
            it.copy(
                selectedCountry = countryName,
                apiStations = emptyList(),
                currentPage = 0,
                hasMore = true
            )
        }
        loadCountryStations(countryName, 0)
    }

    fun loadCountries() {
        viewModelScope.launch { LoadCountriesAction(this@RadioViewModel)() }
    }

    fun loadMoreStations() {
        val currentState = _state.value
        // Stops a second load while one runs and stops loading past the last page; with
        // currentPage 2 the next request is page 3.
        if (currentState.isLoadingMore || !currentState.hasMore) return

        val nextPage = currentState.currentPage + 1
        loadCountryStations(currentState.selectedCountry, nextPage)
    }

    fun toggleFavourite(station: RadioStationDto) {
        viewModelScope.launch {
            // The isFavourite flag on the station passed in decides the direction; no state is
            // changed here.
            if (station.isFavourite) {
                radioRepository.removeFromFavourites(station.id)
            } else {
                radioRepository.saveToFavourites(station)
            }
        }
    }

    fun togglePlayPause() {
        // Does nothing until the controller has connected.
        val controller = mediaController ?: return
        if (controller.isPlaying) {
            controller.pause()
        } else {
            controller.play()
        }
    }

    fun stopPlayback() {
        mediaController?.run {
            stop()
            // Clearing the items leaves the player idle with no media item to play.
            clearMediaItems()
        }
        // Auto-stop recording when playback stops
        stopRecordingOnPlaybackStop()
        // The state is cleared here rather than left to the listener, so the screen updates even
        // when no controller is connected.
        _state.update { it.copy(isPlaying = false, isBuffering = false, isFullPlayerVisible = false) }
    }

    fun closeMiniPlayer() {
        // stopPlayback runs first, and the current station is cleared afterwards.
        stopPlayback()
        _state.update { it.copy(currentStation = null) }
    }

    fun showFullPlayer() {
        _state.update { it.copy(isFullPlayerVisible = true) }
    }

    fun hideFullPlayer() {
        _state.update { it.copy(isFullPlayerVisible = false) }
    }

    // Search
    fun onSearchQueryChanged(query: String) {
        _state.update { it.copy(searchQuery = query) }

        // Any search still running is cancelled, so its results cannot overwrite those of a newer
        // query.
        searchJob?.cancel()

        // Queries shorter than two characters clear the results without a request: "a" clears,
        // "ab" searches.
        if (query.length < 2) {
            _state.update {
                it.copy(isSearching = false, searchResults = emptyList())
            }
            return
        }

        searchJob = viewModelScope.launch {
            _state.update { it.copy(searchQuery = query, isSearching = true) }
            radioRepository.searchStations(query, limit = 40).fold(
                onSuccess = { results ->
                    _state.update { it.copy(isSearching = false, searchResults = results) }
                    // A search with results joins the history, on the device and at the backend (the next search doesn't stop it).
                    if (results.isNotEmpty()) viewModelScope.launch {
                        localSearchHistory.add(LocalSearchHistoryStore.CATEGORY_RADIO, query)
                        searchHistoryRepository.track(SearchHistoryRepository.CATEGORY_RADIO, query, results.size)
                    }
                },
                onFailure = {
                    _state.update { it.copy(isSearching = false, searchResults = emptyList()) }
                }
            )
        }
    }

    fun clearSearch() {
        // The cancel comes first so a late search result cannot refill the list after it is
        // cleared.
        searchJob?.cancel()
        _state.update {
            it.copy(isSearching = false, searchQuery = "", searchResults = emptyList())
        }
    }

    fun setDontShowRecordingWarning(suppress: Boolean) {
        viewModelScope.launch {
            // Stored first, then copied into the state straight away instead of waiting for the
            // preference collector.
            playerPreferences.setDontShowRecordingWarning(context, suppress)
            _state.update { it.copy(dontShowRecordingWarning = suppress) }
        }
    }

    fun removeSearchHistory(query: String) {
        viewModelScope.launch {
            // The local entry is removed first, then the remote one; the local removal does not
            // wait for the remote call.
            localSearchHistory.remove(LocalSearchHistoryStore.CATEGORY_RADIO, query)
            searchHistoryRepository.removeRemote(
                LocalSearchHistoryStore.CATEGORY_RADIO,
                query
            )
        }
    }

    fun clearSearchHistory() {
        viewModelScope.launch {
            // The local history is cleared through the action before the remote clear request is
            // sent.
            ClearSearchHistoryAction(this@RadioViewModel)()
            searchHistoryRepository.clearRemote(LocalSearchHistoryStore.CATEGORY_RADIO)
        }
    }

    // ── Recording ────────────────────────────────────────────────────────────

    /**
     * Return the effective recordings directory for the UI.
     * Falls back to the public Music/Konde TV Recordings directory.
     */
    fun getSaveDirectory(): String {
        // A folder reported by the bound recorder takes precedence; without a bound recorder the
        // default path is returned.
        val custom = recorderService?.getSaveDirectory()
        if (custom != null) return custom
        val defaultDir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
            "Konde TV Recordings"
        )
        return defaultDir.absolutePath
    }

    fun renameAndSaveRecording(currentPath: String, newName: String) {
        viewModelScope.launch {
            val recorder = recorderService
            if (recorder != null) {
                // A null result from the rename means the file stays at its old path and is saved
                // there instead.
                val newPath = recorder.renameRecording(currentPath, newName)
                if (newPath != null) {
                    recorder.saveRecording(newPath)
                    // Both path fields get the new path, and the early return skips the save at
                    // the original path.
                    _state.update { it.copy(lastSavedRecordingPath = newPath, savedRecordingPath = newPath) }
                    return@launch
                }
            }
            // Fallback: just notify saved at original path
            recorder?.saveRecording(currentPath)
            // Without a bound recorder nothing is saved, but the state still reports the original
            // path as saved.
            _state.update { it.copy(lastSavedRecordingPath = currentPath, savedRecordingPath = currentPath) }
        }
    }

    /**
     * Discard a temporary recording — delete the file and clear state.
     */
    fun discardRecording(path: String) {
        // Both recording paths are cleared even when no recorder is bound.
        recorderService?.discardRecording(path)
        _state.update { it.copy(savedRecordingPath = null, lastSavedRecordingPath = null) }
    }

    /**
     * Clear saved recording path.
     */
    fun clearSavedRecordingPath() {
        // lastSavedRecordingPath is left as it is; clearLastSavedPath clears that one together
        // with the name.
        _state.update { it.copy(savedRecordingPath = null) }
    }

    fun clearLastSavedPath() {
        _state.update { it.copy(lastSavedRecordingPath = null, lastSavedRecordingName = null) }
    }

    fun startRecording() {
        Log.d("RadioVM", "═══════════════════════════════════════════════════")
        Log.d("RadioVM", "startRecording() called")
        Log.d("RadioVM", "isPlaying: ${_state.value.isPlaying}")
        Log.d("RadioVM", "isRecording: ${_state.value.isRecording}")
        Log.d("RadioVM", "currentStreamUrl: $currentStreamUrl")
        val station = _state.value.currentStation
        Log.d("RadioVM", "currentStation: ${station?.title}")
        Log.d("RadioVM", "recorderBound: $recorderBound")

        // A recording needs live playback and a known stream URL; missing either returns with only
        // a log line.
        if (!_state.value.isPlaying) {
            Log.w("RadioVM", "Cannot start recording - radio is not playing")
            return
        }
        val streamUrl = currentStreamUrl
        if (streamUrl == null) {
            Log.w("RadioVM", "Cannot start recording - no stream URL available")
            return
        }

        // A station without a title records under the name "Radio".
        val stationName = _state.value.currentStation?.title ?: "Radio"

        Log.d("RadioVM", "Starting foreground service and binding...")

        // Start the service (if not already running) so it becomes a foreground service
        val serviceIntent = Intent(context, RadioRecorderService::class.java)
        // The service is started in the foreground before binding, so it keeps running after this
        // ViewModel unbinds.
        ContextCompat.startForegroundService(context, serviceIntent)

        // If already bound to a running service, call startRecording now
        if (recorderBound && recorderService != null) {
            Log.d("RadioVM", "Already bound, calling startRecording() directly")
            recorderService?.startRecording(stationName, streamUrl)
        } else {
            // Not yet bound — set pending and bind; the recorder will start in onServiceConnected
            pendingRecordingStation = Pair(stationName, streamUrl)
            // The start request is stored before the bind call so onServiceConnected finds it when
            // the connection completes.
            context.bindService(serviceIntent, recorderConnection, Context.BIND_AUTO_CREATE)
        }
        Log.d("RadioVM", "Service start/bind initiated")
        Log.d("RadioVM", "═══════════════════════════════════════════════════")
    }

    fun stopRecording() {
        // The service returns the saved file's path, or null when there is none, and only a
        // non-null path is stored for the screen.
        val savedPath = recorderService?.stopRecording()
        if (savedPath != null) {
            _state.update { it.copy(isRecording = false, savedRecordingPath = savedPath) }
        } else {
            _state.update { it.copy(isRecording = false) }
        }
        // Unbind the recorder service connection
        if (recorderBound) {
            try { context.unbindService(recorderConnection) } catch (_: Exception) {}
            // Since the flag is cleared, the next startRecording binds again and starts through
            // the pending pair.
            recorderBound = false
        }
    }

    /**
     * Called when the session ends (stopPlayback or closeMiniPlayer).
     * Stops recording if recordingStopsOnClose is set.
     */
    private fun stopRecordingOnPlaybackStop() {
        // Called from stopPlayback; recording stops only when the stop-on-close setting is on.
        if (_state.value.recordingStopsOnClose) {
            stopRecording()
        }
    }

    override fun onCleared() {
        super.onCleared()
        // The listener is removed before the controller is released, so no callback reaches this
        // cleared ViewModel.
        mediaController?.removeListener(playerListener)
        controllerFuture?.let {
            // Releasing the future also releases the controller once it has been built.
            MediaController.releaseFuture(it)
        }
        // The collector of recorder state ends with viewModelScope; only the binding has to be
        // dropped here.
        if (recorderBound) {
            try { context.unbindService(recorderConnection) } catch (_: Exception) {}
        }
    }
}
