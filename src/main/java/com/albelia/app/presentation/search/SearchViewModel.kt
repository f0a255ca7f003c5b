/*
 * Backs the search screen: it holds the typed query, a live list of recent local searches,
 * suggestions that follow the query, and server results sorted into users, themes and sounds.
 * Screen state lives in one SearchUiState flow, and the query lives in its own flow, which drives
 * the suggestion lookups. performServerSearch saves the query to local history, calls the search
 * API and routes each returned item by its type code into one of three lists. Clearing the query
 * empties the result lists and resets the tab.
 */
package com.albelia.app.presentation.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.albelia.app.core.network.ApiService
import com.albelia.app.core.util.DebugLog
import com.albelia.app.data.dto.SearchResponse
import com.albelia.app.data.repository.LocalSearchHistoryStore
import com.albelia.app.data.repository.SearchHistoryRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import search.SearchUiState

@HiltViewModel
class SearchViewModel @Inject constructor(
    private val apiService: ApiService,
    private val searchHistoryRepository: SearchHistoryRepository,
    private val localSearchHistory: LocalSearchHistoryStore
) : ViewModel() {

    companion object {
        private const val TAG = "SearchVM"
    }

    private val _state = MutableStateFlow(SearchUiState())
    val state: StateFlow<SearchUiState> = _state.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    init {
        // Observe LocalSearchHistoryStore
        viewModelScope.launch {
            // Runs for the ViewModel's lifetime, and each history change replaces cachedHistory,
            // so remove and clear calls show up here without touching state themselves.
            localSearchHistory.observeRecentSearches().collect { history ->
                _state.update { it.copy(cachedHistory = history) }
            }
        }

        // Observe SearchHistoryRepository for suggestions
        viewModelScope.launch {
            // collectLatest cancels the previous suggestion collection whenever the query changes,
            // so only suggestions for the current query are written; errors are swallowed and the
            // last suggestions stay.
            _searchQuery
                .collectLatest { query ->
                    if (query.isEmpty()) {
                        _state.update { it.copy(suggestionResults = emptyList()) }
                        return@collectLatest
                    }
                    try {
                        searchHistoryRepository.getSearchSuggestions(query).collect { suggestions ->
                            _state.update { it.copy(suggestionResults = suggestions) }
                        }
                    } catch (e: Exception) {}
                }
        }
    }

    fun onSearchQueryChange(query: String) {
        _searchQuery.value = query
        // A blank query such as "  " clears results here, but the collector above only treats an
        // exactly empty string as empty, so "  " still asks for suggestions.
        if (query.isBlank()) {
            clearResults()
        }
    }

    fun getSuggestions(query: String) {
        // Minimum 2 characters
        if (query.length < 2) return
        viewModelScope.launch {
            try {
                apiService.getSuggestions(query)
            } catch (e: Exception) {
                DebugLog.d(TAG, "Suggestion fetch failed")
            }
        }
    }

    fun performServerSearch(query: String) {
        viewModelScope.launch {
            // A blank query returns before isSearching is set, so nothing in state changes.
            if (query.isBlank()) return@launch
            _state.update { it.copy(isSearching = true) }

            // Save to local history
            try { localSearchHistory.saveSearch(query) } catch (e: Exception) {
                DebugLog.d(TAG, "Save search history failed")
            }

            try {
                // Each request carries the current time in milliseconds as stampTime.
                val result: SearchResponse = apiService.search(
                    keyword = query,
                    stampTime = System.currentTimeMillis()
                )

                // Items carry a type ("1"=user, "4"=theme, "3"=video) and details under searchInfo
                // (fullUserInfo, themeInfo, videoInfo)
                val users = mutableListOf<com.albelia.app.data.dto.SearchUserResult>()
                val themes = mutableListOf<com.albelia.app.data.dto.SearchUserResult>()
                val sounds = mutableListOf<com.albelia.app.data.dto.SearchUserResult>() // type "3" videos

                // Route items of the flat response list by type
                result.response?.forEach { item ->
                    val itemType = item.item["type"]?.jsonPrimitive?.contentOrNull
                    val searchInfo = item.item["searchInfo"]?.jsonObject ?: return@forEach
                    // The type inside the item's JSON takes precedence over item.type; with
                    // neither, uiType is "" and the item matches no branch, and items without a
                    // searchInfo object are skipped above.
                    val uiType = itemType ?: item.type ?: ""

                    when (uiType) {
                        "1" -> {
                            // Each kept entry is a copy whose item field is replaced by the inner
                            // detail object, so all three lists hold SearchUserResult values
                            // carrying fullUserInfo, themeInfo or videoInfo.
                            searchInfo["fullUserInfo"]?.jsonObject?.let { users.add(item.copy(item = it)) }
                        }
                        "4" -> {
                            searchInfo["themeInfo"]?.jsonObject?.let { themes.add(item.copy(item = it)) }
                        }
                        "3" -> {
                            searchInfo["videoInfo"]?.jsonObject?.let { sounds.add(item.copy(item = it)) }
                        }
                    }
                }

                // Also route from searchList groups as fallback
                result.searchList?.forEach { group ->
                    group.forEach { item ->
                        val uiType = item.item["type"]?.jsonPrimitive?.contentOrNull
                            ?: item.type ?: ""
                        val searchInfo = item.item["searchInfo"]?.jsonObject ?: return@forEach

                        when (uiType) {
                            "1" -> searchInfo["fullUserInfo"]?.jsonObject?.let { users.add(item.copy(item = it)) }
                            "4" -> searchInfo["themeInfo"]?.jsonObject?.let { themes.add(item.copy(item = it)) }
                            "3" -> {
                                // type 3 = video: route by sub-type (56 = music)
                                val subType = item.item["subType"]?.jsonPrimitive?.contentOrNull
                                // In this pass a type "3" item is kept only when subType is "56",
                                // and it stores the whole searchInfo rather than videoInfo; with
                                // no subType it is dropped.
                                if (subType == "56") {
                                    sounds.add(item.copy(item = searchInfo))
                                }
                            }
                        }
                    }
                }

                DebugLog.d(TAG, "Routed: ${users.size} users, ${themes.size} themes, ${sounds.size} sounds")
                // All three lists are replaced together and isSearching is cleared in one update;
                // lastQuery is not set here.
                _state.update {
                    it.copy(
                        isSearching = false,
                        users = users,
                        themes = themes,
                        sounds = sounds
                    )
                }
                // Save to local history cache
                localSearchHistory.saveSearch(query)

            } catch (e: Exception) {
                if (!com.albelia.app.core.util.DebugLog.isNetworkException(e)) DebugLog.e(TAG, "Search failed: ${e.message}")
                // On failure only isSearching is cleared, so the lists from the previous search
                // stay visible.
                _state.update { it.copy(isSearching = false) }
            }
        }
    }

    fun removeSearchHistory(query: String) {
        viewModelScope.launch {
            // Failures are only logged at debug level; cachedHistory changes through the observer
            // in init.
            try { localSearchHistory.removeSearch(query) } catch (e: Exception) {
                DebugLog.d(TAG, "Remove search history failed")
            }
        }
    }

    fun clearSearchHistory() {
        viewModelScope.launch {
            try { localSearchHistory.clearHistory() } catch (e: Exception) {
                DebugLog.d(TAG, "Clear search history failed")
            }
        }
    }

    fun clearSearch() {
        // Setting the query to "" also makes the suggestion collector clear suggestionResults.
        _searchQuery.value = ""
        clearResults()
    }

    fun clearResults() {
        // Resets results, suggestions, the tab to 0 and lastQuery to null, but leaves
        // cachedHistory and the query flow as they are.
        _state.update {
            it.copy(
                isSearching = false,
                users = emptyList(),
                themes = emptyList(),
                sounds = emptyList(),
                suggestionResults = emptyList(),
                selectedTab = 0,
                lastQuery = null
            )
        }
    }
}
