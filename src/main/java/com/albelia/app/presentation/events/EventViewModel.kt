/*
 * Holds the state for an event list screen and an event detail screen, fed by an event repository
 * and a settings repository. Loading, error, the full event list and the search text live in
 * separate flows that are combined into one filtered list state, so typing a query refilters
 * without a new request. The detail state is its own flow and is replaced whole at each step of a
 * detail request. Construction starts the list load and the page title load at once, each in its
 * own coroutine.
 */
package com.albelia.app.presentation.events

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.catalog.LiveEvent
import com.albelia.app.core.network.onFailure
import com.albelia.app.core.network.onSuccess
import com.albelia.app.domain.repository.EventRepository
import com.albelia.app.domain.repository.SettingsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import eventstate.EventDetailState
import eventstate.EventListState
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class EventViewModel @Inject constructor(
    private val eventRepository: EventRepository,
    private val settingsRepository: SettingsRepository,
) : ViewModel() {

    /**
     * Unfiltered events from the last successful load; a failed load leaves the previous list in
     * place.
     */
    private val _allEvents = MutableStateFlow<List<LiveEvent>>(emptyList())
    private val _isLoading = MutableStateFlow(false)
    private val _error = MutableStateFlow<String?>(null)
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    /**
     * Kept when the settings JSON is missing, cannot be parsed, or has no eventPageTitle key.
     */
    private val _pageTitle = MutableStateFlow("Live Events")
    val pageTitle: StateFlow<String> = _pageTitle.asStateFlow()

    fun onSearchQueryChange(query: String) { _searchQuery.value = query }

    val listState: StateFlow<EventListState> = combine(
        _allEvents, _isLoading, _error, _searchQuery,
    ) { all, loading, error, query ->
        val filtered = if (query.isBlank()) {
            all
        } else {
            // A blank or whitespace-only query skips filtering; otherwise the match is a
            // case-insensitive substring, so "  Jazz " becomes "jazz" and matches "Late Jazz
            // Night".
            val lower = query.trim().lowercase()
            all.filter { it.title.lowercase().contains(lower) }
        }
        // Only an error whose message contains "404" or "not available" (any case) is exposed; any
        // other failure shows with a null error.
        EventListState(
            isLoading = loading,
            events = filtered,
            error = error?.takeIf { it.contains("404") || it.contains("not available", ignoreCase = true) },
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        EventListState(isLoading = false, events = emptyList(), error = null),
    )

    private val _detailState = MutableStateFlow(EventDetailState(isLoading = false, detail = null, error = null))
    val detailState: StateFlow<EventDetailState> = _detailState.asStateFlow()

    init {
        loadEvents()
        loadPageTitle()
    }

    private fun loadPageTitle() {
        viewModelScope.launch {
            // If cache is empty, fetch from backend first
            if (settingsRepository.getCachedCategories().isNullOrBlank()) {
                settingsRepository.fetchFromBackend()
            }
            // Read again after the fetch; if the fetch stored nothing, the title keeps its
            // default.
            val categories = settingsRepository.getCachedCategories()
            if (!categories.isNullOrBlank()) {
                // JSON that cannot be parsed is swallowed here and leaves the title unchanged.
                runCatching {
                    val obj = org.json.JSONObject(categories)
                    val title = obj.optString("eventPageTitle", "Live Events")
                    _pageTitle.value = title
                }
            }
        }
    }

    fun loadEvents() {
        viewModelScope.launch {
            _isLoading.value = true
            // Cleared before the request so a retry does not keep showing the previous failure
            // while it loads.
            _error.value = null
            eventRepository.getLiveEvents()
                .onSuccess { events -> _allEvents.value = events }
                .onFailure { e -> _error.value = e.message }
            _isLoading.value = false
        }
    }

    fun clearSearch() {
        _searchQuery.value = ""
    }

    fun loadEventDetail(eventId: Int) {
        viewModelScope.launch {
            // Built new rather than copied, so every field besides isLoading takes the state
            // class's defaults while the request runs.
            _detailState.value = EventDetailState(isLoading = true)
            eventRepository.getLiveEventDetail(eventId)
                .onSuccess { detail ->
                    _detailState.value = EventDetailState(isLoading = false, detail = detail)
                }
                .onFailure { e ->
                    _detailState.value = EventDetailState(isLoading = false, error = e.message)
                }
        }
    }

}
