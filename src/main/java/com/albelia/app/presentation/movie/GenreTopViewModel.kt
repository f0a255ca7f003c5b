/*
 * Pages through a repository's top list for one type and appends each page to the items shown.
 * init sets the type and requests page 1, loadNextPage requests the page after the last one
 * received, and loadPage holds the shared request and merge logic. The page number and hasMore
 * come from each response, so the server's total page count decides when the list ends. An error
 * stays in state until dismissed and does not clear items already loaded.
 */
package com.albelia.app.presentation.movie

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.albelia.app.domain.repository.NollywoodRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.presentation.movie.GenreTopUiState

@HiltViewModel
class GenreTopViewModel @Inject constructor(
    private val nollywoodRepository: NollywoodRepository,
) : ViewModel() {

    companion object {
        private const val TAG = "GenreTopViewModel"
        private const val PER_PAGE = 10
    }

    private val _uiState = MutableStateFlow(
        GenreTopUiState(
            type = "",
            title = "",
            isLoading = false,
            error = null,
            items = emptyList(),
            page = 1,
            hasMore = true,
        )
    )
    val uiState: StateFlow<GenreTopUiState> = _uiState.asStateFlow()

    fun init(type: String, title: String) {
        // Calling again with the same type keeps the loaded list, for example after the screen is
        // recreated, unless nothing has loaded yet; the title is only updated when a reload
        // happens.
        if (_uiState.value.type != type || _uiState.value.items.isEmpty()) {
            _uiState.update {
                it.copy(type = type, title = title, items = emptyList(), page = 1, hasMore = true)
            }
            // The current items are cleared here, so page 1 starts a fresh list for the type.
            loadPage(1)
        }
    }

    fun loadNextPage() {
        val current = _uiState.value
        // Skips while a page request is pending or once hasMore is false.
        if (current.isLoading || !current.hasMore) return
        loadPage(current.page + 1)
    }

    private fun loadPage(page: Int) {
        // Read from state now, so the request uses the type that init has just set.
        val type = _uiState.value.type
        // Set before the coroutine starts, so a loadNextPage call made right after sees the
        // pending request and returns.
        _uiState.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            nollywoodRepository.getTopByType(type, page, PER_PAGE)
                .onSuccess { result ->
                    _uiState.update {
                        // If page 2 of 3 comes back, hasMore stays true; page 3 of 3 sets it false
                        // and stops further loads.
                        it.copy(
                            items = it.items + result.items,
                            page = result.page,
                            hasMore = result.page < result.totalPages,
                            isLoading = false,
                            error = null,
                        )
                    }
                }
                .onFailure { e ->
                    Log.e(TAG, "loadPage($page) error: ${e.message}")
                    // page is left as the last successful one, so the next loadNextPage asks for
                    // the failed page again.
                    _uiState.update { it.copy(isLoading = false, error = e.message) }
                }
        }
    }

    fun dismissError() {
        _uiState.update { it.copy(error = null) }
    }
}
