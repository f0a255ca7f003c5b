/*
 * Drives the movie home screen. It loads the bottom tab list, hides some tabs by keyword and picks
 * a default tab. Then it loads that tab's content through one of three repository calls, chosen by
 * tab type and page. Every request writes into the single `_uiState` flow, which the screen reads
 * through `uiState`. A tab switch goes through `onTabSelected`: it either swaps in cached content
 * and refreshes in the background, or clears the flags and fetches from the network. Foreground
 * failures feed `scheduleAutoRetry`, which counts down `retryDelay` once a second and then runs
 * the failed call again. `refresh`, `cancelAutoRetry` and a successful tab-list load reset that
 * countdown.
 */
package com.albelia.app.presentation.movie

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import android.util.Log
import com.albelia.app.data.dto.MovieBlock
import com.albelia.app.data.dto.MovieSubject
import com.albelia.app.data.dto.MovieTab
import com.albelia.app.data.dto.MovieTrendingLatestEvent
import com.albelia.app.data.dto.SubjTrenListRequest
import com.albelia.app.data.dto.TrendingPageRequest
import com.albelia.app.data.repository.ContinueWatchingRepository
import com.albelia.app.data.repository.SavedShortsRepository
import com.albelia.app.domain.repository.MovieRepository
import com.albelia.app.domain.repository.NollywoodRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.UUID
import javax.inject.Inject

/**
 * Hilt injects the four repositories. The `init` block below starts the tab-list load as soon as
 * the view model is constructed.
 */
@HiltViewModel
class MovieHomeViewModel @Inject constructor(
    val movieRepository: MovieRepository,
    val nollywoodRepository: NollywoodRepository,
    private val savedShortsRepository: SavedShortsRepository,
    val continueWatchingRepository: ContinueWatchingRepository
) : ViewModel() {

    companion object {
        private const val TAG = "MovieHomeViewModel"

        // Transient-failure retry policy (auto-fired when API fails)
        private const val MAX_AUTO_RETRIES = 3
        /**
         * Indexed by `attempt - 1`, so it must hold at least `MAX_AUTO_RETRIES` entries. With 3
         * retries this reads indexes 0 to 2: the first retry waits 4 s, the second 12 s and the
         * third 30 s.
         */
        private val AUTO_RETRY_DELAYS_SEC = intArrayOf(4, 12, 30)

        // Tab names that should be hidden from display
        private val EXCLUDED_TAB_KEYWORDS = listOf("live", "music", "game", "buzzbox")
    }

    /**
     * Holds the one countdown coroutine. `scheduleAutoRetry` cancels the previous job before it
     * stores a new one, so only the latest countdown can fire.
     */
    private var retryJob: Job? = null
    /**
     * A tab name fragment waiting to be matched. It is cleared only when a tab matches, so a
     * fragment that matches nothing stays pending and is tried again after each tab-list load.
     */
    private var pendingInitialTab: String? = null
    /**
     * Set and cleared only inside `loadTrendingV2` for pages above 1. `loadNextPage` reads it so
     * that a page-2+ request does not start while another is in flight.
     */
    private var nextPageLoading = false

    /** All saved shorts, newest first */
    val savedShorts =
        savedShortsRepository.observeAll()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Continue watching items */
    val continueWatching =
        continueWatchingRepository.observeAll()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * `version` starts as a random UUID and is sent with every content request. `refresh` and each
     * tab switch replace it. `page = 1` with `hasMore = true` means the first `loadNextPage` call
     * asks for page 2.
     */
    private val _uiState = MutableStateFlow(
        MovieHomeUiState(
            isLoading = false,
            isRefreshing = false,
            error = null,
            bottomTabs = null,
            tabs = emptyList(),
            selectedTab = null,
            blocks = emptyList(),
            pageBlocks = emptyList(),
            subjects = emptyList(),
            version = UUID.randomUUID().toString(),
            tabVersion = null,
            trendingTitle = null,
            page = 1,
            hasMore = true,
            selectedSubjectId = null,
            retryAttempt = 0,
            retryDelay = 0
        )
    )
    /**
     * Read-only view of `_uiState`. All writes go through `_uiState.update`.
     */
    val uiState: StateFlow<MovieHomeUiState> = _uiState.asStateFlow()
    init {
        Log.d(TAG, "Initializing MovieHomeViewModel")
        // The first load starts here, with `isLoading` still false, so no loading flag is raised
        // for it.
        loadInitialData()
    }

    /** Filters out tabs without a name or whose name contains a blocked keyword (e.g. "Live", "Music"). */
    fun filterTabs(tabs: List<MovieTab>): List<MovieTab> =
        tabs.filter { tab ->
            val name = tab.name?.trim()?.lowercase() ?: return@filter false
            // Matching is by lowercase substring after trimming. For example, "Live Sports"
            // becomes "live sports", contains "live" and is dropped. A tab with a null name was
            // already rejected on the line above.
            EXCLUDED_TAB_KEYWORDS.none { name.contains(it) }
        }

    /**
     * Maps a flat list of [MovieSubject] to a [MovieTrendingLatestEvent] list,
     * numbering positions from 1.
     */
    private fun buildLatestEvents(items: List<MovieSubject>): List<MovieTrendingLatestEvent> =
        items.mapIndexed { idx, subject ->
            MovieTrendingLatestEvent(
                subjectId = subject.subjectId ?: "0",
                pos = idx + 1
            )
        }

    /**
     * Cancel any pending silent-error auto-retry cycle.
     * Call this when a network is confirmed healthy to prevent stale retries
     * from firing after the network has already recovered.
     */
    fun cancelAutoRetry() {
        // The retry operation runs inside this job after the countdown, so cancelling during the
        // countdown stops the pending call. A call already launched by the operation is not
        // stopped.
        retryJob?.cancel()
        retryJob = null
        // Setting `retryAttempt` back to 0 makes the next failure start again at the first delay
        // of 4 s instead of counting toward the limit.
        if (_uiState.value.retryAttempt != 0 || _uiState.value.retryDelay != 0) {
            _uiState.update { it.copy(retryAttempt = 0, retryDelay = 0) }
        }
    }

    /**
     * Makes two back-to-back tab-list requests, then hands off to the backoff cycle. Both success
     * branches store the tabs, apply any pending jump and then load the default tab's content.
     */
    fun loadInitialData() {
        Log.d(TAG, "loadInitialData: Starting initial data load")
        // The launch is not kept in any field, so calling this again while a load is running
        // starts a second, independent request.
        viewModelScope.launch {
            // Attempt 1 — stale data is fine; background revalidation will keep it fresh.
            movieRepository.getBottomTabs()
                .onSuccess { bottomTabs ->
                    val visibleTabs = filterTabs(bottomTabs.tabList ?: emptyList())
                    // Logged only; a null `tabList` is treated as empty by `filterTabs`.
                    Log.d(TAG, "loadInitialData: Fetched ${visibleTabs.size} visible (of ${bottomTabs.tabList?.size}) tabs from cache or API")
                    // Prefers the first visible tab of type "TrenTab" and otherwise takes the
                    // first visible tab. If no tab survives the filter, `defaultTab` is null and
                    // no content loads.
                    val defaultTab = visibleTabs.firstOrNull { it.btTabType == "TrenTab" }
                        ?: visibleTabs.firstOrNull()
                    // Logged only.
                    Log.d(TAG, "loadInitialData: Selected default tab: ${defaultTab?.name} (ID: ${defaultTab?.tabId})")

                    // A successful tab-list load also resets the retry counters. This is the only
                    // success path in this class that does so.
                    _uiState.update {
                        it.copy(
                            bottomTabs = bottomTabs,
                            tabs = visibleTabs,
                            selectedTab = defaultTab,
                            isLoading = false,
                            isRefreshing = false,
                            retryAttempt = 0,
                            retryDelay = 0
                        )
                    }

                    // This runs after the tabs are stored so a jump requested earlier can find its
                    // tab; a jump (here or already made) loads its own tab, so the default content
                    // loads only while the default tab stays selected.
                    applyPendingInitialTab()

                    // Content loads only if the default tab is still the selected one (compared
                    // with ==). For example, if a pending "drama" jump selected another tab,
                    // `onTabSelected` has already loaded that tab, so this call is skipped to
                    // avoid a duplicate load.
                    defaultTab?.takeIf { it == _uiState.value.selectedTab }?.let { loadTabContent(silent = false) }
                }
                .onFailure { e ->
                    // Attempt 1 failed — immediate in-flight retry before showing an error.
                    // Covers cold-launch DNS/timeout glitches.
                    Log.w(TAG, "loadInitialData: Attempt 1 failed (${e.message}) — trying immediate retry 1/1")
                    // An immediate second attempt with no delay before it.
                    movieRepository.getBottomTabs()
                        .onSuccess { bottomTabs ->
                            val visibleTabs = filterTabs(bottomTabs.tabList ?: emptyList())
                            // Logged only.
                            Log.d(TAG, "loadInitialData: Immediate retry succeeded — ${visibleTabs.size} visible tabs")
                            // Same default-tab rule as the first attempt: a "TrenTab" tab first,
                            // otherwise the first visible tab.
                            val defaultTab = visibleTabs.firstOrNull { it.btTabType == "TrenTab" }
                                ?: visibleTabs.firstOrNull()
                            // Same state write as the first success branch.
                            _uiState.update {
                                it.copy(
                                    bottomTabs = bottomTabs,
                                    tabs = visibleTabs,
                                    selectedTab = defaultTab,
                                    isLoading = false,
                                    isRefreshing = false,
                                    retryAttempt = 0,
                                    retryDelay = 0
                                )
                            }
                            // Must follow the state update above, because `applyPendingInitialTab`
                            // reads `tabs` from the state.
                            applyPendingInitialTab()
                            // Same guard as in the first branch: skip the load when a jump has
                            // changed the selection.
                            defaultTab?.takeIf { it == _uiState.value.selectedTab }?.let { loadTabContent(silent = false) }
                        }
                        .onFailure { retryError ->
                            // Both attempts failed — schedule background auto-retry with backoff.
                            Log.e(TAG, "loadInitialData: Immediate retry also failed — scheduling background retry", retryError)
                            // `retryAttempt` is left as it is, so consecutive failed cycles move
                            // through the 4 s, 12 s and 30 s delays instead of restarting.
                            _uiState.update {
                                it.copy(
                                    isLoading = false,
                                    isRefreshing = false,
                                    error = null,        // don't surface as a hard error
                                    retryDelay = 0
                                )
                            }
                            // Each retry re-runs the whole two-attempt sequence. With three
                            // retries, a network that stays down sees 2 + 3 × 2 = 8 tab-list
                            // requests before the cycle gives up.
                            scheduleAutoRetry { loadInitialData() }
                        }
                }
        }
    }

    /**
     * Public API to jump to a specific tab if it exists.
     */
    fun jumpToTabContaining(name: String) {
        // Stores the fragment first, so if the tabs are not loaded yet the jump is applied after
        // `loadInitialData` stores them.
        pendingInitialTab = name
        applyPendingInitialTab()
    }

    /** If a previous call to [jumpToTabContaining] is pending AND tabs are loaded, switch to it. */
    fun applyPendingInitialTab() {
        // Nothing is pending, so there is nothing to do.
        val target = pendingInitialTab ?: return
        val tabs = _uiState.value.tabs
        // Leaves `pendingInitialTab` set so that a later call can still match it.
        if (tabs.isEmpty()) return  // tabs not ready yet; will retry after they load
        // Takes the first tab, in list order, whose name contains the target ignoring case. For
        // example, "drama" matches "Short Drama".
        val match = tabs.firstOrNull {
            it.name?.contains(target, ignoreCase = true) == true
        } ?: return
        // Consumed even when the match is already selected, so a jump applies at most once.
        pendingInitialTab = null
        if (_uiState.value.selectedTab?.tabId != match.tabId) {
            Log.v(TAG, "applyPendingInitialTab: jumping to tab '${match.name}'")
            // `onTabSelected` also loads the new tab's content, which is why the callers in
            // `loadInitialData` skip the default load after a jump.
            onTabSelected(match)
        }
    }

    /**
     * Loads the tab that is selected when this runs, not when the request returns. Retries
     * therefore follow the user's current selection.
     */
    fun loadTabContent(silent: Boolean = false) {
        val tabId = _uiState.value.selectedTab?.tabId ?: run {
            Log.w(TAG, "loadTabContent: No tab selected, skipping load")
            return
        }
        // Logs `tabVersion`, but the request below sends the screen-level `version` UUID.
        Log.d(TAG, "loadTabContent: Loading tab=$tabId version=${_uiState.value.tabVersion} silent=$silent")
        viewModelScope.launch {
            // Always fetches page 1; further pages come from `loadTrendingV2`.
            movieRepository.getTabOperating(tabId, page = 1, version = _uiState.value.version)
                .onSuccess { response ->
                    // A tab chosen while this one loaded (the short-drama feed's jump) keeps its own content.
                    if (_uiState.value.selectedTab?.tabId != tabId) return@onSuccess
                    // A null block list counts as 0 blocks, which takes the empty-state path
                    // below.
                    val blockCount = response.blocks?.size ?: 0
                    val hasTrending = !response.trendingTitle.isNullOrEmpty()
                    val hasBannerBlocks = response.bannerBlocks?.isNotEmpty() == true
                    Log.d(TAG, "loadTabContent: Loaded $blockCount blocks, trendingTitle=$hasTrending, bannerBlocks=$hasBannerBlocks, version=${response.version}")
                    // This check and the loop below only log; they do not change state.
                    if (response.bannerBlocks != null) {
                        response.bannerBlocks.forEach { bb ->
                            val posterCount = bb.poster?.size ?: 0
                            Log.d(TAG, "loadTabContent: bannerBlock pos=${bb.pos} type=${bb.type} posters=$posterCount firstUrl=${bb.poster?.firstOrNull()?.firstOrNull()?.url}")
                        }
                    }

                    // An empty tab is shown as an empty state without an error. `hasMore = false`
                    // stops `loadNextPage` from asking for more pages.
                    if (blockCount == 0) {
                        Log.d(
                            TAG,
                            "loadTabContent: Tab content is empty (Empty State). Not setting error to keep UI clean."
                        )
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                isRefreshing = false,
                                blocks = emptyList(),
                                trendingTitle = null,
                                hasMore = false,
                                error = null,
                                // Do NOT reset retryAttempt/retryDelay here — this was a successful response.
                                // They are cleared by refresh() or cancelAutoRetry().
                            )
                        }
                        // Skips the content update below.
                        return@onSuccess
                    }
                    // Only `blocks`, the version, the title and the flags are replaced here;
                    // `subjects` and `pageBlocks` keep their previous values.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isRefreshing = false,
                            blocks = response.blocks ?: emptyList(),
                            tabVersion = response.version,
                            trendingTitle = response.trendingTitle,
                            hasMore = response.pageResponse?.getIsNext() ?: false,
                            error = null,
                            // Do NOT reset retryAttempt/retryDelay here — see note above.
                        )
                    }
                    // Logged only.
                    Log.d(TAG, "loadTabContent: State updated, UI will re-render with ${blockCount} blocks")
                }
                .onFailure { e ->
                    if (silent) {
                        // Background refresh: phantom success — keep user on cached UI.
                        // Do NOT touch error/loading state so the screen stays stable.
                        Log.w(TAG, "loadTabContent: Background refresh failed silently", e)
                    } else {
                        // Foreground load failed — start the silent retry cycle so the user
                        // sees ongoing activity instead of a dead-end error snackbar.
                        Log.w(TAG, "loadTabContent: Load failed — scheduling auto-retry", e)
                        // Clears the loading flags without setting an error, so the UI shows only
                        // the retry countdown.
                        _uiState.update { it.copy(isLoading = false, isRefreshing = false, error = null) }
                        // The retry calls `loadTabContent` again, which reads whichever tab is
                        // selected when the countdown ends.
                        scheduleAutoRetry { loadTabContent(silent = false) }
                    }
                }
        }
    }

    /**
     * Fetches fresh block content for [tab] in the background after a cache hit,
     * using the stored tab version. The UI is only updated when blocks arrive
     * and the tab is still selected.
     */
    suspend fun silentlyRefreshTabContent(tab: MovieTab?) {
        // A null tab or a null `tabId` ends the call without any state change.
        tab ?: return
        val tabId = tab.tabId ?: return
        Log.d(TAG, "silentlyRefreshTabContent: background refresh for tab=$tabId")
        // Unlike `loadTabContent`, this sends the stored `tabVersion`, which was set from the
        // cached response in `onTabSelected`.
        val version = _uiState.value.tabVersion
        // Only success is handled, so a failed refresh leaves the cached content on screen.
        movieRepository.getTabOperating(tabId, page = 1, version = version)
            .onSuccess { response ->
                val freshBlocks = response.blocks ?: emptyList()
                Log.d(TAG, "silentlyRefreshTabContent: refreshed ${freshBlocks.size} blocks")
                // An empty result keeps the cached blocks rather than blanking the tab.
                if (freshBlocks.isNotEmpty()) {
                    // The selected-tab check sits inside the update lambda, so it is made against
                    // the same state it modifies. A user who switched tabs during the request
                    // keeps the new tab's content.
                    _uiState.update { current ->
                        if (current.selectedTab?.tabId == tabId) {
                            current.copy(
                                blocks = freshBlocks,
                                tabVersion = response.version,
                                trendingTitle = response.trendingTitle
                            )
                        } else current
                    }
                }
            }
    }

    /**
     * Fetches the tab list from the network in the background and silently swaps
     * in any changes (e.g. renamed or reordered tabs) without triggering a shimmer.
     */
    suspend fun silentlyRevalidateTabs() {
        // Returns false when the cached tab list is still considered fresh; in that case nothing
        // is fetched.
        val needsRefresh = movieRepository.getBottomTabsIfStale()
        if (!needsRefresh) return

        // Logged only.
        Log.d(TAG, "silentlyRevalidateTabs: Tab list refreshed in background")
        // Fetches the tab list that the staleness check reported as out of date.
        movieRepository.getBottomTabs()
            .onSuccess { freshTabs ->
                val visibleTabs = filterTabs(freshTabs.tabList ?: emptyList())
                // The current selection is kept by `tabId` when it still exists. Otherwise the
                // first "TrenTab" tab, then the first visible tab, takes its place.
                val currentTabId = _uiState.value.selectedTab?.tabId
                val resolvedTab = visibleTabs.firstOrNull { it.tabId == currentTabId }
                    ?: visibleTabs.firstOrNull { it.btTabType == "TrenTab" }
                    ?: visibleTabs.firstOrNull()
                // Only the tab list and the selection change here; no content load is started,
                // even if the selected tab changed.
                _uiState.update { current ->
                    current.copy(
                        bottomTabs = freshTabs,
                        tabs = visibleTabs,
                        selectedTab = resolvedTab ?: current.selectedTab
                    )
                }
            }
    }

    /**
     * Pull-to-refresh entry point, also reached through `retry`.
     */
    fun refresh() {
        Log.d(TAG, "refresh: Refreshing content")
        // Cancels the countdown and sets `retryAttempt` back to 0, so a user refresh never
        // inherits an exhausted retry count.
        cancelAutoRetry()   // user is taking action — reset the silent retry cycle

        // Read before the load starts to decide which branch runs.
        val selectedTab = _uiState.value.selectedTab
        // With no tab selected yet, nothing can be reloaded, so the whole initial load starts
        // again.
        if (selectedTab == null) {
            // Tab hasn't loaded yet — fall back to full initial load instead of silently dropping the tap
            Log.d(TAG, "refresh: no selected tab — falling back to loadInitialData()")
            // This is the only place in this class where a tab-list load sets `isLoading` before
            // it starts.
            _uiState.update { it.copy(isLoading = true, error = null) }
            // Runs the full two-attempt tab-list load again.
            loadInitialData()
            // Skips the tab reload below.
            return
        }

        // Invalidate cache so revalidation fetches from network
        selectedTab.tabId?.let { movieRepository.invalidateTabCache(it) }

        // A new request version, so the following load is sent with a different `version` value.
        val newVersion = UUID.randomUUID().toString()
        // Clears all content and pagination before reloading. `isLoading` is not set here, so the
        // UI sees empty lists until the response arrives.
        _uiState.update { 
            it.copy(
                error = null, 
                blocks = emptyList(),
                pageBlocks = emptyList(),
                subjects = emptyList(),
                version = newVersion, 
                tabVersion = null,
                page = 1,
                hasMore = true
            )
        }
        // "SubjTab" tabs use the type-list endpoint; all other tab types use the tab-operating
        // endpoint.
        if (selectedTab.btTabType == "SubjTab") {
            // The same loader that `onTabSelected` uses for "SubjTab" tabs.
            loadTypeList(selectedTab)
        } else {
            // Loads the content of the tab that is still selected.
            loadTabContent()
        }
    }

    /** User-triggered retry — cancels any running auto-retry and starts fresh. */
    fun retry() {
        // Logged only.
        Log.d(TAG, "retry: user-triggered")
        // Same path as pull-to-refresh.
        refresh()
    }

    /**
     * Tabs are compared by `tabId`, so two tabs that both have a null id count as the same tab and
     * the switch is ignored.
     */
    fun onTabSelected(tab: MovieTab) {
        val currentTabId = _uiState.value.selectedTab?.tabId
        if (currentTabId == tab.tabId) {
            // Logged only.
            Log.v(TAG, "onTabSelected: Tab ${tab.name} already selected, ignoring")
            // Re-selecting the current tab triggers no reload.
            return
        }
        
        // Logged only.
        Log.d(TAG, "onTabSelected: Switching from tab=$currentTabId to tab=${tab.tabId} (${tab.name}) type=${tab.btTabType}")
        
        // Try to get cached content from repository first
        val cached = movieRepository.getCachedTabOperating(tab.tabId)
        // A cache hit on a non-"SubjTab" tab switches at once, without a loading state.
        if (cached != null && tab.btTabType != "SubjTab") {
            // Logged only.
            Log.d(TAG, "onTabSelected: Cache hit for tab=${tab.tabId}, blocks=${cached.blocks?.size}")
            // Instant switch from cache; a background refresh follows
            _uiState.update { 
                // `pageBlocks` and `subjects` are emptied, because the cache only provides
                // `blocks`.
                it.copy(
                    isLoading = false,
                    isRefreshing = false,
                    error = null,
                    selectedTab = tab,
                    blocks = cached.blocks ?: emptyList(),
                    pageBlocks = emptyList(),
                    subjects = emptyList(),
                    tabVersion = cached.version,
                    trendingTitle = cached.trendingTitle,
                    page = 1,
                    hasMore = true,
                    version = UUID.randomUUID().toString()
                )
            }
            // Background refresh to ensure content is fresh
            viewModelScope.launch {
                // Runs after the instant switch and keeps the cached blocks if the refresh fails
                // or returns nothing.
                silentlyRefreshTabContent(tab)
            }
            // Skips the network path below.
            return // Skip the network fetch below
        }

        // The network path. `blocks`, `subjects` and `pageBlocks` are not cleared here, so they
        // keep the previous tab's values until the load replaces them. `isLoading = true` also
        // blocks `loadNextPage` meanwhile.
        _uiState.update { 
            // `tabVersion` and `trendingTitle` are reset, and a new `version` UUID is set for the
            // request.
            it.copy(
                selectedTab = tab, 
                isLoading = true, 
                isRefreshing = true, 
                error = null,
                version = UUID.randomUUID().toString(),
                tabVersion = null,
                trendingTitle = null,
                page = 1,
                hasMore = true
            ) 
        }
        
        // Same tab-type dispatch as in `refresh`.
        if (tab.btTabType == "SubjTab") {
            // "SubjTab" content comes from the type-list endpoint.
            loadTypeList(tab)
        } else {
            // Reads the tab just stored in the state.
            loadTabContent()
        }
    }

    /**
     * Only stores the id; the subject itself is not loaded here.
     */
    fun onSubjectClick(subjectId: String) {
        // Logged only.
        Log.d(TAG, "onSubjectClick: Subject clicked, id=$subjectId")
        // The id stays set until `clearSelectedSubject` is called.
        _uiState.update { it.copy(selectedSubjectId = subjectId) }
    }

    /**
     * Pairs with `onSubjectClick`.
     */
    fun clearSelectedSubject() {
        // Logged only.
        Log.d(TAG, "clearSelectedSubject: Clearing selected subject")
        // Clears the id set by `onSubjectClick`.
        _uiState.update { it.copy(selectedSubjectId = null) }
    }

    /**
     * Only clears the error field.
     */
    fun onErrorDismissed() {
        // Logged only.
        Log.d(TAG, "onErrorDismissed: Dismissing error")
        // Only `error` changes; loading and retry fields stay as they are.
        _uiState.update { it.copy(error = null) }
    }

    /**
     * The deletion runs in a coroutine; the `continueWatching` flow reflects it once the
     * repository emits the change.
     */
    fun clearContinueWatching() {
        // Runs in `viewModelScope`, so it is cancelled if the view model is cleared.
        viewModelScope.launch {
            // Deletes every continue-watching entry.
            continueWatchingRepository.clearAll()
        }
    }

    /**
     * Meant for scroll-end callbacks, which may fire many times.
     */
    fun loadNextPage() {
        // One snapshot of the state is used for all the checks below.
        val state = _uiState.value
        // `isLoading` covers a first-page or tab load, and `nextPageLoading` covers a page-2+
        // request that is still in flight.
        if (state.isLoading || nextPageLoading) {
            // Logged only.
            Log.d(TAG, "loadNextPage: Already loading, skipping")
            return
        }
        
        // `hasMore` is false after an empty tab or when the last response had no next page.
        if (!state.hasMore) {
            // Logged only.
            Log.d(TAG, "loadNextPage: No more pages available")
            return
        }
        
        // For example, after page 1 has loaded, `page` is 1 and this requests page 2.
        val nextPage = state.page + 1
        // Logged only.
        Log.d(TAG, "loadNextPage: Loading next page=$nextPage")
        
        // SubjTab tabs are not paginated here; all other tabs use trending V2 pagination
        if (state.selectedTab?.btTabType != "SubjTab") {
            // Only non-"SubjTab" tabs reach this call; for a "SubjTab" tab nothing is requested.
            loadTrendingV2(page = nextPage)
        }
    }

    /**
     * Always requests page 1 with an empty event list. The response's next-page info is stored,
     * but nothing in this class requests further pages for these tabs.
     */
    fun loadTypeList(tab: MovieTab, silent: Boolean = false) {
        // A tab without an id is ignored.
        val tabId = tab.tabId ?: return
        viewModelScope.launch {
            // Logged only.
            Log.d(TAG, "loadTypeList: Loading SubjTab items for tab=$tabId silent=$silent")
            // The tab id is sent as `subjectId`, with no previously seen subjects.
            val request = TrendingPageRequest(
                subjectId = tabId,
                latestEvent = emptyList()
            )
            // Page 1 with the screen-level `version` UUID.
            val rootRequest = SubjTrenListRequest(
                page = 1,
                pageReq = request,
                version = _uiState.value.version
            )
            // The response is applied without checking that this tab is still selected.
            movieRepository.getTypeList(rootRequest)
                .onSuccess { response ->
                    val newSubjects = response.pageBlocks?.blocks2?.flatMap { it.streams ?: emptyList() } 
                        ?: response.trendingBlocks
                        ?: emptyList()
                    
                    // The subjects come from the streams in `pageBlocks.blocks2` when present,
                    // otherwise from `trendingBlocks`, otherwise an empty list.
                    Log.d(TAG, "loadTypeList: Loaded ${newSubjects.size} items for SubjTab (version=${response.version})")
                    
                    // With a title, the subjects are wrapped in one synthetic "TrenBlock" so they
                    // render through the same block layout as other tabs.
                    if (!response.trendingTitle.isNullOrEmpty()) {
                        // Logged only.
                        Log.d(TAG, "loadTypeList: Converting SubjTab response to blocks layout (title=${response.trendingTitle})")
                        // The block id "type_list_<tabId>" stays the same across reloads of the
                        // same tab.
                        val trendingBlock = MovieBlock(
                            blockId = "type_list_${tabId}",
                            blockType = "TrenBlock",
                            blockName = response.trendingTitle,
                            script = com.albelia.app.data.dto.BlockScript(
                                subjects = newSubjects
                            )
                        )
                        // `page` comes from the response's next-page info and falls back to 1;
                        // `hasMore` falls back to false.
                        _uiState.update { 
                            it.copy(
                                isLoading = false,
                                isRefreshing = false,
                                blocks = listOf(trendingBlock),
                                pageBlocks = response.pageList?.blocks2 ?: emptyList(),
                                subjects = emptyList(), // Clear subjects as they are now in blocks
                                trendingTitle = response.trendingTitle,
                                tabVersion = response.version,
                                page = response.pageList?.nextPage?.page ?: 1,
                                hasMore = response.pageList?.nextPage?.hasNext ?: false,
                                error = null
                            )
                        }
                    } else {
                        // Without a title, the subjects are stored as a flat list and `blocks` is
                        // left unchanged.
                        _uiState.update { 
                            it.copy(
                                isLoading = false,
                                isRefreshing = false,
                                subjects = newSubjects,
                                tabVersion = response.version,
                                page = response.pageList?.nextPage?.page ?: 1,
                                hasMore = response.pageList?.nextPage?.hasNext ?: false,
                                error = null
                            )
                        }
                    }
                    // Logged only.
                    Log.d(TAG, "loadTypeList: State updated with ${_uiState.value.subjects.size} subjects, NextPage=${response.pageList?.nextPage}")
                }
                .onFailure { e ->
                    if (silent) {
                        // Background refresh: phantom success — preserve current UI
                        Log.w(TAG, "loadTypeList: Background refresh failed silently", e)
                    } else {
                        // Foreground call — leave error null;
                        // show retry indicator in the UI.
                        Log.w(TAG, "loadTypeList: Load failed — scheduling auto-retry", e)
                        // Clears the loading flags without setting an error, so the UI shows only
                        // the countdown.
                        _uiState.update { it.copy(isLoading = false, isRefreshing = false, error = null) }
                        // The retry reuses the same `tab` object captured here, not the tab
                        // selected when the countdown ends.
                        scheduleAutoRetry { loadTypeList(tab, silent = false) }
                    }
                }
        }
    }

    /**
     * Fetches trending content for the selected tab. Page 1 replaces the blocks; later pages
     * append to them.
     */
    fun loadTrendingV2(page: Int = 1) {
        // Nothing is selected, so nothing is requested.
        val tab = _uiState.value.selectedTab ?: return
        // A tab without an id is ignored.
        val tabId = tab.tabId ?: return
        // This snapshot, taken before the launch, supplies the request `version` and the base list
        // that later pages append their blocks to.
        val state = _uiState.value
        // Decides whether previously seen subjects are sent with the request.
        val isTrenTab = tab.btTabType == "TrenTab"

        // Latest events are built from the currently loaded subjects, except on the TrenTab
        val latestEvents = if (!isTrenTab) buildLatestEvents(state.subjects) else emptyList()

        // Logged only.
        Log.d(TAG, "loadTrendingV2: tabId=$tabId page=$page isTrenTab=$isTrenTab events=${latestEvents.size}")

        // All state changes and the request run in this coroutine.
        viewModelScope.launch {
            // Only page 1 raises the screen loading flags. Later pages use `nextPageLoading`, so
            // the current content stays interactive.
            if (page == 1) {
                _uiState.update { it.copy(isLoading = true, isRefreshing = true, error = null) }
            } else {
                // Cleared again in both the success and the failure branch below.
                nextPageLoading = true
            }
            // Used only in the log after the response.
            val currentBlockCount = _uiState.value.blocks.size
            // Used only in the log after the response.
            val currentSubjectCount = _uiState.value.subjects.size
            // `installmentId` is always 0 in this call.
            movieRepository.getTrendingV2(
                tabId = tabId,
                page = page,
                installmentId = 0,
                version = state.version,
                latestEvents = latestEvents
            )
                .onSuccess { response ->
                    if (page > 1) nextPageLoading = false
                    // A tab chosen while this page loaded keeps its own content.
                    if (_uiState.value.selectedTab?.tabId != tabId) return@onSuccess
                    // A null block list counts as no new blocks.
                    val newBlocks = response.blocks ?: emptyList()
                    // Page 1 replaces the block list; later pages append to it.
                    val updatedBlocks = if (page == 1) {
                        // Page 1: the response's blocks become the whole list.
                        newBlocks
                    } else {
                        // Appends to the snapshot's blocks. For example, 10 blocks plus a page-2
                        // response with 5 gives 15.
                        state.blocks + newBlocks
                    }
                    // Subjects are collected independently of the main blocks list.
                    // When pageList.blocks2 is present, iterate it in order; otherwise
                    // fall back to V2 subjects + rows + allTrendingBlocks.
                    val blocks2 = response.pageList?.blocks2?.takeIf { it.isNotEmpty() }
                    // Items with `isBlocks == true` contribute the subjects in their blocks'
                    // scripts; other items contribute `allTrendingSubjects`, in item order.
                    val newSubjects = if (blocks2 != null) {
                        // The results are concatenated in `blocks2` order.
                        blocks2.flatMap { item ->
                            if (item.isBlocks == true) {
                                // pass_through: injected blocks slot directly into page subjects
                                item.blocksFromBlock?.flatMap { b -> b.script?.subjects ?: emptyList() }
                                    ?: emptyList()
                            } else {
                                // row payload: collect from allTrendingBlocks in this item
                                item.allTrendingSubjects ?: emptyList()
                            }
                        }
                    } else {
                        // Used only when `blocks2` is missing or empty. Entries without a
                        // `streamSubject` are skipped.
                        val v2Row = response.trendingBlocksV2?.subjects.orEmpty()
                            .mapNotNull { it.streamSubject }
                        // Same rule for the row subjects: entries without a `streamSubject` are
                        // skipped.
                        val row = response.rows?.subjects.orEmpty()
                            .mapNotNull { it.streamSubject }
                        // Takes the stream subjects of every trending block in the rows.
                        val trending = response.rows?.allTrendingBlocks
                            ?.flatMap { block -> block.streamSubjects.orEmpty() }
                            .orEmpty()
                        // Concatenated in this order with no de-duplication, so a subject in more
                        // than one source appears more than once.
                        v2Row + row + trending
                    }
                    
                    // The subject total uses the snapshot count, so it can differ from the stored
                    // count if `subjects` changed during the request.
                    Log.d(TAG, "loadTrendingV2: Updated state with blocks: ${currentBlockCount} -> ${updatedBlocks.size}, subjects: ${currentSubjectCount} -> ${state.subjects.size + newSubjects.size}, version=${response.version}")
                    
                    // `subjects` is always appended to the current list, including on page 1.
                    // `page` becomes the requested page, and `hasMore` falls back to false when
                    // there is no next-page info.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isRefreshing = false,
                            blocks = updatedBlocks,
                            pageBlocks = response.pageList?.blocks2 ?: emptyList(),
                            subjects = it.subjects + newSubjects,
                            trendingTitle = response.trendingTitle,
                            page = page,
                            hasMore = response.pageList?.nextPage?.hasNext ?: false,
                            error = null
                        )
                    }
                    // Logged only.
                    Log.d(TAG, "loadTrendingV2: State updated, blocks=${_uiState.value.blocks.size}, subjects=${_uiState.value.subjects.size}, pageBlocks=${_uiState.value.pageBlocks.size}")
                }
                .onFailure { e ->
                    if (page > 1) nextPageLoading = false
                    // A failed page 1 enters the backoff cycle; a later page does not.
                    if (page == 1) {
                        // Logged only.
                        Log.w(TAG, "loadTrendingV2: Page-1 load failed — scheduling auto-retry", e)
                        // Clears the loading flags without setting an error, so the UI shows only
                        // the countdown.
                        _uiState.update { it.copy(isLoading = false, isRefreshing = false, error = null) }
                        // The retry reads the selected tab again when it runs.
                        scheduleAutoRetry { loadTrendingV2(1) }
                    } else {
                        // Pagination page failure — leave error null
                        Log.w(TAG, "loadTrendingV2: Page $page load failed silently", e)
                        // `page` and `hasMore` are unchanged, so the next scroll asks for the same
                        // page again.
                        _uiState.update { it.copy(isLoading = false, isRefreshing = false, error = null) }
                    }
                }
        }
    }

    /**
     * Schedules a silent background retry with increasing delays.
     * The retry state is surfaced via [MovieHomeUiState.retryAttempt] and
     * [MovieHomeUiState.retryDelay] so the UI can show an appropriate indicator.
     */
    fun scheduleAutoRetry(operation: () -> Unit) {
        // Replaces any running countdown, so only the latest failed operation is retried.
        retryJob?.cancel()
        // The count carries over between failures. Only `cancelAutoRetry` and a successful
        // tab-list load reset it; content loads do not.
        val nextAttempt = _uiState.value.retryAttempt + 1
        // After the third retry, the cycle stops. `retryAttempt` stays at 3, so later failures
        // give up at once until something resets it.
        if (nextAttempt > MAX_AUTO_RETRIES) {
            Log.d(TAG, "scheduleAutoRetry: max retries reached, giving up")
            // `retryDelay = 0` marks that no countdown is running.
            _uiState.update { it.copy(retryDelay = 0) }
            // Ends here, without running the operation.
            return
        }
        // For example, the second retry uses index 1, which is 12 seconds.
        val delaySec = AUTO_RETRY_DELAYS_SEC[nextAttempt - 1]
        // Logged only.
        Log.d(TAG, "scheduleAutoRetry: attempt $nextAttempt in ${delaySec}s")
        // The countdown and the retry run in one job that `cancelAutoRetry` can cancel.
        retryJob = viewModelScope.launch {
            for (i in delaySec downTo 1) {
                // Publishes the remaining seconds each second, for example 12, 11 and so on down
                // to 1, for the UI indicator.
                _uiState.update { it.copy(retryAttempt = nextAttempt, retryDelay = i) }
                // One second per step, so the total wait equals `delaySec` seconds.
                delay(1_000)
            }
            // -1 marks that the retry call is now running.
            _uiState.update { it.copy(retryAttempt = nextAttempt, retryDelay = -1) }
            // Called from inside the job, so cancelling during the countdown prevents it. The
            // loaders launch their own coroutines, so a request already started is not cancelled
            // by `retryJob`.
            operation()
        }
    }
}
