package com.albelia.app.presentation.music

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MergingMediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.session.MediaController
import com.albelia.app.data.dto.DownloadOption
import com.albelia.app.data.dto.MusicData
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.dispatch.MusicUiState

@HiltViewModel
class MusicPlayerViewModel @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val musicRepository: MusicRepository,
    private val playlistRepository: PlaylistRepository,
    private val downloadRepository: DownloadRepository,
    private val favoritesRepository: FavoritesRepository,
    private val authRepository: AuthenticationRepository,
    private val lyricsRepository: LyricsRepository,
    private val translationRepository: TranslationRepository,
    private val viewDatabase: ViewDatabase,
    private val videoDetailRepository: VideoDetailRepository,
    private val videoStreamResolver: VideoStreamResolver
) : ViewModel() {

    companion object {
        private const val TAG = "MusicVM"
    }

    private val _uiState = MutableStateFlow(MusicUiState())
    val uiState: StateFlow<MusicUiState> = _uiState.asStateFlow()

    /**
     * lateinit: it must be assigned before initVideoPlayer runs, otherwise
     * UninitializedPropertyAccessException is thrown.
     */
    private lateinit var videoDataSourceFactory: DefaultHttpDataSource.Factory

    /**
     * Owned by this ViewModel; initVideoPlayer replaces and releases it, and getSharedExoPlayer
     * hands out the current instance without transferring ownership.
     */
    private var _sharedExoPlayer: ExoPlayer? = null

    private var mediaController: MediaController? = null

    fun checkMusicAuthStatus(onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            // Only Success and Error call onResult; on Error the stored auth flag is left
            // unchanged.
            when (val result = authRepository.getAuthState()) {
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
        // Returns false when nothing is selected so the caller can handle the back press itself;
        // true means the press was consumed.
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
            musicRepository.clearSearchHistory()
            _uiState.update { it.copy(searchHistory = emptyList()) }
        }
    }

    fun clearStreamError() {
        _uiState.update { it.copy(streamError = null) }
    }

    // MARK: - Download
    fun confirmDownload(song: MusicData, option: DownloadOption) {
        // Songs without a videoId are silently ignored.
        val videoId = song.videoId ?: return

        // Check if app has notification permission to show download notifications
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The permission is only checked and logged; the download starts whether or not it is
            // granted.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // Permission not granted; download will proceed but notification may not be visible
                Log.w(TAG, "Notification permission not granted - download notifications may not be visible")
            }
        }

        viewModelScope.launch {
            when (option) {
                DownloadOption.AUDIO -> {
                    downloadRepository.downloadMusic(videoId)
                }
                DownloadOption.VIDEO -> {
                    downloadRepository.downloadVideo(videoId)
                }
            }
        }
    }

    fun createPlaylist(name: String, onResult: (Long) -> Unit) {
        viewModelScope.launch {
            val id = playlistRepository.createPlaylist(name)
            onResult(id)
        }
    }

    fun createPlaylistWithSong(name: String, song: MusicData, onResult: (Long) -> Unit) {
        viewModelScope.launch {
            val id = playlistRepository.createPlaylist(name)
            val imageUrl = song.imageUrl()
            // Null fields are stored as empty strings, so a song without a videoId is still added
            // with an empty id.
            playlistRepository.addToPlaylist(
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
        // No-op when no controller is connected. Cycles OFF -> ALL -> ONE -> OFF; any other value
        // resets to OFF. The controller is set first, then the UI state mirrors it.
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
        // A missing videoId reports false at once, without launching a coroutine.
        val videoId = song.videoId ?: return onResult(false)
        viewModelScope.launch {
            val deleted = downloadRepository.deleteLocalMedia(videoId)
            onResult(deleted)
        }
    }

    fun deletePlaylist(playlistId: Long, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            val deleted = playlistRepository.deletePlaylist(playlistId)
            onResult(deleted)
        }
    }

    fun dismissAddToPlaylist() {
        _uiState.update { it.copy(showAddToPlaylistSheet = false, addToPlaylistSong = null) }
    }

    /**
     * The context parameter is not used; this only opens the download dialog.
     */
    fun downloadSong(song: MusicData, context: Context) {
        showDownloadDialog(song)
    }

    fun downloadWithOption(song: MusicData, option: DownloadOption) {
        val videoId = song.videoId ?: return
        viewModelScope.launch {
            when (option) {
                DownloadOption.AUDIO -> {
                    downloadRepository.downloadMusic(videoId)
                }
                DownloadOption.VIDEO -> {
                    downloadRepository.downloadVideo(videoId)
                }
            }
        }
    }

    fun fetchTranslatedLyrics(targetLang: String) {
        val state = _uiState.value
        val videoId = state.currentVideoId ?: return
        // Uses the current video from state; does nothing if no video is current.
        fetchLyricsForCurrent(videoId, targetLang)
    }

    fun getLivePosition(): Long {
        // Prefers the controller's live position, clamped so a negative value is reported as 0;
        // without a controller it falls back to the last position stored in state.
        return mediaController?.currentPosition?.coerceAtLeast(0) ?: _uiState.value.currentPosition
    }

    fun getSharedExoPlayer(): ExoPlayer? = _sharedExoPlayer

    fun hideDownloadDialog() {
        _uiState.update { it.copy(selectedSong = null, showDownloadDialog = false, downloadDialogSong = null) }
    }

    fun hideSongDetailsDialog() {
        _uiState.update { it.copy(selectedSong = null, showSongDetailsDialog = false, videoDetails = null) }
    }

    /**
     * Releases any previous shared player before building a new one, so each call leaves exactly
     * one live ExoPlayer. Callers holding the old instance from getSharedExoPlayer() end up with a
     * released player and must fetch it again.
     */
    fun initVideoPlayer(videoUrl: String, audioUrl: String?) {
        // Release existing player if any
        _sharedExoPlayer?.release()

        // Force the lowest bitrate tracks
        val trackSelector = DefaultTrackSelector(context, AdaptiveTrackSelection.Factory()).apply {
            // setForceLowestBitrate makes the selector pick the smallest-bitrate track of each
            // type regardless of bandwidth, so the adaptive factory never steps quality up.
            setParameters(buildUponParameters()
                .setForceLowestBitrate(true)
                .build()
            )
        }

        _sharedExoPlayer = ExoPlayer.Builder(context).setTrackSelector(trackSelector).build().apply {
            playWhenReady = true
            repeatMode = Player.REPEAT_MODE_OFF
        }

        // Create media source
        val videoSource = ProgressiveMediaSource.Factory(videoDataSourceFactory)
            .createMediaSource(MediaItem.fromUri(videoUrl))

        // When a separate audio URL is given, the video and audio progressive streams are merged
        // so they play as one timeline; both reuse videoDataSourceFactory, which must be
        // initialised before this call or the lateinit access throws.
        val mediaSource = if (audioUrl != null) {
            val audioSource = ProgressiveMediaSource.Factory(videoDataSourceFactory)
                .createMediaSource(MediaItem.fromUri(audioUrl))
            MergingMediaSource(videoSource, audioSource)
        } else {
            videoSource
        }

        // prepare() must follow setMediaSource; with playWhenReady already true, playback starts
        // as soon as the merged source is ready.
        _sharedExoPlayer?.setMediaSource(mediaSource)
        _sharedExoPlayer?.prepare()

        // Mark the video as silent
        _uiState.update { it.copy(videoIsSilent = true) }
    }

    fun loadAlbum(browseId: String) {
        _uiState.update { it.copy(isAlbumLoading = true, selectedAlbum = null) }
        viewModelScope.launch {
            // Auth is initialised only when ensureClientInit returns true, so every browse loader
            // runs this check before its request.
            if (musicRepository.ensureClientInit()) musicRepository.initAuth()
            // Only success is handled: on failure isAlbumLoading stays true and no error is shown.
            musicRepository.browseAlbum(browseId).onSuccess { album ->
                _uiState.update {
                    it.copy(
                        selectedAlbum = album,
                        selectedArtist = null,
                        showAlbumOverlay = true,
                        artistData = null
                    )
                }
            }
        }
    }

    /**
     * Skips the network call only when the same browseId is loaded and artistData is non-null, so
     * a failed load, which leaves a placeholder, still counts as loaded for that id only if
     * loadedArtistBrowseId matched earlier.
     */
    fun loadArtist(browseId: String) {
        // Avoid reloading if the same artist is already loaded
        val currentArtistId = _uiState.value.loadedArtistBrowseId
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
            if (musicRepository.ensureClientInit()) musicRepository.initAuth()
            musicRepository.browseArtist(browseId).onSuccess { artist ->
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
                // On failure the overlay still opens, with a placeholder ArtistData carrying only
                // browseId; loadedArtistBrowseId is not updated, so a retry with the same id
                // reloads.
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
        // Songs are cleared and the loading flag set before the request, so the old category never
        // shows under the new title.
        _uiState.update {
            it.copy(
                browseCategorySongs = emptyList(),
                browseCategoryTitle = title,
                isBrowseCategoryLoading = true
            )
        }
        viewModelScope.launch {
            if (musicRepository.ensureClientInit()) musicRepository.initAuth()
            musicRepository.browseArtistSubPage(channelId, params).onSuccess { songs ->
                _uiState.update { it.copy(browseCategorySongs = songs, isBrowseCategoryLoading = false) }
            }.onFailure { e ->
                _uiState.update { it.copy(errorMessage = "Failed to load $title: ${e.message}", isBrowseCategoryLoading = false) }
            }
        }
    }

    fun loadBrowseCategory(browseId: String, title: String) {
        _uiState.update { it.copy(browseCategorySongs = emptyList(), browseCategoryTitle = title, isBrowseCategoryLoading = true) }
        viewModelScope.launch {
            if (musicRepository.ensureClientInit()) musicRepository.initAuth()
            musicRepository.browseCategory(browseId).onSuccess { songs ->
                _uiState.update { it.copy(browseCategorySongs = songs, isBrowseCategoryLoading = false) }
            }.onFailure { e ->
                _uiState.update { it.copy(errorMessage = "Failed to load $title: ${e.message}", isBrowseCategoryLoading = false) }
            }
        }
    }

    fun loadBrowsePlaylist(playlistId: String, title: String) {
        _uiState.update {
            it.copy(
                browseCategorySongs = emptyList(),
                browseCategoryTitle = title,
                isBrowseCategoryLoading = true,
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
            if (musicRepository.ensureClientInit()) musicRepository.initAuth()
            // Playlists load through browseCategory with the playlist id; the playlist detail
            // fields cleared above are not filled here.
            musicRepository.browseCategory(playlistId).onSuccess { songs ->
                _uiState.update { it.copy(browseCategorySongs = songs, isBrowseCategoryLoading = false) }
            }.onFailure { e ->
                _uiState.update { it.copy(errorMessage = "Failed to load $title: ${e.message}", isBrowseCategoryLoading = false) }
            }
        }
    }

    /**
     * The cache hit requires both a matching id and non-empty sections, so an empty result is
     * always refetched.
     */
    fun loadGenrePlaylists(browseId: String, title: String) {
        // Cache hit: if we already have playlists for this exact browseId, skip the API call
        val currentState = _uiState.value
        if (currentState.loadedGenreBrowseId == browseId && currentState.genreSections.isNotEmpty()) {
            Log.d(TAG, "loadGenrePlaylists: cache hit for '$browseId', skipping API call")
            return
        }

        // loadedGenreBrowseId is cleared up front so a failed load cannot later be taken as a
        // cache hit.
        _uiState.update { it.copy(genreSections = emptyList(), genreTitle = title, isGenreLoading = true, loadedGenreBrowseId = null) }
        viewModelScope.launch {
            if (musicRepository.ensureClientInit()) musicRepository.initAuth()
            // Try generic browse first
            musicRepository.browseGenrePlaylists(browseId).onSuccess { sections ->
                if (sections.isNotEmpty()) {
                    _uiState.update { it.copy(genreSections = sections, isGenreLoading = false, loadedGenreBrowseId = browseId) }
                } else {
                    // Fallback to genre-specific loader
                    musicRepository.browseGenre(browseId, title).onSuccess { fallbackSections ->
                        _uiState.update { it.copy(genreSections = fallbackSections, isGenreLoading = false, loadedGenreBrowseId = browseId) }
                    }.onFailure { e ->
                        _uiState.update { it.copy(errorMessage = "Failed to load $title: ${e.message}", isGenreLoading = false) }
                    }
                }
            }.onFailure { e ->
                // If generic browse fails, try genre-specific loader
                musicRepository.browseGenre(browseId, title).onSuccess { fallbackSections ->
                    _uiState.update { it.copy(genreSections = fallbackSections, isGenreLoading = false, loadedGenreBrowseId = browseId) }
                }.onFailure { inner ->
                    _uiState.update { it.copy(errorMessage = "Failed to load $title: ${inner.message}", isGenreLoading = false) }
                }
            }
        }
    }

    fun loadHistory(onResult: (List<KondeSong>) -> Unit) {
        viewModelScope.launch {
            // A failed fetch is reported as an empty list, so callers cannot tell failure from no
            // history.
            val result = musicRepository.fetchHistory().getOrNull() ?: emptyList()
            onResult(result)
        }
    }

    fun loadHistoryData() {
        _uiState.update { it.copy(isHistoryLoading = true) }
        viewModelScope.launch {
            val tracks = downloadRepository.getPlayedHistory()
            // historyQueue maps each played track to MusicData index for index, so positions in
            // historyTracks and historyQueue line up; the whole artists string becomes a single
            // Artist.
            _uiState.update { st ->
                st.copy(
                    isHistoryLoading = false,
                    historyTracks = tracks,
                    historyQueue = tracks.map { t ->
                        MusicData(
                            title = t.title,
                            videoId = t.videoId,
                            thumbnails = t.imageUrl?.let { listOf(Thumbnail(it)) } ?: emptyList(),
                            artists = listOf(Artist(t.artists))
                        )
                    },
                    historyStartIndex = 0
                )
            }
        }
    }

    fun loadHomeData() {
        // Guards against overlapping loads, but this method never sets isHomeLoading itself, so
        // the guard depends on it being set elsewhere.
        if (_uiState.value.isHomeLoading) return
        viewModelScope.launch {
            musicRepository.getHome().onSuccess { home ->
                _uiState.update { it.copy(homeData = home) }
                // Similar songs are seeded from the first quick pick; a null, empty or blank id
                // skips that request while home data is still shown.
                val firstVideoId = home.quickPicks?.firstOrNull()?.videoId
                if (!firstVideoId.isNullOrBlank()) {
                    musicRepository.getNextTracks(firstVideoId).onSuccess { result ->
                        _uiState.update {
                            it.copy(
                                similarSongs = result.songs,
                                similarSourceLabel = home.quickPicks?.firstOrNull()?.title
                            )
                        }
                    }
                }
            }
            // Explore data is fetched after home and regardless of whether getHome succeeded.
            musicRepository.getExploreData().onSuccess { explore ->
                _uiState.update { it.copy(exploreData = explore) }
            }
        }
    }

    fun loadLibraryAlbums(onResult: (List<KondeSong>) -> Unit) {
        viewModelScope.launch {
            // Error yields an empty list; any other result state (e.g. loading) never calls
            // onResult.
            when (val result = musicRepository.fetchLibraryAlbums()) {
                is NetworkResult.Success -> onResult(result.data)
                is NetworkResult.Error -> onResult(emptyList())
                else -> {}
            }
        }
    }

}
