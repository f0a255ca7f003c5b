package com.albelia.app.presentation.channels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.albelia.app.core.network.onFailure
import com.albelia.app.core.network.onSuccess
import com.albelia.app.data.local.ChannelViewModeStore
import com.albelia.app.domain.repository.ContentRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import channel.ChannelDetailState
import channel.ChannelListState
import channel.ChannelViewMode

/**
 * A ViewModel for managing channels loading and data fetching.
 */
@HiltViewModel
class ChannelViewModel @Inject constructor(
    private val contentRepository: ContentRepository,
    private val viewModeStore: ChannelViewModeStore,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Holds the state of the list of channels displayed in the UI.
     */
    private val _listState = MutableStateFlow(
        ChannelListState(false, emptyList(), ChannelViewMode.GRID, null, false, null, null)
    )
    
    /**
     * Exposes the list state to the UI layer as a read-only StateFlow.
     */
    val listState = _listState.asStateFlow()

    init {
        // Observe persisted view mode preference and update list state
        viewModelScope.launch {
            // collectLatest keeps the list view mode in step with the stored preference for the
            // whole life of the ViewModel.
            viewModeStore.channelViewMode.collectLatest { mode ->
                _listState.update { it.copy(viewMode = mode, isSwitching = false) }
            }
        }
    }

    /**
     * Holds the state for the details of a specific channel (e.g., selected channel info and sources).
     */
    private val _detailState = MutableStateFlow(ChannelDetailState(false, null, null))
    
    /**
     * Exposes the detail state to the UI layer as a read-only StateFlow.
     */
    val detailState = _detailState.asStateFlow()
    
    /**
     * Keeps track of the last loaded category to prevent redundant data fetching.
     */
    private var lastLoadedCategoryId: Int? = null

    /**
     * The running category fetch, if any.
     */
    private var categoryJob: Job? = null

    /**
     * Toggles between grid and list view mode and persists the new mode.
     * Does nothing while a switch is in progress.
     */
    fun toggleViewMode() {
        // While isSwitching is set, toggles are ignored; the store observer clears it each time a
        // persisted mode arrives.
        if (_listState.value.isSwitching) return

        val newMode = if (_listState.value.viewMode == ChannelViewMode.GRID) {
            ChannelViewMode.LIST
        } else {
            ChannelViewMode.GRID
        }
        // The UI switches at once; the persisted value then flows back through the init observer,
        // which sets the same mode.
        _listState.update { it.copy(viewMode = newMode) }

        // Persist the new mode
        viewModelScope.launch {
            viewModeStore.setChannelViewMode(newMode)
        }
    }

    /**
     * Starts fetching sources for a specific channel asynchronously.
     */
    fun loadChannelSources(channelId: Int) {
        viewModelScope.launch {
            fetchChannelSources(channelId)
        }
    }

    /**
     * Starts fetching list of channels by category ID. Skips reloading if data for this category is already present.
     */
    fun loadChannelsByCategory(categoryId: Int) {
        // Reloading is skipped only when the same category is asked for and channels are already
        // shown; an empty or failed result is always fetched again.
        if (lastLoadedCategoryId == categoryId && _listState.value.channels.isNotEmpty()) {
            return // Data for this category is already loaded and visible.
        }
        // The ID is recorded before the fetch finishes, so a repeat call during loading still
        // triggers a fetch because channels are empty.
        lastLoadedCategoryId = categoryId
        categoryJob?.cancel()
        categoryJob = viewModelScope.launch {
            fetchChannelsByCategory(categoryId)
        }
    }

    /**
     * Fetches the sources of a channel and updates the detail state.
     */
    private suspend fun fetchChannelSources(channelId: Int) {
        // The previous error is cleared at the start so a stale message is not shown during a
        // retry.
        _detailState.update { it.copy(isLoading = true, error = null) }
        contentRepository.getChannelSources(channelId)
            .onSuccess { sources -> _detailState.update { it.copy(isLoading = false, sources = sources) } }
            .onFailure { e -> _detailState.update { it.copy(isLoading = false, error = e.message) } }
    }
    
    /**
     * Fetches channels by category and updates the list state.
     */
    private suspend fun fetchChannelsByCategory(categoryId: Int) {
        // Existing channels stay in place while loading, so a failure shows an error over the last
        // successful list.
        _listState.update { it.copy(isLoading = true, error = null) }
        contentRepository.getChannelsByCategory(categoryId)
            .onSuccess { channels -> _listState.update { it.copy(isLoading = false, channels = channels) } }
            .onFailure { e -> _listState.update { it.copy(isLoading = false, error = e.message) } }
    }
}
