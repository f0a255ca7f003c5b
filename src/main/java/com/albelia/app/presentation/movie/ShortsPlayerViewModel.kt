/*
 * Runs the playback screen for one short series. It loads detail, episodes and seasons from
 * MovieRepository and gates episodes by a coin-based free limit and per-episode unlocks from
 * CoinRepository. It also handles coin purchases, saved watch positions, downloads and share text.
 * Every result is merged into the single ShortsPlayerUiState flow, which the screen reads. The
 * screen clears the one-shot fields forcePlay and resumePositionMs through the consume methods.
 * Background work runs in viewModelScope, and two Job fields keep only the latest episode load and
 * saved-state observer alive.
 */
package com.albelia.app.presentation.movie

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.albelia.app.R
import com.albelia.app.core.network.ApiResult
import com.albelia.app.core.network.onFailure
import com.albelia.app.core.network.onSuccess
import com.albelia.app.data.dto.SeriesEpisode
import com.albelia.app.data.repository.SavedShortsRepository
import com.albelia.app.data.repository.ShareConfigRepository
import com.albelia.app.domain.repository.CoinRepository
import com.albelia.app.domain.repository.MovieRepository
import com.albelia.app.domain.repository.PaymentRepository
import com.albelia.app.service.DownloadManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import state.ShortsPlayerUiState
import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException

@HiltViewModel
class ShortsPlayerViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val movieRepository: MovieRepository,
    private val downloadManager: DownloadManager,
    private val savedShortsRepository: SavedShortsRepository,
    private val shareConfigRepository: ShareConfigRepository,
    private val coinRepository: CoinRepository,
    private val paymentRepository: PaymentRepository
) : ViewModel() {
    /**
     * Starts with a blank subjectId, which tells refreshCoinState that no subject is loaded yet;
     * loadDetail compares against this field to skip reloading the same subject.
     */
    val _uiState = MutableStateFlow(ShortsPlayerUiState(subjectId = ""))
    /**
     * Has no replay or buffer, so emit waits for active collectors and a share text emitted while
     * nobody collects is dropped.
     */
    val _shareEvent = MutableSharedFlow<String>()
    val uiState: StateFlow<ShortsPlayerUiState> = _uiState.asStateFlow()
    val shareEvent: SharedFlow<String> = _shareEvent.asSharedFlow()

    // Running episode load; cancelled when a new load starts.
    private var episodeLoadJob: Job? = null

    // Saved-state observer; replaced for each new subject.
    private var savedObserverJob: Job? = null

    init {
        viewModelScope.launch {
            shareConfigRepository.get()
        }
    }

    /**
     * Returns early only when the same subject already has its detail; otherwise it clears the old
     * detail and starts the saved-state observer and coin refresh before the network calls.
     */
    fun loadDetail(subjectId: String, initialEpisode: Int = 1) {
        if (_uiState.value.subjectId == subjectId && _uiState.value.seriesDetail != null) return
        _uiState.update { it.copy(subjectId = subjectId, seriesDetail = null, isLoading = true, errorMessage = null) }
        observeSavedState(subjectId)
        refreshCoinState(subjectId)
        viewModelScope.launch {
            try {
                // Load detail and first episode page concurrently.
                val detailDeferred = async { movieRepository.getSeriesDetail(subjectId) }
                val episodesDeferred = async { movieRepository.getSeriesEpisodes(subjectId, 1) }

                // Both calls were started above, so the total wait is the slower of the two;
                // getOrThrow turns a failed result into an exception that the catch below reports.
                val detail = detailDeferred.await().getOrThrow()
                val episodes = episodesDeferred.await().getOrThrow().episodes

                // Falls back to the first loaded episode when initialEpisode is missing, for
                // example when episode 5 is asked for but the first page holds episodes 1 to 3.
                val firstEp = episodes.find { it.ep == initialEpisode }
                    ?: episodes.firstOrNull()

                _uiState.update {
                    it.copy(
                        seriesDetail = detail,
                        episodes = episodes,
                        currentEpisode = firstEp,
                        isLoading = false
                    )
                }
                // Passes the episode actually chosen, so the season picked matches what starts
                // playing.
                loadSeasons(subjectId, firstEp?.ep ?: initialEpisode)
            } catch (e: Exception) {
                _uiState.update { it.copy(errorMessage = e.message, isLoading = false) }
            }
        }
    }

    private fun observeSavedState(subjectId: String) {
        // Cancelling first stops a previous subject's saved flag from overwriting canSavePosition
        // after a switch.
        savedObserverJob?.cancel()
        savedObserverJob = savedShortsRepository.observeIsSaved(subjectId)
            .onEach { saved -> _uiState.update { it.copy(canSavePosition = saved) } }
            .launchIn(viewModelScope)
    }

    fun refreshCoinState(subjectId: String? = null) {
        val id = subjectId ?: _uiState.value.subjectId
        viewModelScope.launch {
            // The coin state and the unlock list are fetched in two separate coroutines, so either
            // may land first; unlockedUpTo is set to the same count as the free limit.
            coinRepository.getState()
                .onSuccess { coins -> _uiState.update { it.copy(freeEpisodeLimit = coins.freeEpisodesCount, unlockedUpTo = coins.freeEpisodesCount) } }
        }
        // The per-subject unlock list is fetched only when a subject id is known.
        if (id.isNotBlank()) {
            viewModelScope.launch {
                coinRepository.getUnlocks(id)
                    .onSuccess { unlocked -> _uiState.update { it.copy(unlockedEpisodes = unlocked.toSet()) } }
            }
        }
    }

    fun isEpisodeAccessible(episodeNum: Int): Boolean {
        val state = _uiState.value
        // A free limit of zero or less means the gate is off and every episode plays.
        if (state.freeEpisodeLimit <= 0) return true
        // With a free limit of 10, episodes 1 to 10 pass here; episode 12 then depends only on the
        // unlock set.
        if (episodeNum <= state.unlockedUpTo) return true
        return state.unlockedEpisodes.contains(episodeNum)
    }

    fun selectEpisode(episode: SeriesEpisode) {
        Log.d(TAG, "selectEpisode: ep=${episode.ep} url=${episode.resourceLink?.take(60)}")
        if (!isEpisodeAccessible(episode.ep)) {
            val cur = _uiState.value
            // Auto-unlock starts only after the viewer has watched at least the free limit;
            // otherwise the confirm dialog is shown below.
            if (cur.autoUnlock && cur.watchedEpisodes >= cur.freeEpisodeLimit) {
                _uiState.update { it.copy(pendingUnlockEpisode = episode.ep, episodeSheetVisible = false) }
                viewModelScope.launch {
                    coinRepository.unlockEpisode(cur.subjectId, episode.ep)
                        .onSuccess {
                            _uiState.update {
                                it.copy(
                                    unlockedEpisodes = it.unlockedEpisodes + episode.ep,
                                    pendingUnlockEpisode = null
                                )
                            }
                            // The episode is now in unlockedEpisodes, so this second call passes
                            // the access check and plays it with forcePlay set.
                            selectEpisode(episode)
                        }
                        .onFailure { _uiState.update { it.copy(insufficientCoinsSheetVisible = true) } }
                }
                return
            }
            _uiState.update {
                it.copy(
                    pendingUnlockEpisode = episode.ep,
                    unlockDialogVisible = true,
                    episodeSheetVisible = false
                )
            }
            return
        }
        _uiState.update { it.copy(currentEpisode = episode, forcePlay = true, episodeSheetVisible = false) }
    }

    fun restoreFromMiniPlayer(episode: SeriesEpisode) {
        _uiState.update { it.copy(currentEpisode = episode) }
    }

    /**
     * Reads and clears the flag in one call, so a player that calls it on each state change starts
     * playback once per request.
     */
    fun consumeForcePlay(): Boolean {
        val current = _uiState.value.forcePlay
        if (current) _uiState.update { it.copy(forcePlay = false) }
        return current
    }

    fun setResumePosition(positionMs: Long) {
        _uiState.update { it.copy(resumePositionMs = positionMs) }
    }

    /**
     * Returns 0 when no position is pending and only then leaves the state untouched.
     */
    fun consumeResumePosition(): Long {
        val ms = _uiState.value.resumePositionMs
        if (ms > 0L) _uiState.update { it.copy(resumePositionMs = 0L) }
        return ms
    }

    /**
     * Looks up by episode number rather than list position, and does nothing when ep + 1 is not
     * loaded yet; going through selectEpisode keeps the coin gate in force.
     */
    fun selectNextEpisode() {
        val cur = _uiState.value
        val current = cur.currentEpisode ?: return
        val next = cur.episodes.find { it.ep == current.ep + 1 } ?: return
        selectEpisode(next)
    }

    fun selectPreviousEpisode() {
        val cur = _uiState.value
        val current = cur.currentEpisode ?: return
        val prev = cur.episodes.find { it.ep == current.ep - 1 } ?: return
        selectEpisode(prev)
    }

    /**
     * currentPositionMs is stored as the resume point, so after the switch the player continues
     * from the same moment.
     */
    fun selectResolution(resolution: Int, currentPositionMs: Long = 0L) {
        val current = _uiState.value
        if (current.resolution == resolution) return
        // Prefer the same episode at the new resolution, else any episode at it; otherwise reload the list.
        val currentEp = current.currentEpisode?.ep
        val episode = currentEp?.let { ep ->
            current.episodes.find { it.ep == ep && it.resolution == resolution }
        } ?: current.episodes.find { it.resolution == resolution }
        if (episode != null) {
            _uiState.update {
                it.copy(
                    resolution = resolution,
                    currentEpisode = episode,
                    resumePositionMs = currentPositionMs,
                    forcePlay = true
                )
            }
        } else {
            // No loaded episode has this resolution, so the list is cleared and refetched from
            // season 1. currentEp is passed as the target so the same episode is chosen again when
            // it arrives.
            _uiState.update {
                it.copy(
                    resolution = resolution,
                    episodes = emptyList(),
                    resumePositionMs = currentPositionMs,
                    forcePlay = true
                )
            }
            loadEpisodes(current.subjectId, 1, resolution, currentEp)
        }
    }

    /**
     * Fetches all pages of a season in order, publishing the growing list after each page, and
     * finally picks the target episode and asks for playback.
     */
    fun loadEpisodes(subjectId: String, season: Int, resolution: Int = 0, targetEp: Int? = null) {
        // Only one paging loop runs at a time; the old one is cancelled before the loading flags
        // are reset.
        episodeLoadJob?.cancel()
        _uiState.update { it.copy(isEpisodeLoading = true, episodeLoadFailed = false) }
        episodeLoadJob = viewModelScope.launch {
            val collected = mutableListOf<SeriesEpisode>()
            var page = 1
            try {
                while (true) {
                    var pageItems: List<SeriesEpisode>? = null
                    var attempt = 0
                    // Each page gets at most two attempts, with a one-second pause only between
                    // the first and second.
                    while (attempt < 2) {
                        attempt++
                        pageItems = movieRepository.getSeriesEpisodes(
                            subjectId,
                            season,
                            resolution = resolution,
                            perPage = EPISODE_BATCH_SIZE,
                            page = page
                        ).onFailure { Log.w(TAG, "loadEpisodes: page $page retry $attempt failed", it) }
                            .getOrNull()?.episodes
                        if (pageItems != null) break
                        if (attempt == 1) delay(1_000)
                    }
                    // After two failed attempts the page counts as empty, which makes it shorter
                    // than a full batch, so the size check below ends the paging.
                    val batch = pageItems ?: emptyList()
                    collected.addAll(batch)

                    _uiState.update {
                        it.copy(
                            episodes = collected.toList(),
                            errorMessage = null
                        )
                    }

                    // A short page means the last one has been reached.
                    if (batch.size < EPISODE_BATCH_SIZE) break
                    // With 60 episodes the pages hold 25, 25 and 10, and the loop stops after the
                    // third request; with exactly 50 a third, empty page is still fetched.
                    page++
                }
                // Prefers the requested episode number and otherwise the first collected episode
                // of this season. The episode is switched to only when it passes the coin gate;
                // otherwise the current one stays.
                val target = collected.firstOrNull { it.ep == targetEp }
                    ?: collected.firstOrNull { it.se == season }
                _uiState.update {
                    it.copy(
                        isEpisodeLoading = false,
                        currentEpisode = if (target != null && isEpisodeAccessible(target.ep)) target else it.currentEpisode,
                        forcePlay = true
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancellation by a newer load is not reported as a failure by
                // the generic handler.
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "loadEpisodes: aborted after ${collected.size} episodes", e)
                _uiState.update {
                    it.copy(errorMessage = e.message, isEpisodeLoading = false, episodeLoadFailed = true)
                }
            }
        }
    }

    fun loadSeasons(subjectId: String, initialEpisode: Int) {
        viewModelScope.launch {
            movieRepository.getSeriesSeasons(subjectId).map { it.seasons.orEmpty() }
                .onSuccess { seasons ->
                    _uiState.update {
                        // Selects the first season whose maxEp reaches initialEpisode, with a
                        // missing maxEp treated as 0. With maxEp 20 and 40, episode 25 selects the
                        // second season; with no seasons it falls back to 1.
                        it.copy(
                            seasons = seasons,
                            selectedSeason = seasons.find { season -> initialEpisode <= (season.maxEp ?: 0) }?.se
                                ?: seasons.firstOrNull()?.se ?: 1
                        )
                    }
                }
        }
    }

    /**
     * Reads title, cover and resolution once before launching, so all episodes in one call are
     * queued with the same values, in list order.
     */
    fun downloadEpisodes(episodes: List<SeriesEpisode>) {
        val current = _uiState.value
        val subjectId = current.subjectId
        val detail = current.seriesDetail
        // Queued jobs use these defaults when the series detail has not loaded.
        val title = detail?.title ?: "Short"
        val coverUrl = detail?.cover?.url ?: ""
        val resolution = current.resolution
        viewModelScope.launch {
            for (episode in episodes) {
                downloadManager.enqueueShortEpisode(subjectId, title, episode, resolution, coverUrl)
            }
        }
    }

    fun updateSavedPosition(currentPositionMs: Long) {
        val current = _uiState.value
        // canSavePosition mirrors the saved flag from observeSavedState, so positions are stored
        // only for saved series.
        if (!current.canSavePosition) return
        viewModelScope.launch {
            savedShortsRepository.updateWatchPosition(
                subjectId = current.subjectId,
                episode = current.currentEpisode?.ep ?: 1,
                positionMs = currentPositionMs
            )
        }
    }

    fun toggleSaved(currentPositionMs: Long = 0L) {
        val current = _uiState.value
        viewModelScope.launch {
            // totalEpisodes is the size of the list loaded so far, which can be smaller while
            // paging is still running.
            savedShortsRepository.toggleSavedWithPosition(
                subjectId = current.subjectId,
                episode = current.currentEpisode?.ep ?: 1,
                positionMs = currentPositionMs,
                coverUrl = current.seriesDetail?.cover?.url ?: "",
                title = current.seriesDetail?.title ?: "",
                totalEpisodes = current.episodes.size
            )
        }
    }

    fun triggerShare() {
        val current = _uiState.value
        viewModelScope.launch {
            val shareText = shareConfigRepository.buildShareText(current.subjectId, current.seriesDetail?.title ?: "")
            // Suspends until collectors take the text, so the coroutine stays alive while the
            // screen is collecting.
            _shareEvent.emit(shareText)
        }
    }

    fun toggleDownloadSheet() {
        _uiState.update { it.copy(downloadSheetVisible = !it.downloadSheetVisible) }
    }

    fun dismissDownloadSheet() {
        _uiState.update { it.copy(downloadSheetVisible = false) }
    }

    fun toggleEpisodeSheet() {
        _uiState.update { it.copy(episodeSheetVisible = !it.episodeSheetVisible) }
    }

    fun dismissEpisodeSheet() {
        _uiState.update { it.copy(episodeSheetVisible = false) }
    }

    fun dismissUnlockDialog() {
        _uiState.update { it.copy(pendingUnlockEpisode = null, unlockDialogVisible = false) }
    }

    fun dismissInsufficientCoinsSheet() {
        _uiState.update { it.copy(insufficientCoinsSheetVisible = false) }
    }

    fun openCoinPlansSheet() {
        _uiState.update { it.copy(insufficientCoinsSheetVisible = false, coinPlansSheetVisible = true) }
        // Plans are fetched only while the cached list is empty, so reopening the sheet reuses
        // them.
        if (_uiState.value.coinPlans.isEmpty()) {
            viewModelScope.launch {
                coinRepository.getState()
                    .onSuccess { coins -> _uiState.update { it.copy(coinPlans = coins.plans) } }
            }
        }
    }

    fun dismissCoinPlansSheet() {
        _uiState.update { it.copy(coinPlansSheetVisible = false) }
    }

    fun dismissCoinPaymentMessage() {
        _uiState.update { it.copy(coinPaymentMessage = null, coinPaymentCompleted = false) }
    }

    fun toggleAutoUnlock(enabled: Boolean) {
        _uiState.update { it.copy(autoUnlock = enabled) }
    }

    fun purchaseCoinPlan(coinPlanId: Long, methodId: Long, phoneNumber: String) {
        // Blocks a second purchase while one is in progress; purchasing stays true until
        // pollCoinPayment finishes or the initiation fails.
        if (_uiState.value.purchasing) return
        _uiState.update {
            it.copy(
                purchasing = true,
                coinPaymentMessage = context.getString(R.string.payment_waiting),
                coinPaymentCompleted = false
            )
        }
        viewModelScope.launch {
            // Polling starts only when the response reports success and carries a request id;
            // otherwise its message is shown and purchasing is cleared.
            coinRepository.initiatePayment(coinPlanId, methodId, phoneNumber)
                .onSuccess { init -> init.requestId?.takeIf { init.success }?.let(::pollCoinPayment) ?: _uiState.update { it.copy(purchasing = false, coinPaymentMessage = init.message) } }
                .onFailure { e -> _uiState.update { it.copy(purchasing = false, coinPaymentMessage = e.message) } }
        }
    }

    /**
     * Checks the status once; whatever the outcome it clears purchasing and refreshes coins,
     * keeping the previous message when the status has none.
     */
    fun pollCoinPayment(paymentRequestId: Long) {
        viewModelScope.launch {
            coinRepository.getPaymentStatus(paymentRequestId)
                .onSuccess { status -> _uiState.update { it.copy(coinPaymentCompleted = status.status == "completed", coinPaymentMessage = status.message ?: it.coinPaymentMessage) } }
            _uiState.update { it.copy(purchasing = false) }
            refreshCoinState()
        }
    }

    fun confirmUnlock() {
        val current = _uiState.value
        val targetEp = current.pendingUnlockEpisode ?: return
        // Guards against repeated taps while an unlock request is running.
        if (current.unlocking) return
        _uiState.update { it.copy(unlocking = true) }
        viewModelScope.launch {
            try {
                val result = coinRepository.unlockEpisode(current.subjectId, targetEp)
                if (result is ApiResult.Success) {
                    // Looked up in the snapshot taken before the request. When the episode is not
                    // loaded, playback is not forced and the current episode stays.
                    val unlockedEpisode = current.episodes.firstOrNull { it.ep == targetEp }
                    _uiState.update {
                        it.copy(
                            unlocking = false,
                            unlockDialogVisible = false,
                            pendingUnlockEpisode = null,
                            unlockedEpisodes = it.unlockedEpisodes + targetEp,
                            currentEpisode = unlockedEpisode ?: it.currentEpisode,
                            forcePlay = unlockedEpisode != null
                        )
                    }
                    // Refresh to get updated unlock info
                    refreshCoinState(current.subjectId)
                } else {
                    // Only an ApiResult.Error supplies a message; any other non-success result
                    // clears errorMessage.
                    _uiState.update { it.copy(unlocking = false, errorMessage = (result as? ApiResult.Error)?.message) }
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(unlocking = false, errorMessage = e.message) }
            }
        }
    }

    companion object {
        /**
         * Page size for loadEpisodes; a page with fewer items than this marks the end of the list.
         */
        const val EPISODE_BATCH_SIZE = 25
        private const val TAG = "ShortsPlayerVM"
    }
}
