/*
 * Drives a series detail screen through one StateFlow of SeriesDetailUiState: loadDetail fetches
 * the detail and, on success, starts the related and season loads. Season, resolution and episode
 * choices feed loadEpisodes, which fills the episode list and decides which resolution the state
 * reports. Detail and episode failures share one pending retryJob, which scheduleAutoRetry sets
 * and cancelAutoRetry clears, with a separate counter for each kind of load. forcePlay and
 * resumePositionMs are one-shot signals that the player reads through consumeForcePlay and
 * consumeResumePosition, which clear them. Progress saving and download queueing pass a snapshot
 * of the current state to their repositories.
 */
package com.albelia.app.presentation.movie

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.albelia.app.core.datastore.PlayerPreferences
import com.albelia.app.data.dto.ContinueWatchingItem
import com.albelia.app.data.dto.SeriesEpisode
import com.albelia.app.data.repository.ContinueWatchingRepository
import com.albelia.app.domain.repository.MovieRepository
import com.albelia.app.service.DownloadManager
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import movie.SeriesDetailUiState
import javax.inject.Inject

@HiltViewModel
class SeriesDetailViewModel @Inject constructor(
    private val movieRepository: MovieRepository,
    private val downloadManager: DownloadManager,
    private val playerPreferences: PlayerPreferences,
    private val continueWatchingRepository: ContinueWatchingRepository,
) : ViewModel() {

    /**
     * All writes go through update, which applies each copy to the latest value, while decisions
     * read _uiState.value first, so a read and the write that follows it are separate steps.
     */
    private val _uiState = MutableStateFlow(SeriesDetailUiState())
    val uiState: StateFlow<SeriesDetailUiState> = _uiState.asStateFlow()

    /**
     * The current episode fetch. loadEpisodes cancels it before starting another, so a slow older
     * response cannot replace the list for a newer season or resolution, and the secondary fetch
     * it launches is cancelled along with it.
     */
    private var episodeLoadJob: Job? = null

    /** Pending auto-retry job. */
    private var retryJob: Job? = null

    companion object {
        private const val TAG = "SeriesDetailViewModel"
        private const val MAX_AUTO_RETRIES = 3
        /**
         * Indexed by retry count 0, 1 and 2, so it must hold at least MAX_AUTO_RETRIES entries: a
         * detail load that keeps failing waits 4 s, then 12 s, then 30 s before its three retries.
         */
        private val AUTO_RETRY_DELAYS_SEC = intArrayOf(4, 12, 30)
    }

    /**
     * Cancel any pending auto-retry. Called when new content is loaded or the user retries.
     */
    private fun cancelAutoRetry() {
        // Cancelling the job drops the queued operation entirely, so a retry scheduled for the old
        // content never runs; the counters are then reset so the next failure starts again at the
        // shortest delay.
        retryJob?.cancel()
        retryJob = null
        // Reset retry counters
        if (_uiState.value.retryCount != 0 || _uiState.value.episodeRetryCount != 0) {
            // The check avoids emitting a new state when both counters are already zero.
            _uiState.update { it.copy(retryCount = 0, episodeRetryCount = 0) }
        }
    }

    /**
     * Cached detail for the same id returns at once, so repeated calls don't refetch. Failures
     * count in retryCount, and a detail that never loads makes four requests in total. Example:
     * failures at counts 0, 1 and 2 wait 4, 12 and 30 s and raise the count to 1, 2 and 3; the
     * fourth failure sees 3, shows the final error and resets the count to 0.
     */
    fun loadDetail(subjectId: String) {
        // Guard: skip reload if same content AND same detail cache exists
        if (_uiState.value.subjectId == subjectId && _uiState.value.detail != null) return
        // New content → clear any pending auto-retry
        if (_uiState.value.subjectId != subjectId) cancelAutoRetry()
        // isLoading is set before the coroutine starts so progress shows immediately, and error is
        // cleared so an old message does not stay up during the new attempt.
        _uiState.update { it.copy(subjectId = subjectId, isLoading = true, error = null) }
        viewModelScope.launch {
            val result = movieRepository.getSeriesDetail(subjectId)
            result.fold(
                { data ->
                    // Clear retry count on success
                    _uiState.update { it.copy(detail = data, isLoading = false, episodesFailed = false, resolution = it.resolution, loadGeneration = it.loadGeneration + 1, retryCount = 0) }
                    // Load related + seasons concurrently (non-blocking)
                    loadRelated(subjectId)
                    // Both launch their own coroutines and return at once, so their results can
                    // arrive in either order.
                    loadSeasons(subjectId)
                },
                { err ->
                    val rc = _uiState.value.retryCount
                    if (rc < MAX_AUTO_RETRIES) {
                        val delay = AUTO_RETRY_DELAYS_SEC[rc]
                        Log.w(TAG, "loadDetail failed (attempt ${rc + 1}/$MAX_AUTO_RETRIES), retrying in ${delay}s: ${err.message}")
                        _uiState.update { it.copy(isLoading = false, error = "Auto-retry $rc/$MAX_AUTO_RETRIES...") }
                        // The scheduled operation raises retryCount before re-entering loadDetail;
                        // because subjectId is unchanged, cancelAutoRetry is skipped there and the
                        // raised count carries into the next attempt.
                        scheduleAutoRetry {
                            _uiState.update { it.copy(retryCount = rc + 1, isLoading = true, error = null) }
                            loadDetail(subjectId)
                        }
                    } else {
                        Log.e(TAG, "loadDetail failed after $MAX_AUTO_RETRIES retries", err)
                        // The counter resets here so a later manual or automatic load gets the
                        // full set of retries again.
                        _uiState.update { it.copy(isLoading = false, error = "Failed to load video details", retryCount = 0) }
                    }
                }
            )
        }
    }

    /**
     * Runs [operation] after the next delay from [AUTO_RETRY_DELAYS_SEC], based on the
     * current retry count. Gives up once [MAX_AUTO_RETRIES] attempts are used.
     */
    fun scheduleAutoRetry(operation: () -> Unit) {
        // Only one retry is ever pending: scheduling a new one replaces any earlier job, whether
        // it was queued for the detail or for the episodes.
        retryJob?.cancel()
        val rc = _uiState.value.retryCount
        // Nothing is scheduled once retryCount has reached MAX_AUTO_RETRIES, and episodeRetryCount
        // is reset to 0 as well.
        if (rc + 1 > MAX_AUTO_RETRIES) {
            Log.d(TAG, "scheduleAutoRetry: max retries reached")
            _uiState.update { it.copy(episodeRetryCount = 0) }
            return
        }
        val delaySec = AUTO_RETRY_DELAYS_SEC[rc]
        Log.d(TAG, "scheduleAutoRetry: attempt ${rc + 1} in ${delaySec}s")
        retryJob = viewModelScope.launch {
            // delay suspends, so cancelling retryJob during the wait stops operation from running.
            delay(delaySec * 1_000L)
            operation()
        }
    }

    fun loadRelated(subjectId: String) {
        viewModelScope.launch {
            // Only the entries list is kept; a failed Result skips onSuccess and leaves related
            // unchanged.
            val result = movieRepository.getSeriesRelated(subjectId).map { it.entries }
            result.onSuccess { list ->
                _uiState.update { it.copy(related = list) }
            }
            // Related failure is non-critical — keep null (no retry UI needed)
        }
    }

    fun loadSeasons(subjectId: String) {
        viewModelScope.launch {
            // A null seasons field becomes an empty list, so selectSeason's lookup then finds
            // nothing and loads the episodes without a resolution.
            movieRepository.getSeriesSeasons(subjectId).map { it.seasons.orEmpty() }.fold(
                { seasons ->
                    _uiState.update { it.copy(seasons = seasons) }
                },
                { err ->
                    // Non-critical: episodes are loaded separately and are not touched here.
                    Log.d(TAG, "loadSeasons failed (silently): ${err.message}")
                }
            )
        }
    }

    /**
     * Takes the resolution from the seasons list already in state: non-positive values are
     * dropped, duplicates removed and the rest sorted, then the one nearest the stored default
     * quality is requested. Example: season resolutions [1080, 360, 720, 720] give [360, 720,
     * 1080], and a preferred 800 requests 720. With no cached resolutions, the episodes load with
     * resolution 0.
     */
    fun selectSeason(season: Int) {
        val subjectId = _uiState.value.subjectId
        if (_uiState.value.season == season) return // prevent loop

        // Derive resolution list from cached seasons — no API call needed
        val resolutions = _uiState.value.seasons
            .find { s -> s.se == season }
            ?.resolutions
            ?.mapNotNull { r -> if (r.resolution > 0) r.resolution else null }
            ?.distinct()
            ?.sorted()
            ?: emptyList()

        viewModelScope.launch {
            // season is stored before the preference read suspends, and forcePlay is raised for
            // the new season's selection.
            _uiState.update { it.copy(season = season, forcePlay = true) }
            if (resolutions.isNotEmpty()) {
                val preferred = playerPreferences.defaultQuality.first()
                val closest = closestResolution(resolutions, preferred)
                loadEpisodes(subjectId, season, closest)
                // loadEpisodes only launches its job and returns, so this update lands right after
                // the reload starts; the load's own success update later sets resolution again
                // from what was actually returned.
                _uiState.update { it.copy(resolution = closest) }
            } else {
                loadEpisodes(subjectId, season)
            }
        }
    }

    /**
     * Carries currentPositionMs into resumePositionMs so playback can continue at the same point.
     * If the loaded list already holds the selected episode at the new resolution, the switch
     * happens in memory. Otherwise the list is cleared and reloaded, passing that episode and
     * resolution as targets for loadEpisodes to keep.
     */
    fun selectResolution(resolution: Int, currentPositionMs: Long = 0) {
        val state = _uiState.value
        if (state.resolution == resolution) {
            Log.d(TAG, "selectResolution: same resolution=$resolution, skip")
            return
        }

        val targetSeason = state.selectedEpisode?.se
        val targetEpisode = state.selectedEpisode?.ep
        Log.d(TAG, "selectResolution: ${state.resolution}p -> ${resolution}p | currentPos=${currentPositionMs}ms | targetEp=S${targetSeason}E${targetEpisode}")

        // ──────────────────────────────────────────────────────────────
        // In-memory quality switch:
        // If the current episode list already has this episode at the
        // requested resolution, use its resourceLink directly.
        // ──────────────────────────────────────────────────────────────
        val inMemoryEpisode = state.episodes.find { ep ->
            ep.se == targetSeason && ep.ep == targetEpisode && ep.resolution == resolution
        }
        ?: state.episodes.find { ep -> targetEpisode == null && ep.resolution == resolution }

        // The second lookup applies only when no episode is selected, and then any loaded episode
        // at that resolution is taken.
        if (inMemoryEpisode != null) {
            Log.d(TAG, "selectResolution: using in-memory episode for ${resolution}p url=${inMemoryEpisode.resourceLink?.take(60)}")
            _uiState.update {
                it.copy(
                    resolution = resolution,
                    selectedEpisode = inMemoryEpisode,
                    forcePlay = true,
                    resumePositionMs = currentPositionMs
                )
            }
            return
        }

        // ──────────────────────────────────────────────────────────────
        // Fallback: reload the episodes at the requested resolution
        // ──────────────────────────────────────────────────────────────
        _uiState.update {
            it.copy(
                resolution = resolution,
                episodes = emptyList(),
                forcePlay = true,
                resumePositionMs = currentPositionMs
            )
        }

        // The season stored in state is reloaded, not targetSeason, while the selected episode's
        // season and number are passed only as targets.
        loadEpisodes(
            subjectId = state.subjectId,
            season = state.season,
            resolution = resolution,
            targetSe = targetSeason,
            targetEp = targetEpisode,
            targetResolution = resolution
        )
    }

    /**
     * A positive episode resolution replaces the stored one; a null or non-positive one keeps the
     * current value. Unlike syncSelectedEpisode, resumePositionMs is left untouched here.
     */
    fun selectEpisode(episode: SeriesEpisode) {
        val res = episode.resolution?.takeIf { it > 0 }
        Log.d(TAG, "selectEpisode: se=${episode.se} ep=${episode.ep} res=${episode.resolution} url=${episode.resourceLink?.take(60)}")
        _uiState.update {
            it.copy(
                selectedEpisode = episode,
                forcePlay = true,
                resolution = res ?: it.resolution
            )
        }
    }

    /**
     * Sync selected episode WITHOUT triggering playback (forcePlay = false).
     */
    fun syncSelectedEpisode(episode: SeriesEpisode) {
        // Also clears resumePositionMs, so a pending resume position is not applied to the synced
        // episode.
        val res = episode.resolution?.takeIf { it > 0 }
        Log.d(TAG, "syncSelectedEpisode: se=${episode.se} ep=${episode.ep} res=${episode.resolution}")
        _uiState.update {
            it.copy(
                selectedEpisode = episode,
                forcePlay = false,
                resolution = res ?: it.resolution,
                resumePositionMs = 0
            )
        }
    }

    /** Trigger a manual retry of the current detail load. */
    fun retry() {
        val subjectId = _uiState.value.subjectId
        if (subjectId.isBlank()) {
            Log.w(TAG, "retry: no subjectId yet")
            return
        }
        Log.d(TAG, "retry: user-triggered for subjectId=$subjectId")
        cancelAutoRetry()
        // detail is nulled so the loading state replaces the old content, and cancelAutoRetry
        // above has already reset both counters, which gives this attempt the full retry budget.
        _uiState.update { it.copy(detail = null, isLoading = true, error = null) }
        // Force new subjectId to bypass idempotency guard in loadDetail()
        _uiState.update { it.copy(subjectId = "") }
        loadDetail(subjectId)
    }

    /** Retry only the episode list load (keeps detail cache intact). */
    fun retryEpisodes() {
        val state = _uiState.value
        // Reloads the season and resolution in state without episode targets, so loadEpisodes
        // falls back to the stored resolution; episodeRetryCount is not reset here.
        loadEpisodes(state.subjectId, state.season, state.resolution)
    }

    /**
     * Returns the entry nearest to preferred, and on a tie the earlier entry wins, which in an
     * ascending list is the lower one. Example: for [480, 720] and a preferred 600, both differ by
     * 120 and 480 is returned. An empty list gives 0, which callers treat as no resolution.
     */
    fun closestResolution(available: List<Int>, preferred: Int): Int {
        if (available.isEmpty()) return 0
        return available.minByOrNull { kotlin.math.abs(it - preferred) } ?: available.first()
    }

    /**
     * Fetches page 1 of a season at resolution, where 0 means none was requested, and decides
     * which resolution the state reports. targetSe, targetEp and targetResolution name the episode
     * and quality to keep after a reload, as selectResolution passes them.
     */
    private fun loadEpisodes(
        subjectId: String,
        season: Int,
        resolution: Int = 0,
        targetSe: Int? = null,
        targetEp: Int? = null,
        targetResolution: Int? = null
    ) {
        episodeLoadJob?.cancel()
        // Setting isLoadingEpisodes and clearing episodesFailed in one update means the two flags
        // are never true together.
        _uiState.update { it.copy(episodes = emptyList(), isLoadingEpisodes = true, episodesFailed = false) }
        Log.d(TAG, "loadEpisodes: subjectId=$subjectId season=$season res=${resolution}p "
            + "targetSe=$targetSe targetEp=$targetEp targetRes=$targetResolution")
        episodeLoadJob = viewModelScope.launch {
            val basePage = 1
            val firstResult = movieRepository.getSeriesEpisodes(subjectId, season, basePage, resolution = resolution)
            firstResult.fold(
                { first ->
                    val seen = mutableSetOf<String>()
                    fun key(ep: SeriesEpisode) =
                        "${ep.se}:${ep.ep}:${ep.resolution}:${ep.source}"
                    // Set.add returns false for a key already seen, so only the first row per
                    // season, episode, resolution and source survives. Example: two S1E3 720p rows
                    // from the same source keep the first, while the same episode from another
                    // source stays.
                    val deduped = first.episodes.filter { seen.add(key(it)) }
                    Log.d(TAG, "loaded ${deduped.size} episodes for S$season res=${resolution}p")

                    // Example: resolutions [720, null, 360, 720, 0] give available [360, 720].
                    val available = deduped
                        .mapNotNull { ep -> ep.resolution?.takeIf { it > 0 } }
                        .distinct()
                        .sorted()

                    val currentState = _uiState.value
                    // A single returned episode keeps the requested resolution.
                    val usedRes = if (deduped.size == 1 && resolution > 0) {
                        Log.d(TAG, "loadEpisodes: standNo returned 1 episode, using requested res=${resolution}p")
                        resolution
                    } else {
                        // Full list (fallback): try to preserve resolution from previous state
                        val fallbackRes = targetResolution ?: (if (currentState.resolution > 0) currentState.resolution else null)
                        // The targeted episode at that resolution is preferred, but any episode at
                        // that resolution is enough to keep it.
                        val fallbackEpisode = fallbackRes?.let { res ->
                            deduped.firstOrNull { it.se == targetSe && it.ep == targetEp && it.resolution == res }
                                ?: deduped.firstOrNull { it.resolution == res }
                        }
                        if (fallbackEpisode != null) {
                            Log.d(TAG, "loadEpisodes: full list, using cached-resolution episode res=${fallbackRes}p url=${fallbackEpisode.resourceLink?.take(60)}")
                            fallbackRes ?: resolution
                        } else if (resolution > 0) {
                            // Target episode not in the fetched list → fetch it at the target resolution
                            val finalTargetSe = targetSe
                            val finalTargetEp = targetEp
                            val finalTargetRes = targetResolution
                            // The secondary fetch is a child coroutine of episodeLoadJob, so a
                            // newer loadEpisodes call cancels it before it can update selection.
                            launch {
                                // Requests the target resolution again on page 1. The main update
                                // below does not wait for this result, so this fetch may change
                                // the resolution and selection afterwards.
                                val secondaryResult = movieRepository.getSeriesEpisodes(subjectId, season, 1, resolution = finalTargetRes ?: resolution)
                                secondaryResult.fold(
                                    { secondary ->
                                        // The target episode at the requested resolution first, then at any
                                        // resolution; another episode only when no episode was targeted
                                        val target = secondary.episodes.firstOrNull { it.se == finalTargetSe && it.ep == finalTargetEp && it.resolution == finalTargetRes }
                                            ?: secondary.episodes.firstOrNull { finalTargetEp == null && it.resolution == finalTargetRes }
                                            ?: secondary.episodes.firstOrNull { finalTargetEp == null || (it.se == finalTargetSe && it.ep == finalTargetEp) }

                                        if (target != null) {
                                            Log.d(TAG, "loadEpisodes: secondary fetch found episode res=${target.resolution}p url=${target.resourceLink?.take(60)}")
                                            _uiState.update { it.copy(resolution = target.resolution ?: resolution,
                                                availableResolutions = available, selectedEpisode = target) }
                                            // Going through selectEpisode also raises forcePlay
                                            // for the episode that was found.
                                            selectEpisode(target)
                                        } else {
                                            Log.w(TAG, "loadEpisodes: preserveRes=${finalTargetRes}p NOT found in secondary, set resolution only")
                                            _uiState.update { it.copy(resolution = finalTargetRes ?: resolution,
                                                availableResolutions = available) }
                                        }
                                    },
                                    { err ->
                                        Log.d(TAG, "loadEpisodes: secondary fetch failed (silently): ${err.message}")
                                        _uiState.update { it.copy(resolution = finalTargetRes ?: resolution,
                                            availableResolutions = available) }
                                    }
                                )
                            }
                            // While the secondary fetch runs, the list reports the requested
                            // resolution.
                            resolution
                        } else {
                            // No target resolution — use the closest to the default quality
                            val preferred = playerPreferences.defaultQuality.first()
                            // Example: a preference of 800 with available [360, 720, 1080] gives
                            // 720; an empty list yields 0, and resolution is kept instead.
                            closestResolution(available, preferred).takeIf { it > 0 } ?: resolution
                        }
                    }

                    // Replaces the whole list and raises forcePlay on every successful load,
                    // keeping any resumePositionMs that selectResolution set.
                    _uiState.update {
                        it.copy(
                            episodes = deduped,
                            isLoadingEpisodes = false,
                            episodesFailed = false,
                            isInWatchlist = it.isInWatchlist,
                            resolution = usedRes,
                            availableResolutions = available,
                            forcePlay = true,
                            resumePositionMs = it.resumePositionMs,
                            error = null
                        )
                    }
                },
                { err ->
                    Log.e(TAG, "loadEpisodes failed: ${err.message}")
                    // Episode failures count in episodeRetryCount, separately from the detail
                    // counter, and a blank subjectId skips auto-retry and goes straight to the
                    // final error.
                    val rc = _uiState.value.episodeRetryCount
                    if (rc < MAX_AUTO_RETRIES && _uiState.value.subjectId.isNotEmpty()) {
                        val delay = AUTO_RETRY_DELAYS_SEC[rc]
                        Log.w(TAG, "loadEpisodes: auto-retry ${rc + 1}/$MAX_AUTO_RETRIES in ${delay}s")
                        _uiState.update { it.copy(isLoadingEpisodes = false, episodesFailed = true,
                            episodeRetryCount = rc + 1) }
                        scheduleAutoRetry {
                            _uiState.update { it.copy(isLoadingEpisodes = true, episodesFailed = false) }
                            // The retry reads subject, season and resolution from state when it
                            // fires, so any change made during the wait is what gets reloaded, and
                            // the original targets are not passed again.
                            loadEpisodes(_uiState.value.subjectId, _uiState.value.season, _uiState.value.resolution)
                        }
                    } else {
                        // error takes the raw exception message here, and the counter resets so a
                        // later load gets its retries back.
                        _uiState.update { it.copy(isLoadingEpisodes = false, episodesFailed = true,
                            error = err.message, episodeRetryCount = 0) }
                    }
                }
            )
        }
    }

    /**
     * State is read before launching, so the queue receives the title, cover and resolution
     * current at the call. A missing detail falls back to "Series" and an empty cover URL, and any
     * exception from queueing becomes an error in state.
     */
    fun downloadEpisodes(episodes: List<SeriesEpisode>) {
        val state = _uiState.value
        val subjectId = state.subjectId
        val detail = state.detail
        val title = detail?.title ?: "Series"
        val resolution = state.resolution
        val coverUrl = detail?.cover?.url ?: ""
        viewModelScope.launch {
            try {
                downloadManager.addEpisodesToQueue(
                    episodes = episodes,
                    subjectId = subjectId,
                    title = title,
                    resolution = resolution,
                    coverUrl = coverUrl
                )
            } catch (e: Exception) {
                _uiState.update { it.copy(error = "Failed to queue downloads: ${e.message}") }
            }
        }
    }

    /**
     * Negative positions come back as 0, and the stored value is not cleared.
     */
    fun getLastSavedPosition(): Long = _uiState.value.resumePositionMs.takeIf { it > 0 } ?: 0L

    fun consumeResumePosition(): Long {
        val pos = _uiState.value.resumePositionMs
        Log.d(TAG, "consumeResumePosition: pos=${pos}ms")
        // Only a positive position is cleared; a zero or negative value is returned as is and left
        // in state.
        if (pos > 0) _uiState.update { it.copy(resumePositionMs = 0) }
        return pos
    }

    /** Returns true if there was a pending forcePlay, and resets the flag. */
    fun consumeForcePlay(): Boolean {
        val consumed = _uiState.value.forcePlay
        if (consumed) _uiState.update { it.copy(forcePlay = false) }
        return consumed
    }

    /**
     * Saves the playback progress of the selected episode.
     */
    fun saveProgress(positionMs: Long, durationMs: Long) {
        // The snapshot is taken before launching, so the saved item reflects the episode, title
        // and resolution at the time of the call. Calls without detail, without a selected episode
        // or without a positive position save nothing.
        val state = _uiState.value
        val detail = state.detail ?: return
        val episode = state.selectedEpisode ?: return
        if (positionMs <= 0) return
        viewModelScope.launch {
            continueWatchingRepository.saveProgress(
                ContinueWatchingItem(
                    subjectId = state.subjectId,
                    title = detail.title ?: "Video",
                    coverUrl = detail.cover?.url,
                    episodeTitle = episode.title ?: "Episode ${episode.ep}",
                    episodeSe = episode.se,
                    episodeEp = episode.ep,
                    progressMs = positionMs,
                    durationMs = durationMs,
                    resolution = state.resolution
                )
            )
        }
    }
}
