/*
 * Exposes the saved shorts as a state flow starting empty, and removes one by subject id on
 * request; the stream stays collected five seconds after the last subscriber leaves, so a quick
 * configuration change does not restart it.
 */
package com.albelia.app.presentation.movie

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.albelia.app.data.repository.SavedShortsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class MyShortsListViewModel @Inject constructor(
    private val repository: SavedShortsRepository,
) : ViewModel() {

    val savedShorts = repository.observeAll().stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        emptyList()
    )

    fun remove(subjectId: String) {
        viewModelScope.launch {
            repository.remove(subjectId)
        }
    }
}
