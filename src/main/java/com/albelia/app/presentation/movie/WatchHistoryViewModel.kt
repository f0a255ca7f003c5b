/*
 * Turns the continue-watching repository's observed list into a state flow for the screen. Remove
 * and clear run as fire-and-forget coroutines; their effect reaches the screen only through the
 * observed flow.
 */
package com.albelia.app.presentation.movie

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.cache.ContinueWatchingEntry
import com.albelia.app.data.repository.ContinueWatchingRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import javax.inject.Inject

/** The watch-history route: everything in continue watching, most recent first. */
@HiltViewModel
class WatchHistoryViewModel @Inject constructor(
    private val continueWatchingRepository: ContinueWatchingRepository,
) : ViewModel() {

    /**
     * Starts empty, and keeps the upstream alive for five seconds after the last collector leaves,
     * so a quick re-subscribe does not restart it.
     */
    val history: StateFlow<List<ContinueWatchingEntry>> = continueWatchingRepository.observeAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Nothing is returned; the updated list arrives through history.
     */
    fun remove(subjectId: String) {
        viewModelScope.launch { continueWatchingRepository.remove(subjectId) }
    }

    fun clearAll() {
        viewModelScope.launch { continueWatchingRepository.clearAll() }
    }
}
