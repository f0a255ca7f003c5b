package com.albelia.app.presentation.music

import videostate.VideoOverlayState
import app.cache.LocalPlaylistSong
import app.dispatch.MusicUiState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaController
import android.content.Context
import android.content.Intent
import android.util.Log
import com.albelia.app.data.dto.MusicData
import com.albelia.app.data.local.db.LocalSongRepository
import com.albelia.app.player.AudioEngine
import com.albelia.app.service.MusicPlayerService
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlin.math.pow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class MusicPlayerViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val audioEngine: AudioEngine,
) : ViewModel() {

    private val _uiState = MutableStateFlow(MusicUiState())
    private var _sharedExoPlayer: ExoPlayer? = null

    var mediaController: MediaController? = null

    fun rateSong(videoId: String, rating: String) {
        // Any rating other than "LIKE" counts as not liked, and for the remote call it is sent as
        // a dislike.
        val likeStatus = rating == "LIKE"
        
        // Find the song object for the database update
        val state = _uiState.value
        // Lookup order sets which copy is used when a videoId appears in several lists. The
        // current song wins, then queue, search results, quick picks, local songs and downloads.
        // With no match, the database favorite update is skipped.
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

        // 2. Notify the playback service
        val intent = Intent(context, MusicPlayerService::class.java).apply {
            putExtra("extra_video_id", videoId)
            putExtra("extra_is_favorite", likeStatus)
        }
        // The service is told the new favorite state even when the song is unknown to every local
        // list.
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
                // The endpoint is chosen from the boolean, so any non-LIKE rating, including a
                // neutral one, posts to the dislike endpoint.
                val endpoint = if (likeStatus) "like/like" else "like/dislike"
            val postData = """
                {
                    "target": {"videoId": "$videoId"}
                }
            """.trimIndent()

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
        val moodToRefresh = _uiState.value.selectedChip
        _uiState.update { cur -> cur.copy(isHomeDataLoaded = false) }
        loadHomeData()
        // The chip is captured before loadHomeData runs, so the mood shown before the refresh is
        // the one reloaded afterwards.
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
                val subscribedArtists = withContext(Dispatchers.IO) { subDao.getAll() }
                _uiState.update { it.copy(subscribedArtists = subscribedArtists) }
                Log.d("MusicVM", "refreshLibraryContent: Loaded ${subscribedArtists.size} subscriptions")

                // Refresh recent videos
                val playHistoryDao = LocalSongRepository.playHistoryDao()
                val recentPlayed = withContext(Dispatchers.IO) {
                    playHistoryDao.getRecentPlays(MusicPlayerConstants.RECENT_LIMIT)
                }
                // The download index is read once and reused for every history entry, so each item
                // gets its hasDownload flag from one lookup source.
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
                            // Local and remote songs both map to the song type. Every other
                            // history type is shown as a video.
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
                        // Downloads flagged as removed are dropped. The title is the request's
                        // data bytes decoded as text, with a fixed fallback when they are absent.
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
                        // Only non-system playlists with a count of zero or less are touched. A
                        // count of 0 becomes 1, and a negative count becomes count + 1, so -3
                        // becomes -2. The value is never raised above MAX_PLAYLIST_SIZE.
                        val updatedPlaylist = p.copy(songCount = (p.songCount + 1).coerceAtMost(MusicPlayerConstants.MAX_PLAYLIST_SIZE))
                        localPlaylistDao.update(updatedPlaylist)
                        Log.d("MusicVM", "Auto-fixed legacy playlist '${p.name}': songCount was 0, now ${updatedPlaylist.songCount}")
                    }
                }

                // Deduplicate cachedSongs for the Library UI (show only unique tracks)
                val uniqueLibrarySongs = cachedSongs.distinctBy { it.videoId }

                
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
                
                localSongs = uniqueLibrarySongs
                // The downloadedSongs slot is filled from recent play history, deduplicated by
                // videoId.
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
                    loadPlayHistory()
                    loadSearchHistory()
                }
                
                Log.d("MusicVM", "✓ Local songs refresh complete - ${uniqueLibrarySongs.size} unique songs in state")
                
                // Sync library playlists after refresh
                viewModelScope.launch {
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
                // A null result means the playlist does not exist. Nothing is inserted and the
                // caller gets false.
                if (p == null) {
                    onResult(false)
                    return@launch
                }

                val playlistSongDao = LocalSongRepository.localPlaylistSongDao()
                
                withContext(Dispatchers.IO) {
                    playlistSongDao.insertWithoutGapUpdate(song)
                }
                
                // If this is the favorites playlist, sync the favorite status in LocalSongDao
                if (p.playlistId == "favorites" || p.name.equals("Liked Music", ignoreCase = true) || p.name.equals("My Favorites", ignoreCase = true)) {
                    LocalSongRepository.localSongDao().updateFavorite(song.videoId, true)
                    if (p.playlistId == "favorites") updateFavoriteStatus(song.videoId, true)
                }

                var updatedState = _uiState.value
                
                // Update playlists list
                updatedState = updatedState.copy(
                    playlists = updatedState.playlists.map { playlist ->
                        if (playlist.id == song.playlistId) playlist.copy(songCount = p.songCount) else playlist
                    }
                )

                // Increment currentSong gap if it matches this song
                if (updatedState.currentSong?.videoId == song.videoId) {
                    // The !! is safe here because the enclosing check proved currentSong is
                    // non-null and matches this song.
                    updatedState = updatedState.copy(currentSong = updatedState.currentSong?.copy(gap = updatedState.currentSong!!.gap + 1))
                }

                // Update Playlist Detail view if active
                if (updatedState.viewingPlaylist?.id == song.playlistId) {
                    val updatedPlaylistSongs = updatedState.playlistSongs.map { s ->
                        if (s.videoId == song.videoId) s.copy(isLiked = true) else s
                    }.toMutableList()
                    
                    val idx = updatedPlaylistSongs.indexOfFirst { it.videoId == song.videoId }
                    if (idx != -1) {
                        val restoredSong = updatedPlaylistSongs[idx].copy(isLiked = true, gap = 0, removedAt = null)
                        updatedPlaylistSongs[idx] = restoredSong
                        
                        var insertIdx = 0
                        // Finds the first entry that is neither gapped nor soft-removed. The
                        // restored song (gap 0, removedAt null) is moved there, so it sits at the
                        // head of the active block. Example: gaps [2, 1, 0, 0] with the song at
                        // index 3 give insertIdx 2, and the song moves from index 3 to index 2.
                        while (insertIdx < updatedPlaylistSongs.size && (updatedPlaylistSongs[insertIdx].gap > 0 || updatedPlaylistSongs[insertIdx].removedAt != null)) {
                            insertIdx++
                        }
                        
                        // removeAt(idx) runs before add(insertIdx). insertIdx is always <= idx,
                        // because the scan stops at the restored entry at the latest. So removing
                        // first never shifts the target position.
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
                // The whole state is built locally and written once, so collectors never see a
                // half-updated mix of lists. Any concurrent update made between the read and this
                // write is overwritten.
                _uiState.value = updatedState
                
                // A child of the outer launch: reloading playlists does not delay onResult.
                launch {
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
        // The player is released before the reference is cleared, so a later video request has to
        // create a new player.
        _sharedExoPlayer?.release()
        _sharedExoPlayer = null
        _uiState.update { current ->
            current.copy(videoOverlayState = VideoOverlayState.NONE, isVideoMode = false)
        }
    }
    
    fun removeFromQueue(index: Int) {
        val currentQueue = _uiState.value.queue.toMutableList()
        // Indices outside the queue are ignored. The same index is removed from the controller so
        // the two queues stay aligned.
        if (index >= 0 && index < currentQueue.size) {
            currentQueue.removeAt(index)
            _uiState.update { it.copy(queue = currentQueue) }
            
            mediaController?.removeMediaItem(index)
            
            Log.d("MusicVM", "Removed from queue at index: $index")
            saveQueueState()
        }
    }
    
    fun removeSearchHistory(query: String) {
        viewModelScope.launch {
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
                // Sort order is: active rows first, then ascending gap, then ascending addedAt.
                // The newly soft-removed row therefore drops below every active row straight away,
                // before the database is read again.
                val updatedPlaylistSongs = nextState.playlistSongs.map { song ->
                    if (song.videoId == videoId) song.copy(removedAt = System.currentTimeMillis()) else song
                }.sortedWith(compareBy({ it.removedAt != null }, { it.gap }, { it.addedAt }))

                nextState = nextState.copy(playlistSongs = updatedPlaylistSongs)

                // Only removal from the favorites playlist clears the song's liked flag in the
                // database and in localSongs. The other lists are set unliked for any playlist.
                if (playlistId == FAVORITES_PLAYLIST_ID) {
                    LocalSongRepository.localSongDao().updateFavorite(videoId, false)
                    if (nextState.currentSong?.videoId == videoId) {
                        nextState = nextState.copy(isLiked = null)
                    }
                }
                
                // Stop song from current player if it's being played
                val controller = mediaController
                // If the removed song is playing, the controller queue is replaced with the
                // remaining active playlist songs, starting at the first one. With no controller,
                // state keeps the old queue and current song.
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
                                currentSong = nextSongToPlay
                            )
                        }
                    } else {
                        // No songs left
                        controller?.clearMediaItems()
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
        // Songs without an id cannot be renamed, so the call fails immediately.
        val videoId = song.videoId ?: return onResult(false)
        viewModelScope.launch {
            try {
                // Update Database
                val songDao = LocalSongRepository.localSongDao()
                songDao.updateTitle(videoId, newTitle)
                
                // Refresh current song if it's this one
                if (_uiState.value.currentSong?.videoId == videoId) {
                    // Only the current song is patched in memory. Other lists pick up the new
                    // title when playlists are reloaded.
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
                val playlist = localPlaylistDao.getById(playlistId)
                if (playlist == null) {
                    onResult(false)
                    return@launch
                }
                
                // updatedAt is stamped locally. The same object is written to the database and the
                // UI, so the two match.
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
        // Blank queries clear the results without calling the network.
        if (query.isBlank()) {
             _uiState.update { it.copy(searchResults = emptyList()) }
             return
        }
        viewModelScope.launch {
            RemoteDataSource.getInstance().search(
                query = query,
                filter = SearchFilter.fromString(filter).value,
                context = context,
                onSuccess = { result ->
                     _uiState.update { current ->
                         val downloadIndex = DownloadUtil.getInstance(context).getDownloadManager().downloadIndex
                         // Results are deduplicated by videoId. A liked flag stored in localSongs
                         // overrides the one from the server.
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
    
    fun seekTo(positionMs: Long) = mediaController?.seekTo(positionMs)
    
    fun seekToQueueIndex(index: Int) {
        val queue = _uiState.value.queue
        if (index >= 0 && index < queue.size) {
            val song = queue[index]
            // Plays the song through the normal path with queue context, so the existing queue is
            // reused rather than rebuilt.
            playSong(song, inQueueContext = true)
        }
    }
    
    fun selectChip(chip: String?) {
        // Tapping the already selected chip acts as a deselect, the same as passing null.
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
        // Out-of-range bands still go to the engine, but the UI bar list is left unchanged.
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
        // Converts the stored semitone value to a pitch factor, 2^(semitones/12), clamped to
        // 0.5..2.0. Example: +12 gives 2.0, -12 gives 0.5, and +7 gives about 1.498. The result is
        // re-sent so that changing tempo keeps the current pitch.
        val newPitch = 2.0.pow((pitch / 12.0f).toDouble()).toFloat().coerceIn(0.5f, 2.0f)
        audioEngine.setPlaybackParameters(tempo, newPitch)
        _uiState.update { it.copy(tempo = tempo) }
    }

    fun setPitch(semitones: Float) {
        // The same semitone-to-factor mapping as in setTempo. Outside -12..+12 semitones the
        // factor is clamped, so +19 still plays at 2.0 while the state stores 19.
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
}
