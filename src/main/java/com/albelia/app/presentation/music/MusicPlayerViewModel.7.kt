package com.albelia.app.presentation.music

import android.content.Context
import android.net.Uri
import android.os.CountDownTimer
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaController
import dispatch.FavoriteToggleReceiver
import app.dispatch.LoadPlaylistSongsAction
import dispatch.LoadStreamFormatsAction
import app.dispatch.MusicUiState
import dispatch.PlaySongAction
import dispatch.PromoteArtistAction
import dispatch.ResolveStreamAction
import overlay.VideoOverlayState
import com.albelia.app.data.dto.MusicData
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class MusicPlayerViewModel @Inject constructor(
    @ApplicationContext val context: Context,
) : ViewModel() {
    private val artistClickMap = mutableMapOf<String, Int>()

    val _uiState = MutableStateFlow(MusicUiState())

    var mediaController: MediaController? = null
    private var _sharedExoPlayer: ExoPlayer? = null

    private var streamJob: Job? = null
    var progressJob: Job? = null
    private var sleepTimer: CountDownTimer? = null

    var isCurrentSongAddedToRecent = false
    var isExplicitlyStopped = false
    private var wasAudioPlayingBeforeVideo = false

    private val favoriteToggleReceiver = FavoriteToggleReceiver(this)

    fun loadSuggestions(query: String) {
        // Queries shorter than two characters clear the suggestions instead of querying.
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
            LoadPlaylistSongsAction(this@MusicPlayerViewModel, playlistId)
        }
    }

    fun loadMoreBrowsePlaylist(playlistId: String) {
        // A null continuation means there are no further pages to fetch.
        if (_uiState.value.browsePlaylistContinuation == null) return
        // A page is already being loaded
        if (_uiState.value.isLoadingMoreBrowsePlaylist) return
        // The flag is set before launching so a second call made before the coroutine runs is
        // dropped by the check above.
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
        // Clearing currentVideoUrl first keeps a URL from the previous video from being used while
        // formats load.
        _uiState.update { it.copy(isLoadingFormats = true, currentVideoUrl = null) }
        viewModelScope.launch {
            val callback = LoadStreamFormatsAction(this@MusicPlayerViewModel)
            val result = ytMusicDataSource.getStreamUrl(videoId)
            callback.onResultReceived(result)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Timer and progress updates stop before the players are released so they do not touch
        // released players.
        sleepTimer?.cancel()
        progressJob?.cancel()
        mediaController?.release()
        _sharedExoPlayer?.release()
        _sharedExoPlayer = null
        // Unregistering throws if the receiver was never registered; that case is ignored.
        try {
            context.unregisterReceiver(favoriteToggleReceiver)
        } catch (e: Exception) {
            // Failures to unregister are ignored
        }
    }

    fun playQueue(songs: List<MusicData>, startIndex: Int = 0) {
        if (songs.isEmpty()) return
        // An out-of-range startIndex plays nothing.
        val startSong = songs.getOrNull(startIndex) ?: return
        val enrichedSong = enrichSongThumbnails(startSong)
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
        mediaController?.apply {
            stop()
            clearMediaItems()
            // startIndex indexes songs, but mediaItems drops songs without a videoId, so the two
            // lists only line up when every song has one.
            setMediaItems(mediaItems, startIndex, 0L)
            prepare()
            play()
            Log.d("MusicVM", "Queue set with ${songs.size} songs, starting at index $startIndex")
        }
        // inQueueContext = true keeps the queue just set and the media items already loaded; false
        // would replace both with this single song.
        playSong(enrichedSong, inQueueContext = true)
        saveQueueState()
    }

    fun playFromPlaylist(song: MusicData, queue: List<MusicData>) {
        val startIndex = queue.indexOfFirst { it.videoId == song.videoId }
        // A song not found in the queue starts playback from the first entry.
        playQueue(queue, startIndex.coerceAtLeast(0))
    }

    /**
     * Plays [song]. When [inQueueContext] is false, the queue is replaced by this song alone
     * and the media controller gets it as its only item.
     */
    fun playSong(song: MusicData, inQueueContext: Boolean = false) {
        val videoId = song.videoId ?: return
        Log.d("MusicVM", "Playing song: ${song.title} ($videoId), inQueueContext=$inQueueContext")
        isExplicitlyStopped = false
        // Cancelling the previous stream job keeps a slow resolution for an earlier song from
        // landing after this one starts.
        streamJob?.cancel()
        viewModelScope.launch {
            PlaySongAction(this@MusicPlayerViewModel, videoId).execute()
        }
        val isLocal = song.type == "local" || isLocalVideoId(videoId)
        // A video overlay owns the shared ExoPlayer; starting audio closes the overlay and
        // releases that player so two players never run at once.
        if (_uiState.value.videoOverlayState != VideoOverlayState.NONE) {
            _sharedExoPlayer?.release()
            _sharedExoPlayer = null
            _uiState.update {
                it.copy(videoOverlayState = VideoOverlayState.NONE, isVideoPlaying = false)
            }
        }
        // Previous song, if it differs from the one being started; read before uiState is overwritten
        val oldSong = _uiState.value.currentSong?.takeIf { it.videoId != videoId }
        val oldVideoId = oldSong?.videoId
        // Enrich song with higher quality thumbnails
        val enrichedSong = enrichSongThumbnails(song)
        val currentLikedSongs = _uiState.value.likedSongs
        val isFavorite = currentLikedSongs.any { it.videoId == videoId }
        _uiState.update {
            it.copy(
                currentSong = enrichedSong,
                currentVideoId = videoId,
                currentFormat = null,
                currentStreamUrl = null,
                isBuffering = true,
                isFavorite = if (isFavorite) "LIKE" else "INDIFFERENT",
                upcomingQueue = emptyList(),
                similarRecommendations = null,
                recommendedPlaylists = null,
            )
        }
        // Notify Service for MediaSession and Notification update
        context.startService(android.content.Intent(context, com.albelia.app.service.MusicPlayerService::class.java).apply {
            putExtra("extra_video_id", videoId)
            putExtra("extra_is_favorite", isFavorite)
        })

        // Duration of the song in seconds
        val durationSec = song.durationSeconds ?: parseDurationToSeconds(song.duration)

        // Add to recent if not local and > 120s
        if (!isLocal && durationSec >= 120) {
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
            // Recommendations load only when the primary artist has both an id and a name.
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
            song.artists.forEach { artist ->
                val artistKey = artist.id ?: artist.name
                artistClickMap[artistKey] = (artistClickMap[artistKey] ?: 0) + 1
                // Fires only on the exact third play, not on later ones, so each artist is added
                // to recents and promoted once per ViewModel lifetime.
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

        if (!inQueueContext) {
            _uiState.update {
                it.copy(queue = listOf(song))
            }
        }
        // Local files return here, before any media item is set on the controller and before the
        // stream is resolved.
        if (isLocal) {
            playLocalFile(videoId, song)
            return
        }
        // Outside a queue the controller gets this song as its only item; playQueue has already
        // loaded items when inQueueContext is true.
        if (!inQueueContext) {
            mediaController?.let { controller ->
                controller.clearMediaItems()
                controller.setMediaItem(MediaItem.Builder().setMediaId(videoId).build())
                controller.prepare()
            }
        }
        // Promote primary artist to suggested (online only)
        song.artists.firstOrNull()?.let { artist ->
            val artistId = artist.id
            // Online songs promote their primary artist on every play, separately from the
            // third-play count above.
            if (artistId != null && artistId.isNotBlank()) {
                val artistData = MusicData(
                    title = artist.name,
                    type = "artist",
                    artistId = artist.id,
                )
                promoteToSuggestedArtist(artistData)
            }
        }
        streamJob = viewModelScope.launch {
            ResolveStreamAction(this@MusicPlayerViewModel, videoId, song).execute(oldVideoId, oldSong)
        }
    }

    fun playNext(song: MusicData) {
        val currentList = _uiState.value.queue.toMutableList()
        val currentIndex = currentList.indexOfFirst { it.videoId == _uiState.value.currentVideoId }
        val insertAt = if (currentIndex >= 0) currentIndex + 1 else 0
        currentList.add(insertAt, song)
        _uiState.update { it.copy(queue = currentList) }
        val videoId = song.videoId
        if (videoId != null) {
            // Same index as insertAt: right after the current song, or at the head when the
            // current song is not in the queue. The controller list is assumed to mirror the
            // queue, so a song with a null videoId still shifts the queue but adds no media item.
            val mediaItemIndex = if (currentIndex >= 0) currentIndex + 1 else 0
            mediaController?.addMediaItem(mediaItemIndex, MediaItem.Builder().setMediaId(videoId).build())
        }
        Log.d("MusicVM", "Play next queued: ${song.title}")
        saveQueueState()
    }

    fun moveQueueItem(fromIndex: Int, toIndex: Int) {
        val currentList = _uiState.value.queue.toMutableList()
        // Invalid indices are ignored so the queue and controller are never moved out of step.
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
        // Remembered so audio can be resumed when the video closes; togglePlayPause pauses it
        // while the video plays.
        wasAudioPlayingBeforeVideo = _uiState.value.isPlaying
        if (_uiState.value.isPlaying) {
            togglePlayPause()
        }
        // Any earlier video player is released before being replaced, so only one ExoPlayer is
        // held at a time.
        _sharedExoPlayer?.release()
        // Create a fresh ExoPlayer for the local video instead of reusing mediaController
        val freshPlayer = ExoPlayer.Builder(context).build()
        freshPlayer.setMediaItem(MediaItem.fromUri(uri))
        freshPlayer.playWhenReady = true
        // Local video plays once; repeat is switched off regardless of the audio player's repeat
        // mode.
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

}
