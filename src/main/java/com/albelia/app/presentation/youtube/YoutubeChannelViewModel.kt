/*
 * Backs a channel screen. loadChannel fetches channel info into uiState, selectTab lazily loads a
 * tab's first page or the channel's playlists, and loadMore appends following pages using the
 * selected tab's stored page token. Per-tab paging lives in uiState.tabs as TabState entries,
 * written only through setTabState, while playlist paging keeps its token in playlistNextPage. All
 * loaders read currentChannelId, and the channel fetch rechecks it so that a late result for an
 * earlier channel is dropped. Subscriptions come from SubscriptionsStore, and download options go
 * into a separate downloadState flow.
 */
package com.albelia.app.presentation.youtube

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.albelia.app.data.dto.YoutubeChannel
import com.albelia.app.data.dto.YoutubeVideo
import com.albelia.app.data.local.SubscriptionsStore
import com.albelia.app.domain.repository.YoutubeChannelRepository
import com.albelia.app.domain.repository.YoutubeRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.schabi.newpipe.extractor.Page
import youtube.ChannelUiState
import player.DownloadState
import youtube.TabState
import javax.inject.Inject

@HiltViewModel
class YoutubeChannelViewModel @Inject constructor(
    private val channelRepository: YoutubeChannelRepository,
    private val subscriptionsStore: SubscriptionsStore,
    private val youtubeRepository: YoutubeRepository
) : ViewModel() {

    companion object {
        private const val TAG = "YoutubeChannelVM"
        /**
         * Caps loadAllPages at 50 page requests per call.
         */
        private const val MAX_PAGES = 50
        /**
         * Wait before each page request in loadAllPages, so a full run of 50 pages spends at least
         * 40 seconds waiting.
         */
        private const val PAGE_DELAY_MS = 800L
    }

    private val _uiState = MutableStateFlow(ChannelUiState())
    val uiState: StateFlow<ChannelUiState> = _uiState.asStateFlow()

    /**
     * Filled by loadAllPages when this flow is passed as its target.
     */
    private val _allVideos = MutableStateFlow<List<YoutubeVideo>>(emptyList())
    val allVideos: StateFlow<List<YoutubeVideo>> = _allVideos.asStateFlow()

    private val _allLiveVideos = MutableStateFlow<List<YoutubeVideo>>(emptyList())
    val allLiveVideos: StateFlow<List<YoutubeVideo>> = _allLiveVideos.asStateFlow()

    /**
     * True while loadAllPages runs, and reset in its finally block even on early return or
     * failure.
     */
    private val _isLoadingAllVideos = MutableStateFlow(false)
    val isLoadingAllVideos: StateFlow<Boolean> = _isLoadingAllVideos.asStateFlow()

    // Subscriptions
    val subscriptions: StateFlow<List<YoutubeChannel>> =
        subscriptionsStore.subscriptions.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    private val _isNotificationsEnabled = MutableStateFlow(false)
    val isNotificationsEnabled: StateFlow<Boolean> = _isNotificationsEnabled.asStateFlow()

    // Download state
    private val _downloadState = MutableStateFlow(DownloadState())
    val downloadState: StateFlow<DownloadState> = _downloadState.asStateFlow()

    // Internal
    private var currentChannelId: String? = null
    /**
     * Continuation token for playlist paging; when it is null, loadMorePlaylists returns without
     * requesting anything.
     */
    private var playlistNextPage: Page? = null

    /**
     * Reads the cached value of subscriptions, which stays at the empty initial list until
     * something collects that flow, so this returns false before then.
     */
    fun isSubscribed(channelId: String) = subscriptions.value.any { it.id == channelId }

    fun loadChannel(channelId: String) {
        // No need to reload if we are already on the correct channel and have data
        if (channelId == currentChannelId && _uiState.value.channel != null) return
        
        // Set before launching, so the check after the fetch can tell whether another channel was
        // requested in the meantime.
        currentChannelId = channelId
        // Replaces the whole state, discarding the previous channel's tabs, playlists, selected
        // tab and isPlaylistsLoaded flag.
        _uiState.update { ChannelUiState(isLoading = true) }
        viewModelScope.launch {
            try {
                val channel = channelRepository.getChannelInfo(channelId)?.channel
                // If the user opens channel A and then B, A's late result finds currentChannelId
                // equal to B and is discarded.
                if (channelId != currentChannelId) return@launch
                _uiState.update { it.copy(channel = channel, isLoading = false) }
                // A null result from the repository leaves channel null and skips the notification
                // lookup.
                if (channel != null) loadNotificationState(channelId)
            } catch (e: Exception) {
                if (channelId == currentChannelId) _uiState.update { it.copy(error = e.message, isLoading = false) }
            }
        }
    }

    private fun loadNotificationState(channelId: String) {
        viewModelScope.launch {
            // Uses currentChannelId at run time rather than the parameter, so a channel switch in
            // between loads the newer channel's setting.
            val id = currentChannelId ?: return@launch
            _isNotificationsEnabled.value = subscriptionsStore.isNotificationsEnabled(id)
        }
    }

    fun selectTab(tabType: String) {
        // Reselecting the current tab does nothing.
        if (_uiState.value.selectedTab == tabType) return
        _uiState.update { it.copy(selectedTab = tabType) }
        when (tabType) {
            "about" -> return
            "playlists" -> {
                // isPlaylistsLoaded stays true after a failure, so playlists are not retried for
                // this channel until loadChannel resets the state.
                if (_uiState.value.playlists.isEmpty() && !_uiState.value.isPlaylistsLoaded) loadPlaylists()
            }
            else -> {
                // Any existing entry, including one left empty by a failed load, prevents a
                // reload.
                if (_uiState.value.tabs[tabType] == null) loadTabContent(tabType)
            }
        }
    }

    private fun loadTabContent(tabType: String) {
        val channelId = currentChannelId ?: return
        // The placeholder entry also makes selectTab skip this tab while the first page is in
        // flight.
        setTabState(tabType) { TabState(isInitialLoading = true) }
        viewModelScope.launch {
            try {
                val (items, nextPage) = channelRepository.getChannelTabContent(channelId, tabType)
                // Replaces the entry entirely with the first page and its token.
                setTabState(tabType) { TabState(items = items, nextPage = nextPage) }
            } catch (e: Exception) {
                Log.w(TAG, "loadTabContent failed for $tabType: ${e.message}")
                setTabState(tabType) { it.copy(isInitialLoading = false) }
            }
        }
    }

    private fun loadPlaylists() {
        val channelId = currentChannelId ?: return
        // Set before the request, so repeated selections cannot start a second load.
        _uiState.update { it.copy(isPlaylistsLoaded = true) }
        viewModelScope.launch {
            try {
                val (playlists, nextPage) = channelRepository.getChannelPlaylists(channelId)
                playlistNextPage = nextPage
                _uiState.update { it.copy(playlists = playlists, hasMorePlaylists = nextPage != null) }
            } catch (e: Exception) {
                Log.w(TAG, "loadPlaylists failed: ${e.message}")
            }
        }
    }

    private fun loadMorePlaylists() {
        val channelId = currentChannelId ?: return
        val nextPage = playlistNextPage ?: return
        // Only one request runs at a time, so the same token is never fetched twice concurrently.
        if (_uiState.value.isLoadingMorePlaylists) return
        _uiState.update { it.copy(isLoadingMorePlaylists = true) }
        viewModelScope.launch {
            try {
                val (playlists, next) = channelRepository.getMoreChannelPlaylists(channelId, nextPage)
                playlistNextPage = next
                _uiState.update {
                    it.copy(
                        playlists = it.playlists + playlists,
                        hasMorePlaylists = next != null,
                        isLoadingMorePlaylists = false
                    )
                }
            } catch (e: Exception) {
                Log.w(TAG, "loadMorePlaylists failed: ${e.message}")
                _uiState.update { it.copy(isLoadingMorePlaylists = false) }
            }
        }
    }

    /**
     * Dispatches to playlist paging or tab paging depending on the selected tab.
     */
    fun loadMore() {
        val tab = _uiState.value.selectedTab
        if (tab == "about") return
        if (tab == "playlists") {
            if (_uiState.value.hasMorePlaylists) loadMorePlaylists()
            return
        }
        val tabState = _uiState.value.tabs[tab] ?: return
        // A null token means the last page was already reached.
        val token = tabState.nextPage ?: return
        val channelId = currentChannelId ?: return
        // At most one more-request runs per tab.
        if (tabState.isLoading) return
        setTabState(tab) { tabState.copy(isLoading = true) }
        viewModelScope.launch {
            try {
                val result = channelRepository.getMoreChannelTabContent(channelId, tab, token)
                setTabState(tab) {
                    // Items of the returned page are appended after the existing ones, as in the
                    // playlist paging.
                    it.copy(
                        items = it.items + result.first, nextPage = result.second,
                        isLoading = false, isLoaded = true
                    )
                }
            } catch (_: Exception) {
                // The token is kept, so the next loadMore retries the same page.
                setTabState(tab) { it.copy(isLoading = false) }
            }
        }
    }

    /** Loads every remaining page of [tabType] into [target], skipping videos already present. */
    private suspend fun loadAllPages(
        channelId: String,
        tabType: String,
        target: MutableStateFlow<List<YoutubeVideo>>
    ) {
        _isLoadingAllVideos.value = true
        try {
            val videos = target.value.toMutableList()
            // The set is seeded with ids already in target, and add returns false for repeats. For
            // example, if target holds a and b and a page returns b and c, only c is appended.
            val seenIds = HashSet<String>()
            seenIds.addAll(videos.map { it.id })
            // Without a tab entry it returns at once, and finally still clears the loading flag.
            val tabState = _uiState.value.tabs[tabType] ?: return
            // Paging continues from the tab's current token, so only pages after those already in
            // the tab are fetched.
            var nextPage = tabState.nextPage
            var pages = 0
            while (nextPage != null && pages < MAX_PAGES) {
                delay(PAGE_DELAY_MS)
                val (items, next) = channelRepository.getMoreChannelTabContent(channelId, tabType, nextPage)
                for (video in items) {
                    if (seenIds.add(video.id)) videos.add(video)
                }
                // Publishes after every page, so observers see progress before the loop ends.
                target.value = videos.toList()
                pages++
                nextPage = next
            }
        } catch (e: Exception) {
            // A failure stops the loop, and the videos published so far stay in target.
            Log.w(TAG, "loadAllPages stopped for $tabType: ${e.message}")
        } finally {
            _isLoadingAllVideos.value = false
        }
    }

    /**
     * Every write to a tab entry goes through update, and block receives the existing entry or a
     * default TabState when the tab has none.
     */
    private fun setTabState(tabType: String, block: (TabState) -> TabState) {
        _uiState.update { state ->
            val current = state.tabs[tabType] ?: TabState()
            state.copy(tabs = state.tabs + (tabType to block(current)))
        }
    }

    fun toggleSubscribe() {
        val channel = _uiState.value.channel ?: return
        // A channel without an id cannot be toggled.
        val channelId = channel.id ?: return
        viewModelScope.launch {
            // The choice rests on the subscriptions snapshot at launch time, and subscribing
            // stores the whole channel object.
            if (isSubscribed(channelId)) subscriptionsStore.unsubscribe(channelId)
            else subscriptionsStore.subscribe(channel)
        }
    }

    /** Position de scroll de la liste, enregistrée par [saveScrollPosition]. */
    var listScrollIndex  = 0
        private set
    var listScrollOffset = 0
        private set

    /**
     * Only stores the values; restoring the list position is up to whatever reads listScrollIndex
     * and listScrollOffset.
     */
    fun saveScrollPosition(index: Int, offset: Int) { listScrollIndex = index; listScrollOffset = offset }

    /**
     * Changes only the local flag and does not write to SubscriptionsStore.
     */
    fun setNotificationState(enabled: Boolean) { _isNotificationsEnabled.value = enabled }

    fun clearDownloadState() { _downloadState.value = DownloadState() }

    fun fetchDownloadOptions(video: YoutubeVideo) {
        // The sheet becomes visible with the video right away, before any options arrive.
        _downloadState.value = DownloadState(isVisible = true, video = video)
        viewModelScope.launch {
            try {
                val options = youtubeRepository.getDownloadOptions(video.id)
                // Builds a fresh DownloadState instead of copying, so any other fields return to
                // their defaults.
                _downloadState.value = DownloadState(isVisible = true, video = video, isLoading = false, options = options)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to get download options: ${e.message}")
                // On failure the sheet stays visible for the video, with loading cleared and no
                // options.
                _downloadState.value = DownloadState(isVisible = true, video = video, isLoading = false)
            }
        }
    }

}
