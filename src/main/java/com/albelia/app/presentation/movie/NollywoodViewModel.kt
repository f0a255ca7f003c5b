/*
 * Loads a paged list of subjects for one tab, split into channels and narrowed by genre, country
 * and year. Each selector updates the state first and then calls loadSubjects, which reads a
 * snapshot at call time, so that order is needed for the new filter to be sent. One load job is
 * kept and each load cancels the previous one. isLoadingMore is the loading flag for both
 * first-page and next-page loads.
 */
package com.albelia.app.presentation.movie

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.albelia.app.data.dto.MovieChannelType
import com.albelia.app.domain.repository.NollywoodRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import uistate.NollywoodUiState

@HiltViewModel
class NollywoodViewModel @Inject constructor(
    private val repository: NollywoodRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(NollywoodUiState())
    val uiState: StateFlow<NollywoodUiState> = _uiState.asStateFlow()

    private var loadJob: Job? = null

    fun init(tabId: String, channels: List<MovieChannelType>) {
        // A repeat call for the same tab does nothing; a different tabId re-initialises and
        // reloads.
        if (_uiState.value.isInitialized && _uiState.value.tabId == tabId) return
        // With an empty channel list selectedChannel is null and loadSubjects returns without a
        // request.
        val defaultChannel = channels.firstOrNull()
        _uiState.update {
            it.copy(
                isInitialized = true,
                tabId = tabId,
                channels = channels,
                selectedChannel = defaultChannel,
            )
        }
        loadSubjects(reset = true)
    }

    fun selectChannel(channel: MovieChannelType) {
        if (_uiState.value.selectedChannel?.channelId == channel.channelId) return
        _uiState.update {
            // Switching channel puts all three filters back to All and clears the list, so a
            // filter picked under one channel is not sent with another.
            it.copy(
                selectedChannel = channel,
                genre = "All",
                country = "All",
                year = "All",
                items = emptyList(),
                page = 1,
                hasMore = true,
            )
        }
        loadSubjects(reset = true)
    }

    fun selectGenre(genre: String) {
        if (_uiState.value.genre == genre) return
        _uiState.update {
            it.copy(
                genre = genre,
                items = emptyList(),
                page = 1,
                hasMore = true,
            )
        }
        loadSubjects(reset = true)
    }

    fun selectCountry(country: String) {
        if (_uiState.value.country == country) return
        _uiState.update {
            it.copy(
                country = country,
                items = emptyList(),
                page = 1,
                hasMore = true,
            )
        }
        loadSubjects(reset = true)
    }

    fun selectYear(year: String) {
        if (_uiState.value.year == year) return
        _uiState.update {
            it.copy(
                year = year,
                items = emptyList(),
                page = 1,
                hasMore = true,
            )
        }
        loadSubjects(reset = true)
    }

    fun loadNextPage() {
        val state = _uiState.value
        // isLoadingMore is also set during first-page loads, so a next page is never requested
        // while a reset is running.
        if (state.isLoadingMore || !state.hasMore) return
        loadSubjects(reset = false)
    }

    fun refresh() {
        _uiState.update {
            it.copy(
                items = emptyList(),
                page = 1,
                hasMore = true,
                error = null,
            )
        }
        loadSubjects(reset = true)
    }

    fun onErrorDismissed() {
        _uiState.update { it.copy(error = null) }
    }

    private fun loadSubjects(reset: Boolean) {
        val state = _uiState.value
        // The snapshot is taken before launch, so the filters and page used are those in place
        // when the load was asked for.
        val channel = state.selectedChannel ?: return
        // Cancelling first stops the earlier load, so a quick run of filter changes does not leave
        // several requests running.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // runCatching catches cancellation too, which is why onFailure rethrows it; otherwise
            // a load cancelled by a newer one would set error.
            runCatching {
                if (reset) {
                    _uiState.update {
                        it.copy(
                            isLoadingMore = true,
                            error = null,
                            hasMore = true,
                            page = 1,
                        )
                    }
                } else {
                    _uiState.update { it.copy(isLoadingMore = true, error = null) }
                }

                // A next page targets one past the snapshot page: with page 2 loaded this fetches
                // page 3.
                val targetPage = if (reset) 1 else state.page + 1
                val pageSize = PER_PAGE

                Log.d(TAG, "Loading ${channel.typeName}: page=$targetPage reset=$reset genre=${state.genre}")
                val pagedResult = repository.getSubjects(
                    channel.channelId,
                    state.genre,
                    state.country,
                    state.year,
                    targetPage,
                    pageSize,
                )
                // getOrThrow turns a failed Result into an exception, so request failures reach
                // onFailure below.
                val rawItems = pagedResult.getOrThrow()
                Log.d(TAG, "${channel.typeName} loaded: ${rawItems.size} items (raw from API)")

                // hasMore compares the raw count with the page size of 12: 12 items means another
                // page may exist, 7 means the end.
                _uiState.update {
                    it.copy(
                        isLoadingMore = false,
                        error = null,
                        items = if (reset) rawItems else it.items + rawItems,
                        page = targetPage,
                        hasMore = rawItems.size >= pageSize,
                    )
                }
            }.onFailure { e ->
                if (e is CancellationException) throw e
                // A failed load keeps the items already shown; error stays until onErrorDismissed
                // or the next load clears it.
                Log.e(TAG, "Load failed: ${e.message}")
                _uiState.update {
                    it.copy(
                        isLoadingMore = false,
                        error = e.message,
                    )
                }
            }
        }
    }

    private companion object {
        const val TAG = "NollywoodViewModel"
        const val PER_PAGE = 12
    }
}
