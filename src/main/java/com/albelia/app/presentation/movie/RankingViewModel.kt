/*
 * Loads the ranking categories of a tab, then pages through the movies of the selected category.
 * init loads the categories once, picks one by type and requests its first page; selectCategory
 * and loadNextPage both go through loadPage, which keeps one page job and cancels the previous
 * one. Page 1 replaces the list, later pages append, and hasMore comes from the response.
 */
package com.albelia.app.presentation.movie

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.albelia.app.data.dto.MovieRankingCategory
import com.albelia.app.domain.repository.MovieRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import uistate.RankingUiState

@HiltViewModel
class RankingViewModel @Inject constructor(
    private val movieRepository: MovieRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(RankingUiState())
    val uiState: StateFlow<RankingUiState> = _uiState.asStateFlow()

    private var pageJob: Job? = null

    fun init(tabId: String, initialCategoryType: String) {
        // Guarded on categories existing, so after a failed or empty category load a later init
        // call tries again.
        if (_uiState.value.categories.isNotEmpty()) return
        _uiState.update { it.copy(tabId = tabId) }
        loadCategories(tabId, initialCategoryType)
    }

    fun loadNextPage() {
        val state = _uiState.value
        // isLoading is set by category and page loads alike, so no next page is requested while
        // either runs.
        if (state.isLoading || !state.hasMore) return
        loadPage(state.page + 1)
    }

    fun selectCategory(category: MovieRankingCategory) {
        val current = _uiState.value
        if (current.selectedCategory?.type == category.type) return

        Log.d(TAG, "selectCategory: ${category.name} (${category.type})")
        // isLoading is set at once so loadNextPage cannot fire on the emptied list before page 1
        // arrives.
        _uiState.update {
            it.copy(
                selectedCategory = category,
                items = emptyList(),
                page = 1,
                hasMore = true,
                error = null,
                isLoading = true,
            )
        }
        loadPage(1)
    }

    fun dismissError() {
        _uiState.update { it.copy(error = null) }
    }

    private fun loadCategories(tabId: String, initialCategoryType: String) {
        // This launch is not kept in pageJob, so a page load does not cancel it.
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            movieRepository.getRankingList(tabId).map { it.categoryList.orEmpty() }.fold(
                onSuccess = { categories ->
                    val firstCategory = categories.firstOrNull { it.type == initialCategoryType }
                        ?: categories.firstOrNull()
                    Log.d(
                        TAG,
                        "Loaded ${categories.size} ranking categories for tab=$tabId, " +
                            "selected=${firstCategory?.name ?: "none"}"
                    )
                    _uiState.update {
                        it.copy(
                            categories = categories,
                            selectedCategory = firstCategory,
                            isLoading = false,
                            error = null,
                        )
                    }
                    if (firstCategory != null) {
                        // Runs after the state update so loadPage reads the newly selected
                        // category from state.
                        loadPage(1)
                    }
                },
                onFailure = { error ->
                    Log.e(TAG, "Failed to load ranking categories: ${error.message}")
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = error.message,
                        )
                    }
                },
            )
        }
    }

    private fun loadPage(page: Int) {
        val state = _uiState.value
        val tabId = state.tabId
        // Without a selected category the type is sent as an empty string.
        val categoryType = state.selectedCategory?.type.orEmpty()
        _uiState.update { it.copy(isLoading = true) }

        pageJob?.cancel()
        pageJob = viewModelScope.launch {
            // ensureActive throws if this job was cancelled while the request ran, so a superseded
            // response is dropped instead of written over the list.
            movieRepository.getRankingMovies(tabId, categoryType, page, PER_PAGE).also { ensureActive() }.fold(
                onSuccess = { response ->
                    _uiState.update {
                        it.copy(
                            items = if (page == 1) response.rows else it.items + response.rows,
                            page = page,
                            hasMore = response.hasMore,
                            isLoading = false,
                            error = null,
                        )
                    }
                },
                onFailure = { error ->
                    Log.e(TAG, "Failed to load ranking movies: ${error.message}")
                    _uiState.update {
                        // A failed page keeps existing items and page is not advanced, so a later
                        // loadNextPage asks for the same page again while hasMore is still true.
                        it.copy(
                            isLoading = false,
                            error = error.message,
                        )
                    }
                },
            )
        }
    }

    private companion object {
        private const val TAG = "RankingViewModel"
        private const val PER_PAGE = 10
    }
}
