/*
 * Keeps one staff member's details and a paged filmography in a single state flow. load resets the
 * state for a new id, fetches the info and then the first page. loadMore appends the page that
 * follows the items already held. loadFilmography reads the staff id from the current state, so
 * load must run before loadMore.
 */
package com.albelia.app.presentation.movie

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.presentation.movie.StaffDetailUiState
import com.albelia.app.domain.repository.MovieRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import javax.inject.Inject

/** The staff-detail route: a staff member's info and filmography pages. */
@HiltViewModel
class StaffDetailViewModel @Inject constructor(
    private val movieRepository: MovieRepository,
) : ViewModel() {

    companion object {
        /**
         * Pages are requested as inclusive ranges: start 1 asks for 1..20, and start 21 asks for
         * 21..40.
         */
        private const val PAGE_SIZE = 20
    }

    private val _uiState = MutableStateFlow(StaffDetailUiState())
    val uiState: StateFlow<StaffDetailUiState> = _uiState.asStateFlow()

    fun load(staffId: String) {
        // Skips the call only when this id already has info; after a failed info call, calling
        // load again retries.
        if (_uiState.value.staffId == staffId && _uiState.value.staffInfo != null) return
        // Replacing the whole state drops the previous staff member's filmography and error.
        _uiState.value = StaffDetailUiState(staffId = staffId, isLoading = true)
        viewModelScope.launch {
            movieRepository.getStaffInfo(staffId)
                .onSuccess { info -> _uiState.update { it.copy(staffInfo = info, isLoading = false) } }
                .onFailure { e -> _uiState.update { it.copy(isLoading = false, error = e.message) } }
            // The first page is requested after the info call ends, whether that call succeeded or
            // failed.
            loadFilmography(start = 1)
        }
    }

    fun loadMore() {
        val state = _uiState.value
        if (state.isLoadingMore || !state.hasMore) return
        // The next start is the count held plus one, so with 20 items held it asks for 21..40.
        viewModelScope.launch { loadFilmography(start = state.filmography.size + 1) }
    }

    private suspend fun loadFilmography(start: Int) {
        val staffId = _uiState.value.staffId
        // Both outcomes below clear this flag again.
        _uiState.update { it.copy(isLoadingMore = true) }
        movieRepository.getStaffSubjectList(staffId, start, start + PAGE_SIZE - 1)
            .onSuccess { data ->
                _uiState.update {
                    // Null items add nothing, and a missing pager counts as no more pages.
                    it.copy(
                        filmography = it.filmography + data.items.orEmpty(),
                        hasMore = data.pager?.hasMore == true,
                        isLoadingMore = false,
                    )
                }
            }
            .onFailure { e -> _uiState.update { it.copy(isLoadingMore = false, error = e.message) } }
    }
}
