package com.albelia.app.presentation.music

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.dispatch.MusicUiState
import com.google.gson.Gson
import com.albelia.app.data.dto.MusicData
import com.albelia.app.data.music.InnertubeMusicService
import com.albelia.app.domain.repository.MusicRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import ui.shimmer.LrcLine

@HiltViewModel
class MusicPlayerViewModel @Inject constructor(
    private val repository: MusicRepository,
    private val gson: Gson,
    private val innertubeMusicService: InnertubeMusicService
) : ViewModel() {

    private val TAG = "MusicVM"

    private val _uiState = MutableStateFlow(MusicUiState())

    fun enrichWithThumbnails(songs: List<MusicData>): List<MusicData> {
        return songs.map { enrichSongThumbnails(it) }
    }

    /**
     * Reads videoDetails.lengthSeconds from a song response, looking inside "info" when present.
     * Returns 0 when unavailable.
     */
    private fun extractLengthSecondsFromSongResponse(data: Any?): Int {
        if (data == null) return 0
        return try {
            // A value that is not already a Map is round-tripped through JSON so nested objects
            // become maps; a JSON null or a non-object throws and ends in 0.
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
            Log.w(TAG, "extractLengthSeconds failed", e)
            0
        }
    }

    suspend fun fetchDownloadedSongs() {
        repository.getDownloadedSongs().onSuccess { songs ->
            _uiState.update { it.copy(downloadedSongs = songs) }
        }
    }

    suspend fun fetchLibrarySongs() {
        Log.d(TAG, "Fetching library songs from repository...")
        // Only the first 25 library songs are requested.
        repository.getLibrarySongs(limit = 25).onSuccess { data ->
            val songs = mapToMusicDataList(data.data)
            Log.d(TAG, "Successfully fetched ${songs.size} library songs")
            _uiState.update { it.copy(librarySongs = songs) }
        }.onFailure { e ->
            Log.e(TAG, "Failed to fetch library songs", e)
            // Only library failures set errorMessage; a playlist failure is only logged.
            _uiState.update { it.copy(errorMessage = e.message) }
        }
    }

    suspend fun fetchLikedSongs() {
        // Liked songs are already held in the UI state; this only logs the cached count.
        Log.d(TAG, "Liked songs loaded from local cache (${_uiState.value.likedSongs.size} songs)")
    }


    private fun fetchLyricsForCurrent(videoId: String, targetLang: String? = null) {
        // Local ids skip the lookup and the current lyrics are left as they are.
        if (isLocalVideoId(videoId)) return
        viewModelScope.launch { fetchLyricsForCurrentBlock(videoId, targetLang) }
    }

    // ── LRCLIB lookup with progressively looser queries ──
    fun fetchLrcLib(title: String, artist: String, durationSec: Int?): List<LrcLine>? {
        // A blank title returns null without any network request.
        if (title.isBlank()) return null
        // A new client is built per call and the calls run on the caller's thread, so this must
        // not be called on the main thread.
        val client = OkHttpClient()
        // Try 1: exact match with artist
        var json = lrcLibGet(client, artist, title, durationSec)
        // Try 2: search with artist and title
        if (json == null) json = lrcLibSearch(client, artist, title, durationSec)
        // Try 3: exact match by title alone
        if (json == null) json = lrcLibGet(client, "", title, durationSec)
        // Try 4: search with artist and title joined as the title
        if (json == null) json = lrcLibSearch(client, "", "$artist $title", durationSec)
        // Each try runs only when the previous one returned null, so at most four requests are
        // made and the first hit is used.
        if (json == null) return null
        val synced = json.optString("syncedLyrics", "")
        // Synced lyrics win only if at least one timestamped line parses; otherwise plain lyrics
        // are tried from the same response.
        if (synced.isNotBlank()) parseLrcTimestamps(synced).takeIf { it.isNotEmpty() }?.let { return it }
        val plain = json.optString("plainLyrics", "")
        // Plain lyrics carry no timing, so every line gets a null time and 0L; blank lines are
        // dropped and the rest trimmed.
        if (plain.isNotBlank()) return plain.split("\n").filter { it.isNotBlank() }.map { LrcLine(it.trim(), null, 0L) }
        return null
    }

    /**
     * Loads moods in the background.
     */
    fun fetchMoods() {
        viewModelScope.launch { fetchMoodsBlock() }
    }

    /**
     * Loads new releases from Innertube unless they are already loaded; [country] is not used.
     */
    suspend fun fetchNewReleasesWithFallback(country: String?) {
        // Already-loaded releases are never refreshed here; the list must be cleared first to
        // reload.
        if (_uiState.value.newReleases.isNotEmpty()) return
        try {
            // Innertube is called on the IO dispatcher; an empty result or an exception leaves the
            // state unchanged apart from a log line.
            val songs = withContext(Dispatchers.IO) { fetchInnertubeNewReleases(innertubeMusicService) }
            if (songs.isNotEmpty()) {
                // ifEmpty keeps a list that another caller stored while this fetch was running, so
                // the first non-empty result is kept.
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
        repository.getRecommendations(country = country, limit = 40).onSuccess { response ->
            val songs = enrichWithThumbnails(response.recommendations)
            if (songs.isNotEmpty()) {
                _uiState.update {
                    // An existing non-empty list is kept; an empty response never clears
                    // recommendations.
                    it.copy(recommendations = it.recommendations.ifEmpty { songs })
                }
            }
        }.onFailure {
            // This is logged on any failure, including when country is null and no retry follows.
            Log.w(TAG, "Recommendations with region failed, retrying without region")
            // With no country the first call was already region-free, so it is not repeated.
            if (country != null) {
                repository.getRecommendations(country = null, limit = 40).onSuccess { response ->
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
}
