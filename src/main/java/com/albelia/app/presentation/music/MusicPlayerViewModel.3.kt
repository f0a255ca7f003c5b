package com.albelia.app.presentation.music

import app.dispatch.MusicUiState
import ui.shimmer.LrcLine
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.albelia.app.data.dto.LyricsData
import com.albelia.app.data.dto.MusicData
import com.albelia.app.data.repository.ImageRepository
import com.albelia.app.data.repository.MusicRepository
import com.albelia.app.data.repository.NewPipeMusicChartsRepository
import com.albelia.app.data.repository.YouTubeNewPipeRepository
import android.content.Context
import android.telephony.TelephonyManager
import android.util.Log
import app.cache.HistoryDao
import app.cache.LocalMediaDao
import app.cache.PlaylistDao
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.URLEncoder
import java.util.Locale
import javax.inject.Inject
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

@HiltViewModel
class MusicPlayerViewModel @Inject constructor(
    @ApplicationContext val context: Context,
    private val musicRepository: MusicRepository,
    val gson: Gson,
    private val newPipeMusicCharts: NewPipeMusicChartsRepository,
    private val youTubeRepo: YouTubeNewPipeRepository,
    private val imageRepo: ImageRepository,
    private val playlistDao: PlaylistDao,
    private val historyDao: HistoryDao,
    private val localMediaDao: LocalMediaDao
) : ViewModel() {

    private val _uiState = MutableStateFlow(MusicUiState())
    val uiState: StateFlow<MusicUiState> = _uiState

    private val favoritesFlow: StateFlow<Set<String>> = playlistDao.getFavorites()
        .map { items -> items.mapNotNull { it.trackId }.toSet() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptySet())

    init {
        // The three loads each start their own coroutine, so the order here does not make one wait
        // for another.
        loadSearchHistory()
        logDeviceCountry()
        loadInitialData()
    }

    fun fetchStreamForQueueItem(song: MusicData) {
        val videoId = song.videoId ?: return
        Log.d("MusicVM", "Fetching stream URL for queue item: $videoId - ${song.title}")
        _uiState.update { it.copy(isStreamLoading = true) }
        viewModelScope.launch {
            // The sources are tried in turn, and each later one runs only if the one before gave
            // null: audio stream, then video stream, then the proxy.
            var streamUrl = youTubeRepo.getStreamUrl(videoId)
            if (streamUrl == null) {
                streamUrl = youTubeRepo.getStreamUrlVideo(videoId)
            }
            if (streamUrl == null) {
                Log.w("MusicVM", "Stream URL null for $videoId, attempting NewPipe account sync cookies proxy")
                try {
                    // Proxy errors are caught here so that a throw still reaches the failure
                    // handling below and isn't lost from the coroutine.
                    val proxyResult = youTubeRepo.streamYoutubeViaProxy(videoId)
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
                            // The loading flag is cleared even when the result is dropped, so the
                            // spinner never stays on after a stale lookup.
                            state.copy(isStreamLoading = false)
                        }
                    }
                } else {
                    Log.e("MusicVM", "Stream URL null for queue item $videoId after backend+InnerTube+NewPipe misses")
                    // The current song and video id are passed as the "previous" pair, so the
                    // failure handler may restore the same song it is reporting on. The handler
                    // first checks that the failed song is still current.
                    handleStreamFailure(song, _uiState.value.currentSong, _uiState.value.currentVideoId)
                }
            }
        }
    }

    private fun loadInitialData() {
        viewModelScope.launch {
            // Load Local Songs First (Default Mode)
            loadLocalSongs()

            // Load Trending
            launch {
                try {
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
                val history = historyDao.getSearchHistory()
                _uiState.update { it.copy(searchHistory = history) }
            } catch (e: Exception) {
                Log.e("MusicVM", "Failed to load search history: ${e.message}")
            }
        }
    }

    // The country is not passed on: the charts repository is always asked for 40 entries
    suspend fun fetchTrendingWithFallback(country: String?) {
        val newPipeTrending = newPipeMusicCharts.getTrending(40)
        if (newPipeTrending.isNotEmpty()) {
            _uiState.update { state ->
                state.copy(
                    trending = state.trending.ifEmpty { newPipeTrending },
                    topVideos = state.topVideos.ifEmpty { newPipeTrending.take(10) }
                )
            }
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
                val response = musicRepository.getWatchNext(videoId)
                if (response.isSuccessful) {
                    val suggestions = mapToMusicDataList(response.body())
                    _uiState.update { it.copy(similarRecommendations = suggestions) }
                }
            } catch (e: Exception) {
                Log.e("MusicVM", "fetchWatchNext failed: ${e.message}")
            }
        }
    }

    private fun formatDurationString(totalSeconds: Int): String {
        val m = totalSeconds / 60
        val s = totalSeconds % 60
        // For example, 125 seconds is shown as "2:05". The seconds are always two digits and the
        // minutes are not padded.
        return "$m:${"%02d".format(s)}"
    }

    fun getDeviceCountry(): String? {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // The SIM country comes first, then the network country, then the locale. A code is
        // accepted only if it has exactly two letters, so blank values fall through to the next
        // source.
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
        // This may return null when the locale has no two-letter country.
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
            Log.d("MusicVM", "handleStreamFailure: stale, ignoring (current=${_uiState.value.currentVideoId}, failed=${failedSong.videoId})")
            return
        }

        // If we have a previous song, go back to it; otherwise only report the error
        if (previousSong != null && previousVideoId != null) {
            // Clearing the loading flag, restoring the song and setting the error happen in one
            // update, so observers never see a half-applied rollback.
            _uiState.update { state ->
                state.copy(
                    isStreamLoading = false,
                    currentSong = previousSong,
                    currentVideoId = previousVideoId,
                    streamError = "\"${failedSong.title}\" is unavailable"
                )
            }
        } else {
            _uiState.update { it.copy(isStreamLoading = false, streamError = "\"${failedSong.title}\" is unavailable") }
        }
    }

    // ──────────────────────────────────────────────────────────────
    // Similar Recommendations
    // ──────────────────────────────────────────────────────────────

    fun loadSimilarRecommendations(videoId: String) {
        viewModelScope.launch {
            val mode = _uiState.value.shuffleMode

            // No shuffle — only fetch by artist, in original order
            if (mode == "none") {
                val currentSong = _uiState.value.currentSong
                val artistName = currentSong?.artist
                if (!artistName.isNullOrBlank()) {
                    loadSimilarRecommendationsForArtist(artistName, maintainOrder = true)
                }
                return@launch
            }

            try {
                _uiState.update { it.copy(isLoadingSimilar = true) }
                val response = musicRepository.getSimilarRecommendations(videoId)
                if (response.isSuccessful) {
                    val body = response.body()!!
                    val songs = mapToMusicDataList(body)
                    // The shuffle is given the current video id, as the artist path gives null.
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
                        // This collects until the flow ends, so the coroutine stays suspended
                        // here. Results are applied only while no other recommendations have
                        // arrived, and at most 5 are shown.
                        musicRepository.getGenericRecommendations().collectLatest { recs ->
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

    fun loadSimilarRecommendationsForArtist(artistId: String, maintainOrder: Boolean = false) {
        viewModelScope.launch {
            try {
                // Only show loading if we don't have similar songs already
                if (_uiState.value.similarRecommendations.isEmpty()) {
                    _uiState.update { it.copy(isLoadingSimilar = true) }
                }
                // The artist path asks for at most 5 songs.
                val response = musicRepository.getArtistSimilarRecommendations(artistId, limit = 5)
                if (response.isSuccessful) {
                    val body = response.body()!!
                    val songs = mapToMusicDataList(body)
                    // The original order is kept either when the caller asks for it or when
                    // shuffle mode is "none".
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
            if (artistId.isNotBlank()) {
                loadSimilarRecommendationsForArtist(artistId, maintainOrder = true)
            } else {
                loadSimilarRecommendations(videoId)
            }
        }
    }

    /**
     * Content URIs, file URIs and absolute paths count as local. Anything else is treated as a
     * remote video id.
     */
    fun isLocalVideoId(videoId: String): Boolean =
        videoId.startsWith("content://") || videoId.startsWith("file://") || videoId.startsWith("/")

    // ──────────────────────────────────────────────────────────────
    // Lyrics
    // ──────────────────────────────────────────────────────────────

    private fun lrcLibGet(client: OkHttpClient, artist: String, title: String, duration: Int?): JSONObject? {
        // The exact-match lookup needs an artist. A blank one returns null so that the caller can
        // fall back to search.
        if (artist.isBlank()) return null
        return try {
            val encodedArtist = URLEncoder.encode(artist, "UTF-8")
            val encodedTitle = URLEncoder.encode(title, "UTF-8")
            val url = buildString {
                append("https://lrclib.net/api/get?artist_name=$encodedArtist&track_name=$encodedTitle")
                // The duration is added only when it is positive, so an unknown length doesn't
                // narrow the match.
                if (duration != null && duration > 0) {
                    append("&duration=$duration")
                }
            }
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", "SamplePlayer/1.0 (https://sampleplayer.example)")
                .build()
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
            // With no artist, the search uses the title alone, so it never starts with a stray
            // space.
            val query = URLEncoder.encode(if (artist.isNotBlank()) "$artist $title" else title, "UTF-8")
            val request = Request.Builder()
                .url("https://lrclib.net/api/search?q=$query")
                .header("User-Agent", "SamplePlayer/1.0 (https://sampleplayer.example)")
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return null
                val body = response.body?.string() ?: return null
                val results = JSONArray(body)
                if (results.length() == 0) return null
                val count = results.length()
                var bestDiff = Double.MAX_VALUE
                var best: JSONObject? = null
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
                        // Without a usable duration there is nothing to rank by, so the first
                        // result with synced lyrics wins.
                        return item
                    }
                }
                // A synced match within 5 seconds of the track length is returned here. Otherwise
                // the closest synced result is still returned, and the first raw result is used
                // only when no result had synced lyrics.
                if (best != null && bestDiff < 5.0) return best
                best ?: results.getJSONObject(0)
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun parseLrcTimestamps(lrc: String): List<LrcLine> {
        val timestampRegex = Regex("\\[(\\d{1,2}):(\\d{2})[.:](\\d{2,3})\\]")
        return lrc.lines()
            .filter { it.isNotBlank() }
            .mapNotNull { line ->
                val match = timestampRegex.find(line) ?: return@mapNotNull null
                val minutes = match.groupValues[1].toLongOrNull() ?: return@mapNotNull null
                val seconds = match.groupValues[2].toLongOrNull() ?: return@mapNotNull null
                var fraction = match.groupValues[3].toLongOrNull() ?: 0L
                // Two-digit fractions are hundredths of a second
                if (match.groupValues[3].length != 3) {
                    fraction *= 10
                }
                // For example, "[01:23.45]" gives 1*60000 + 23*1000 + 450 = 83450 ms. The
                // three-digit form "[01:23.456]" gives 83456 ms.
                val timeMs = seconds * 1000 + minutes * 60000 + fraction
                // Every timestamp on the line is stripped, but only the first one sets the time.
                // Lines with a timestamp and no text are dropped.
                val text = timestampRegex.replace(line, "").trim()
                if (text.isNotBlank()) LrcLine(text, null, timeMs) else null
            }
            .sortedBy { it.timeMs }
    }

    fun parseLyricsData(data: Any?): LyricsData? {
        if (data == null) return null
        return try {
            // The object is sent through JSON again so that loosely typed maps from the network
            // become a LyricsData. Any mismatch gives null.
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
        val rawList = when {
            // Wrapped payloads are unwrapped by the first key present, checked in this order:
            // "results", then "items", then "tracks". A map with none of them is passed on as-is.
            data is Map<*, *> -> data["results"] ?: data["items"] ?: data["tracks"] ?: data
            else -> data
        }
        // A backend error object becomes an empty list, not a mapping failure.
        if (rawList is Map<*, *> && rawList.containsKey("error")) {
            Log.w("MusicVM", "Backend error: ${rawList["error"]}")
            return emptyList()
        }
        return try {
            val json = gson.toJson(rawList)
            val type = object : TypeToken<List<MusicData>>() {}.type
            val list = gson.fromJson<List<MusicData>>(json, type)
            // Entries with a blank title are dropped, so the UI never shows nameless rows.
            list.filter { it.title.isNotBlank() }
        } catch (e: Exception) {
            Log.e("MusicVM", "Data mapping error", e)
            emptyList()
        }
    }

    fun parseDurationToSeconds(duration: String?): Int {
        if (duration == null) return 0
        return try {
            val parts = duration.split(":").map { it.toInt() }
            when (parts.size) {
                2 -> parts[0] * 60 + parts[1]
                // For example, "1:02:03" gives 3723 seconds and "3:07" gives 187. Any other shape,
                // or a part that isn't a number, gives 0.
                3 -> parts[0] * 3600 + parts[1] * 60 + parts[2]
                else -> 0
            }
        } catch (e: Exception) {
            0
        }
    }

    fun mapOfNonNull(vararg pairs: Pair<String, Any?>): Map<String, Any> {
        // Pairs with null values are left out. If a key repeats, the last non-null value wins.
        return pairs.mapNotNull { (k, v) -> if (v != null) k to v else null }.toMap()
    }

}
