/*
 * Backs the YouTube home screen: it loads the home feed, trending lists, search results, shorts,
 * related videos, suggestions and download options, and publishes them as StateFlows. Each video
 * loader tries one source first (the backend `repository`, or
 * `newPipeFeed`/`searchHistoryRepository`) and falls back to the other when the first gives
 * nothing. Each loader stores the unfiltered result in `rawVideos` and publishes a filtered copy,
 * so a change of filter can refilter without refetching. `nextCursor` in the UI state decides
 * which source pages next: a positive value means the backend paged last, and 0 means NewPipe did.
 * Home and trending loads keep a Job handle, so a newer load cancels an older one before it can
 * overwrite the state.
 */
package com.albelia.app.presentation.youtube

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.albelia.app.data.local.FilterPreferencesStore
import com.albelia.app.data.local.SearchHistoryStore
import com.albelia.app.data.local.SubscriptionsStore
import com.albelia.app.data.local.WatchHistoryStore
import com.albelia.app.data.repository.NewPipeHomeFeedRepository
import com.albelia.app.data.repository.SearchHistoryRepository
import com.albelia.app.data.dto.YoutubeVideo
import com.albelia.app.domain.repository.ShortsRepository
import com.albelia.app.domain.repository.YoutubeRepository
import com.albelia.app.domain.repository.YoutubeVideoRepository
import com.albelia.app.player.youtube.YoutubePlayerManager

import dagger.hilt.android.lifecycle.HiltViewModel

import player.DownloadState
import player.FeedListUtils
import player.FeedTab
import player.HomeUiState

import filter.FeedFilter

import javax.inject.Inject

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class YoutubeHomeViewModel @Inject constructor(
    private val repository: YoutubeRepository,
    private val subscriptionsStore: SubscriptionsStore,
    private val filterStore: FilterPreferencesStore,
    private val shortsRepository: ShortsRepository,
    private val videoRepository: YoutubeVideoRepository,
    private val newPipeFeed: NewPipeHomeFeedRepository,
    private val watchHistoryStore: WatchHistoryStore,
    private val searchHistoryStore: SearchHistoryStore,
    private val searchHistoryRepository: SearchHistoryRepository,
    val playerManager: YoutubePlayerManager
) : ViewModel() {

    /**
     * Hot copy of the stored subscriptions; it starts as an empty list and stops collecting 5
     * seconds after its last subscriber leaves.
     */
    val subscriptions = subscriptionsStore.subscriptions
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Current filter, starting from a default `FeedFilter()` until the store emits; the loaders
     * read `.value` from it synchronously. The collector in `init` subscribes for the ViewModel's
     * whole life, so this flow stays active.
     */
    val filterPrefs = filterStore.filter
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), FeedFilter())

    /**
     * Positional constructor call, so the argument order must match `HomeUiState`'s parameters.
     * The screen starts on the HOME tab with empty lists and the default country.
     */
    private val _uiState = MutableStateFlow(HomeUiState(
        FeedTab.HOME, false, false, false, emptyList(), emptyList(), null, "all",
        FeedListUtils.defaultCountry(), 0L, true, null, emptyList(), false, emptyList()
    ))
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    /**
     * Unfiltered videos of whatever list is shown (home, trending or search). Each loader replaces
     * it, and each page load appends to it. `uiState.videos` is always `applyFilter(rawVideos,
     * filter)`, so the filter collector can rebuild the visible list from here.
     */
    private var rawVideos: List<YoutubeVideo> = emptyList()
    /**
     * Handle of the running home-feed load, kept so a new call can cancel it before it writes
     * stale results.
     */
    private var homeFeedJob: Job? = null
    /**
     * Handle of the running trending load. It is separate from `homeFeedJob`, so a home load does
     * not cancel a trending one, and the reverse.
     */
    private var trendingJob: Job? = null

    /**
     * Starts the home feed and the shorts as soon as the ViewModel is created, so the screen has
     * data before any user action.
     */
    init {
        loadHomeFeed()
        loadShorts()
        viewModelScope.launch(Dispatchers.IO) {
        }
        viewModelScope.launch {
            // Пересчитываем список при смене фильтра
            filterPrefs.collect { filter ->
                val filtered = FeedListUtils.applyFilter(rawVideos, filter)
                // A StateFlow emits its current value on collect, so this also runs once at
                // startup, while `rawVideos` is still empty. After that it runs on every saved
                // filter change, and it keeps the rest of the state as it is.
                _uiState.update { it.copy(videos = filtered) }
            }
        }
    }

    /**
     * Only saves the filter. The visible list changes when the store emits and the collector in
     * `init` refilters `rawVideos`.
     */
    fun updateFilter(filter: FeedFilter) {
        viewModelScope.launch { filterStore.save(filter) }
    }

    /**
     * The default topic is read when the function is called, so a call with no arguments reloads
     * the current topic. A plain call keeps the old list on screen while the new one loads.
     * `isRefresh` clears the list, sets the spinner and clears the error first.
     */
    fun loadHomeFeed(topic: String = _uiState.value.topic, isRefresh: Boolean = false) {
        // The country is taken before the coroutine starts, so a later `setCountry` does not
        // change a load that is already running; `setCountry` starts its own load, which cancels
        // this one.
        val country = _uiState.value.country
        homeFeedJob?.cancel()
        homeFeedJob = viewModelScope.launch {
            if (isRefresh) {
                _uiState.update { it.copy(tab = FeedTab.HOME, isLoading = true, videos = emptyList(), topic = topic, error = null) }
            } else {
                _uiState.update { it.copy(tab = FeedTab.HOME, topic = topic) }
            }

            try {
                // Для trending/music — сразу NewPipe
                // Для остальных — backend first, потом NewPipe fallback
                if (topic == "trending" || topic == "music") {
                    loadHomeFeedNewPipeFirst(country, topic, isRefresh)
                } else {
                    loadHomeFeedBackendFirst(country, topic, isRefresh)
                }
            } catch (e: Exception) {
                // Cancellation from `homeFeedJob?.cancel()` must travel up instead of being shown
                // as an error.
                if (e is CancellationException) throw e
                Log.e("YTHomeFeed", "Home feed load failed: ${e.message}")
                _uiState.update { it.copy(isLoading = false, isSearching = false, error = e.message) }
            }
        }
    }

    /**
     * The backend only counts as a success when it returns videos. An empty list and a failure
     * both go to NewPipe, so `isRefresh` plays no part on this path.
     */
    private suspend fun loadHomeFeedBackendFirst(country: String, topic: String, isRefresh: Boolean) {
        val result = repository.getHomeFeed(country, topic, nextCursor = 0L)
        result.fold(
            onSuccess = { feed ->
                val videos = feed.data ?: emptyList()
                if (videos.isNotEmpty()) {
                    rawVideos = videos
                    val filtered = FeedListUtils.applyFilter(rawVideos, filterPrefs.value)
                    _uiState.update {
                        it.copy(
                            isLoading = false, isSearching = false,
                            videos = filtered,
                            topic = topic,
                            nextCursor = feed.nextCursor ?: 0,
                            hasMore = feed.hasMore
                        )
                    }
                    Log.d("YTHomeFeed", "Backend loaded ${videos.size} videos (EA) topic=$topic")
                    return
                }
                // Empty from backend — try NewPipe
                Log.w("YTHomeFeed", "Backend returned empty for EA topic=$topic, trying NewPipe")
                loadHomeFeedFromNewPipe(country, topic)
            },
            onFailure = {
                Log.w("YTHomeFeed", "Backend failed for EA topic=$topic: ${it.message}, trying NewPipe")
                loadHomeFeedFromNewPipe(country, topic)
            }
        )
    }

    /**
     * Always starts NewPipe from its first page, because this replaces the whole list. `nextCursor
     * = 0` marks NewPipe as the pager, so `loadMore` will go NewPipe-first. If NewPipe throws or
     * returns nothing, the state gets a generic error and the spinners are cleared.
     */
    private suspend fun loadHomeFeedFromNewPipe(country: String, topic: String) {
        try {
            newPipeFeed.resetPagination()
            val result = newPipeFeed.getHomeFeed(country, topic, loadMore = false)
            if (result.videos.isNotEmpty()) {
                rawVideos = result.videos
                val filtered = FeedListUtils.applyFilter(rawVideos, filterPrefs.value)
                _uiState.update {
                    it.copy(
                        isLoading = false, isSearching = false,
                        videos = filtered,
                        topic = topic,
                        nextCursor = 0,
                        hasMore = result.hasMore
                    )
                }
                Log.d("YTHomeFeed", "NewPipe fallback loaded ${result.videos.size} videos")
                return
            }
        } catch (e: Exception) {
            Log.e("YTHomeFeed", "NewPipe fallback also failed: ${e.message}")
        }
        _uiState.update { it.copy(isLoading = false, isSearching = false, error = "Failed to load feed") }
    }

    /**
     * Used for trending and music. NewPipe's paging is only reset on a refresh, so a plain call
     * continues from NewPipe's paging position; the result still replaces `rawVideos`. Unlike the
     * backend-first path, the backend fallback here is published even when it returns an empty
     * list.
     */
    private suspend fun loadHomeFeedNewPipeFirst(country: String, topic: String, isRefresh: Boolean) {
        try {
            if (isRefresh) newPipeFeed.resetPagination()
            val result = newPipeFeed.getHomeFeed(country, topic, loadMore = false)
            if (result.videos.isNotEmpty()) {
                rawVideos = result.videos
                val filtered = FeedListUtils.applyFilter(rawVideos, filterPrefs.value)
                _uiState.update {
                    it.copy(
                        isLoading = false, isSearching = false,
                        videos = filtered,
                        topic = topic,
                        nextCursor = 0,
                        hasMore = result.hasMore
                    )
                }
                Log.d("YTHomeFeed", "NewPipe loaded ${result.videos.size} videos topic=$topic")
                return
            }
        } catch (e: Exception) {
            Log.w("YTHomeFeed", "NewPipe failed for topic=$topic: ${e.message}")
        }
        // NewPipe failed — try backend
        Log.d("YTHomeFeed", "Falling back to backend for topic=$topic")
        val result = repository.getHomeFeed(country, topic, nextCursor = 0L)
        result.fold(
            onSuccess = { feed ->
                val videos = feed.data ?: emptyList()
                rawVideos = videos
                val filtered = FeedListUtils.applyFilter(rawVideos, filterPrefs.value)
                _uiState.update {
                    it.copy(
                        isLoading = false, isSearching = false,
                        videos = filtered,
                        topic = topic,
                        nextCursor = feed.nextCursor ?: 0,
                        hasMore = feed.hasMore
                    )
                }
            },
            onFailure = {
                _uiState.update { s -> s.copy(isLoading = false, isSearching = false, error = it.message) }
            }
        )
    }

    /**
     * Loads trending from the backend only. The tab switches to TRENDING only on success, so a
     * failure leaves the tab unchanged. A refresh clears the list and sets `nextCursor` to 0
     * before the request. The topic is left unchanged.
     */
    fun loadTrending(tab: String = "Now", isRefresh: Boolean = false) {
        val country = _uiState.value.country
        trendingJob?.cancel()
        trendingJob = viewModelScope.launch {
            if (isRefresh) {
                _uiState.update { it.copy(isLoading = true, nextCursor = 0, videos = emptyList()) }
            }

            try {
                val result = repository.getTrending(country, tab)
                result.fold(
                    onSuccess = { feed ->
                        rawVideos = feed.data ?: emptyList()
                        val filtered = FeedListUtils.applyFilter(rawVideos, filterPrefs.value)
                        _uiState.update {
                            it.copy(
                                tab = FeedTab.TRENDING,
                                isLoading = false, isSearching = false,
                                videos = filtered,
                                nextCursor = feed.nextCursor ?: 0,
                                hasMore = feed.hasMore
                            )
                        }
                        Log.d("YTTrending", "Backend loaded ${rawVideos.size} trending tab=$tab")
                    },
                    onFailure = {
                        Log.w("YTTrending", "Backend trending failed: ${it.message}")
                        _uiState.update { s -> s.copy(isLoading = false, isSearching = false, error = it.message) }
                    }
                )
            } catch (e: Exception) {
                Log.e("YTTrending", "Trending load failed: ${e.message}")
                _uiState.update { it.copy(isLoading = false, error = e.message) }
            }
        }
    }

    /**
     * Runs in a coroutine the ViewModel does not track, so it is never cancelled by a new home or
     * trending load. Forcing topic "all" makes NewPipe page its trending list no matter which
     * topic the state holds.
     */
    private fun loadMoreTrending() {
        val st = _uiState.value
        viewModelScope.launch {
            try {
                loadMoreFromNewPipe(st.copy(topic = "all"))
            } catch (e: Exception) {
                Log.e("YTHomeFeed", "Trending load more failed: ${e.message}")
                _uiState.update { it.copy(isLoadingMore = false, error = e.message) }
            }
        }
    }

    /**
     * `isLoadingMore` is set before the coroutine starts, so a second scroll event that comes
     * right after returns at the guard above instead of asking for the same page twice.
     */
    fun loadMore() {
        val st = _uiState.value
        if (!st.hasMore || st.isLoadingMore || st.isLoading) return
        _uiState.update { it.copy(isLoadingMore = true) }

        // Trending таб имеет отдельную пагинацию
        if (st.tab == FeedTab.TRENDING) {
            // Trending keeps no backend cursor here, so its extra pages come from NewPipe's
            // trending kiosk (its "all" topic), whatever the topic and nextCursor hold.
            loadMoreTrending()
            return
        }

        // The source is chosen from the cursor. For example, a backend page that returned
        // `nextCursor = 40` sends the next page to the backend at cursor 40. After a NewPipe load,
        // `nextCursor` is 0, so NewPipe pages first.
        viewModelScope.launch {
            try {
                // Backend-first, когда nextCursor указывает на бэкенд
                if (st.nextCursor > 0) {
                    loadMoreBackendFirst(st)
                } else {
                    // Иначе NewPipe-first
                    loadMoreNewPipeFirst(st)
                }
            } catch (e: Exception) {
                Log.e("YTHomeFeed", "Load more failed: ${e.message}")
                _uiState.update { it.copy(isLoadingMore = false, error = e.message) }
            }
        }
    }

    /**
     * When the backend returns no new cursor, the old one is kept. `distinctBy` keeps the first
     * copy of each id, so videos already shown keep their place and only new ones are added at the
     * end.
     */
    private suspend fun loadMoreBackendFirst(st: HomeUiState) {
        val result = repository.getHomeFeed(st.country, st.topic, nextCursor = st.nextCursor)
        result.fold(
            onSuccess = { feed ->
                val newVideos = feed.data ?: emptyList()
                if (newVideos.isNotEmpty()) {
                    // Appending and then removing duplicates means that overlapping pages from the
                    // backend do not show the same video twice.
                    rawVideos = (rawVideos + newVideos).distinctBy { it.id }
                    val filtered = FeedListUtils.applyFilter(rawVideos, filterPrefs.value)
                    _uiState.update {
                        it.copy(
                            isLoadingMore = false,
                            videos = filtered,
                            nextCursor = feed.nextCursor ?: it.nextCursor,
                            hasMore = feed.hasMore
                        )
                    }
                    return
                }
                // Backend empty — try NewPipe
                loadMoreFromNewPipe(st)
            },
            onFailure = {
                Log.w("YTHomeFeed", "Backend loadMore failed (EA), trying NewPipe")
                loadMoreFromNewPipe(st)
            }
        )
    }

    /**
     * Also the last step of the backend-first paging. If NewPipe throws or returns nothing,
     * `hasMore` becomes false, which stops further `loadMore` calls until a new feed load sets it
     * again. No error is shown in that case.
     */
    private suspend fun loadMoreFromNewPipe(st: HomeUiState) {
        try {
            // `loadMore = true` continues NewPipe's own paging position, which was set by the last
            // first-page load.
            val result = newPipeFeed.getHomeFeed(st.country, st.topic, loadMore = true)
            if (result.videos.isNotEmpty()) {
                rawVideos = (rawVideos + result.videos).distinctBy { it.id }
                val filtered = FeedListUtils.applyFilter(rawVideos, filterPrefs.value)
                _uiState.update {
                    it.copy(
                        isLoadingMore = false,
                        videos = filtered,
                        hasMore = result.hasMore
                    )
                }
                return
            }
        } catch (e: Exception) {
            Log.e("YTHomeFeed", "NewPipe loadMore fallback failed: ${e.message}")
        }
        // Both failed
        _uiState.update { it.copy(isLoadingMore = false, hasMore = false) }
    }

    /**
     * This path is only reached when `st.nextCursor` is 0 or less, so the backend fallback asks
     * from the start of the feed. `distinctBy` then drops the videos that are already in
     * `rawVideos`.
     */
    private suspend fun loadMoreNewPipeFirst(st: HomeUiState) {
        // NewPipe-first для пагинации
        try {
            val result = newPipeFeed.getHomeFeed(st.country, st.topic, loadMore = true)
            if (result.videos.isNotEmpty()) {
                rawVideos = (rawVideos + result.videos).distinctBy { it.id }
                val filtered = FeedListUtils.applyFilter(rawVideos, filterPrefs.value)
                _uiState.update {
                    it.copy(
                        isLoadingMore = false,
                        videos = filtered,
                        hasMore = result.hasMore
                    )
                }
                return
            }
        } catch (e: Exception) {
            Log.e("YTHomeFeed", "NewPipe loadMore failed: ${e.message}")
        }
        // NewPipe failed — try backend
        val result = repository.getHomeFeed(st.country, st.topic, nextCursor = st.nextCursor)
        result.fold(
            onSuccess = { feed ->
                val newVideos = feed.data ?: emptyList()
                rawVideos = (rawVideos + newVideos).distinctBy { it.id }
                val filtered = FeedListUtils.applyFilter(rawVideos, filterPrefs.value)
                _uiState.update {
                    it.copy(
                        isLoadingMore = false,
                        videos = filtered,
                        nextCursor = feed.nextCursor ?: it.nextCursor,
                        hasMore = feed.hasMore
                    )
                }
            },
            onFailure = { e ->
                _uiState.update { it.copy(isLoadingMore = false, error = e.message) }
            }
        )
    }

    // ── Shorts ──

    fun loadShorts() {
        // Errors are only logged. The shorts already in the state stay as they are.
        viewModelScope.launch {
            try {
                val feed = shortsRepository.getFeed()
                _uiState.update { it.copy(shorts = feed.data) }
            } catch (e: Exception) {
                Log.e("YTShorts", "Shorts load failed: ${e.message}")
            }
        }
    }

    /**
     * Same as `loadShorts`, except that it asks the repository for a fresh feed.
     */
    fun refreshShorts() {
        viewModelScope.launch {
            try {
                val feed = shortsRepository.refreshFeed()
                _uiState.update { it.copy(shorts = feed.data) }
            } catch (e: Exception) {
                Log.e("YTShorts", "Shorts refresh failed: ${e.message}")
            }
        }
    }

    // ── Tab / category switching ──

    fun selectCategory(categoryId: String?) {
        // Only stores the category in the state. Nothing here refilters `videos` or reloads the
        // feed.
        _uiState.update { it.copy(category = categoryId) }
    }

    // ── Download ──

    private val _downloadState = MutableStateFlow(DownloadState())
    val downloadState: StateFlow<DownloadState> = _downloadState.asStateFlow()
    /**
     * Download options by video id, kept for the ViewModel's lifetime with no limit on size. Only
     * results with options are served from it; a failed fetch is never stored.
     */
    private val downloadOptionsCache = mutableMapOf<String, DownloadState>()

    fun fetchDownloadOptions(video: YoutubeVideo) {
        // CACHE HIT: если опции уже загружены для этого video.id → показываем мгновенно
        val cached = downloadOptionsCache[video.id]
        if (cached != null && cached.options.isNotEmpty()) {
            Log.d("YTFeedDownload", "═══ fetchDownloadOptions CACHE HIT: videoId=${video.id} ═══")
            // The cached options are reused, but with the `video` object passed in this time.
            _downloadState.value = cached.copy(video = video)
            return
        }
        // Shows the loading state at once, then fetches on the IO dispatcher.
        _downloadState.value = DownloadState(isLoading = true, video = video)
        Log.d("YTFeedDownload", "═══ fetchDownloadOptions: videoId=${video.id}, title=${video.title.take(40)} ═══")
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val options = videoRepository.getDownloadOptions(video.id)
                Log.d("YTFeedDownload", "fetchDownloadOptions: got ${options.size} options")
                val newState = DownloadState(isLoading = false, video = video, options = options)
                downloadOptionsCache[video.id] = newState
                _downloadState.value = newState
            } catch (e: Exception) {
                Log.e("YTFeedDownload", "fetchDownloadOptions FAILED: videoId=${video.id}, exception=${e::class.java.simpleName}, msg=${e.message}", e)
                // The error state has no `video`, so the screen only gets the message.
                _downloadState.value = DownloadState(isLoading = false, error = e.message)
            }
        }
    }

    /**
     * Resets to an empty `DownloadState`; the options cache is kept.
     */
    fun clearDownloadState() { _downloadState.value = DownloadState() }

    /**
     * Blank queries are ignored. The query is saved to history before the request, so even a
     * failed search is recorded. Results replace `rawVideos`, so a filter change refilters them.
     * `hasMore = false` stops `loadMore`, and the TRENDING tab lets `backToHome` reload the home
     * feed later.
     */
    fun search(query: String) {
        if (query.isBlank()) return
        viewModelScope.launch {
            _uiState.update { it.copy(isSearching = true, tab = FeedTab.TRENDING) }
            saveSearch(query)
            try {
                // The inner try turns a backend failure or an empty backend result into the
                // `searchHistoryRepository` search. Only an exception from that fallback reaches
                // the outer catch.
                val results = try {
                    val resp = videoRepository.searchYoutube(query)
                    val videos = resp.data ?: emptyList()
                    // Fallback на NewPipe когда EA не вернул результатов
                    if (videos.isEmpty()) {
                        Log.d("YTSearch", "EA returned empty, using NewPipe fallback for: $query")
                        searchHistoryRepository.searchYoutube(query)
                    } else {
                        videos
                    }
                } catch (e: Exception) {
                    Log.w("YTSearch", "EA search failed, using NewPipe fallback: ${e.message}")
                    searchHistoryRepository.searchYoutube(query)
                }
                // The category is reset to `CAT_ALL`, so the results are shown without a leftover
                // category choice.
                val filtered = FeedListUtils.applyFilter(results, filterPrefs.value)
                rawVideos = results
                _uiState.update {
                    it.copy(
                        isSearching = false,
                        isLoading = false,
                        videos = filtered,
                        tab = FeedTab.TRENDING,
                        hasMore = false,
                        category = FeedListUtils.CAT_ALL,
                        error = null
                    )
                }
            } catch (e: Exception) {
                Log.e("YTSearch", "Search failed: ${e.message}")
                _uiState.update { it.copy(isSearching = false, error = e.message) }
            }
        }
    }

    /**
     * Queries shorter than 2 characters clear the suggestions and make no request. Every call
     * starts its own untracked coroutine, so an older response that arrives late can still
     * overwrite a newer one.
     */
    fun loadSuggestions(query: String) {
        if (query.length < 2) {
            _uiState.update { it.copy(suggestions = emptyList()) }
            return
        }
        Log.d("YTSuggestions", ">>> loadSuggestions called: query='$query' (len=${query.length})")
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val suggestions = searchHistoryRepository.getYoutubeSuggestions(query)
                Log.d("YTSuggestions", "got ${suggestions.size} suggestions")
                when {
                    // Once a search has started, late suggestions are dropped so they do not
                    // appear over the results. `isActive` here only turns false when
                    // `viewModelScope` itself is cancelled.
                    !isActive -> Log.d("YTSuggestions", "DISCARD: coroutine cancelled")
                    _uiState.value.isSearching -> Log.d("YTSuggestions", "DISCARD: search in progress")
                    else -> {
                        _uiState.update { it.copy(suggestions = suggestions) }
                        Log.d("YTSuggestions", "UI updated with ${suggestions.size} items")
                    }
                }
            } catch (e: Exception) {
                Log.e("YTSuggestions", "loadSuggestions FAILED: ${e::class.java.simpleName}: ${e.message}", e)
            }
        }
    }

    // ── Related videos ──

    private val _relatedForSearch = MutableStateFlow<List<YoutubeVideo>>(emptyList())
    val relatedForSearch: StateFlow<List<YoutubeVideo>> = _relatedForSearch.asStateFlow()

    private val _relatedLoading = MutableStateFlow(false)
    val relatedLoading: StateFlow<Boolean> = _relatedLoading.asStateFlow()

    private var lastRelatedVideoId: String? = null
    private var relatedJob: Job? = null

    /**
     * A repeat call for the same video is skipped only when its earlier result was not empty, so
     * an empty result is fetched again next time. The previous job is cancelled first, so results
     * for an older video cannot overwrite newer ones.
     */
    fun loadRelatedForSearch(videoId: String) {
        if (videoId == lastRelatedVideoId && _relatedForSearch.value.isNotEmpty()) {
            Log.d("YTSearchRelated", "skip: already loaded for $videoId (${_relatedForSearch.value.size} items)")
            return
        }
        relatedJob?.cancel()
        Log.d("YTSearchRelated", ">>> loadRelatedForSearch CALLED videoId=$videoId")
        relatedJob = viewModelScope.launch {
            _relatedLoading.value = true
            var source = "none"
            var videos: List<YoutubeVideo> = emptyList()
            try {
                // Backend first. A failure or an empty list falls through to
                // `searchHistoryRepository`. Cancellation is rethrown so a cancelled job stops
                // here.
                val resp = withContext(Dispatchers.IO) { repository.getRelatedVideos(videoId) }
                videos = resp.data ?: emptyList()
                if (videos.isNotEmpty()) source = "backend"
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.e("YTSearchRelated", "Related backend failed for $videoId: ${e.message}")
            }
            if (videos.isEmpty()) {
                try {
                    // Any failure here except cancellation is ignored, and the result stays empty.
                    videos = withContext(Dispatchers.IO) { searchHistoryRepository.getRelatedVideos(videoId) }
                    source = "newpipe"
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                }
            }
            // `lastRelatedVideoId` is set only after the results are stored, so the skip check
            // above cannot match a video that is still loading.
            _relatedForSearch.value = videos
            _relatedLoading.value = false
            lastRelatedVideoId = videoId
            Log.d("YTSearchRelated", "loaded ${videos.size} items for $videoId (source=$source)")
        }
    }

    /**
     * Saves the country, then reloads the home feed with the current topic. `loadHomeFeed` reads
     * the new country from the state.
     */
    fun setCountry(country: String) {
        _uiState.update { it.copy(country = country) }
        loadHomeFeed()
    }

    fun removeSearch(query: String) {
        viewModelScope.launch {
            searchHistoryStore.remove(query)
        }
    }

    fun recordWatch(video: YoutubeVideo) {
        viewModelScope.launch {
            watchHistoryStore.record(video)
        }
    }

    /**
     * Only reloads when another tab is shown, with the topic that was last used. It is a plain
     * reload, so the old list stays on screen until the new one arrives.
     */
    fun backToHome() {
        if (_uiState.value.tab != FeedTab.HOME) {
            loadHomeFeed(topic = _uiState.value.topic)
        }
    }

    // ── Search history ──

    fun saveSearch(query: String) {
        viewModelScope.launch {
            searchHistoryStore.add(query)
        }
    }

    fun clearSearchHistory() {
        viewModelScope.launch {
            searchHistoryStore.clear()
        }
    }

    /**
     * Hot copy of the stored search history, with the same 5-second stop rule as the other stored
     * flows.
     */
    val searchHistory = searchHistoryStore.history
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
}
