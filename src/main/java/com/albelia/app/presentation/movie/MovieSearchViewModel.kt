/*
 * Drives a movie search screen: a ranking list loaded at creation, a debounced keyword search with
 * paged results, and the recent-search history as a flow. Typing, submitting and paging share one
 * job slot, so each new request cancels the search or page load before it. Every search ends in
 * runSearch, which either starts a fresh first page or appends the next one, then folds the
 * repository result into the single immutable UI state. loadMore depends on the activeKeyword and
 * currentPage left by the last successful run.
 */
package com.albelia.app.presentation.movie

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.albelia.app.data.local.SearchHistoryStore
import com.albelia.app.data.repository.SearchHistoryRepository
import com.albelia.app.domain.repository.MovieRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.presentation.movie.MovieSearchUiState

@HiltViewModel
class MovieSearchViewModel @Inject constructor(
    private val movieRepository: MovieRepository,
    private val searchHistoryStore: SearchHistoryStore,
    private val searchHistoryRepository: com.albelia.app.data.repository.SearchHistoryRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(MovieSearchUiState())
    val uiState: StateFlow<MovieSearchUiState> = _uiState.asStateFlow()

    /**
     * Started eagerly, so the history is collected from creation even before any screen
     * subscribes; it holds an empty list until the store emits.
     */
    val recentSearches = searchHistoryStore.history.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        emptyList()
    )

    /**
     * Holds the one search coroutine in flight, whether a debounce wait, a submitted search or a
     * page load; each new request cancels it first.
     */
    private var searchJob: Job? = null

    init {
        loadRecommendations()
    }

    fun loadRecommendations() {
        if (_uiState.value.isLoadingRank) return
        _uiState.update { it.copy(isLoadingRank = true, rankError = null) }
        viewModelScope.launch {
            movieRepository.getSearchRank().fold(
                onSuccess = { res ->
                    val subjects = res.rankingFlattenSubjects()
                    Log.d(TAG, "ranking ok: ${subjects.size} items")
                    _uiState.update {
                        it.copy(
                            rankings = subjects,
                            isLoadingRank = false,
                            rankError = null,
                        )
                    }
                },
                onFailure = { error ->
                    Log.e(TAG, "ranking failed: ${error.message}")
                    _uiState.update {
                        it.copy(
                            rankings = emptyList(),
                            isLoadingRank = false,
                            rankError = error.message ?: "Failed to load",
                        )
                    }
                }
            )
        }
    }

    fun onQueryChange(newQuery: String) {
        // isLoadingMore is cleared here because the load-more job cancelled just below may never
        // get to clear it itself.
        _uiState.update { it.copy(query = newQuery, isLoadingMore = false) }
        searchJob?.cancel()
        val keyword = newQuery.trim()
        // A blank or whitespace-only query drops all results and paging state at once, with no
        // debounce and no request.
        if (keyword.isEmpty()) {
            _uiState.update {
                it.copy(
                    searchResults = emptyList(),
                    isSearching = false,
                    searchError = null,
                    searchCompleted = false,
                    activeKeyword = "",
                    currentPage = 1,
                    hasMore = false,
                )
            }
            return
        }
        searchJob = viewModelScope.launch {
            // Each keystroke cancels the previous job while it is still waiting, so typing a, ab
            // and abc within 350 ms sends one search, for abc.
            delay(DEBOUNCE_MS)
            runSearch(keyword, page = 1, append = false)
        }
    }

    fun submitQuery(keyword: String) {
        _uiState.update { it.copy(query = keyword, isLoadingMore = false) }
        searchJob?.cancel()
        val trimmed = keyword.trim()
        if (trimmed.isEmpty()) return
        searchJob = viewModelScope.launch {
            // The keyword is recorded before the search runs, so it stays in history even if the
            // search then fails.
            searchHistoryStore.add(trimmed)
            runSearch(trimmed, page = 1, append = false)
        }
    }

    fun loadMore() {
        val state = _uiState.value
        // An active searchJob also covers a pending debounce, so reaching the list end while a new
        // query waits does not fetch a page of the old keyword.
        if (!state.hasMore || state.isLoadingMore || state.isSearching || searchJob?.isActive == true) return
        val keyword = state.activeKeyword.ifBlank { state.query.trim() }
        if (keyword.isEmpty()) return

        _uiState.update { it.copy(isLoadingMore = true) }
        searchJob = viewModelScope.launch {
            // The page comes from the snapshot taken before isLoadingMore was set: after page 2
            // succeeded currentPage is 2, and this requests page 3.
            runSearch(keyword, page = state.currentPage + 1, append = true)
        }
    }

    fun clearQuery() = onQueryChange("")

    fun clearRecentSearches() {
        viewModelScope.launch { searchHistoryStore.clear() }
    }

    private suspend fun runSearch(keyword: String, page: Int, append: Boolean = false) {
        if (!append) {
            _uiState.update {
                it.copy(
                    isSearching = true,
                    searchError = null,
                    currentPage = 1,
                    hasMore = false,
                    activeKeyword = keyword,
                )
            }
        }

        movieRepository.searchMovies(keyword, page, PER_PAGE).fold(
            onSuccess = { res ->
                val incoming = res.results
                    .orEmpty()
                    .filter { it.topicType == "SUBJECT" }
                    .flatMap { it.subjects.orEmpty() }
                    .distinctBy { it.subjectId ?: System.identityHashCode(it).toString() }
                Log.d(TAG, "search ok kw=\"$keyword\" page=$page results=${incoming.size}")
                val hasMorePages = incoming.size >= PER_PAGE
                _uiState.update {
                    it.copy(
                        isSearching = false,
                        isLoadingMore = false,
                        searchResults = if (append) it.searchResults + incoming else incoming,
                        searchError = null,
                        searchCompleted = true,
                        currentPage = page,
                        hasMore = hasMorePages,
                    )
                }
            },
            onFailure = { error ->
                if (error.isCancellationLike()) {
                    Log.d(TAG, "search cancelled kw=\"$keyword\" page=$page")
                    _uiState.update {
                        it.copy(
                            isSearching = false,
                            isLoadingMore = false,
                            searchError = null,
                        )
                    }
                    return@fold
                }
                Log.e(TAG, "search failed kw=\"$keyword\": ${error.message}")
                _uiState.update {
                    // A failed next page keeps the list and shows no error, while a failed first
                    // page empties the list and sets searchError.
                    it.copy(
                        isSearching = false,
                        isLoadingMore = false,
                        searchResults = if (append) it.searchResults else emptyList(),
                        searchError = if (append) null else (error.message ?: "Search failed"),
                        searchCompleted = true,
                    )
                }
            }
        )
    }

    /**
     * Walks the cause chain, so an exception that merely wraps a cancellation also counts; on the
     * JVM the coroutine cancellation type is this same class.
     */
    private fun Throwable.isCancellationLike(): Boolean {
        var current: Throwable? = this
        while (current != null) {
            if (current is CancellationException) return true
            current = current.cause
        }
        return false
    }

    private companion object {
        const val TAG = "MovieSearchVM"
        const val PER_PAGE = 15
        const val DEBOUNCE_MS = 350L
    }
}
