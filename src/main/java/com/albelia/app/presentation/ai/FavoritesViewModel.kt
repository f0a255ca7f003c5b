/*
 * Holds the favourite conversations in a StateFlow and fetches them at creation and after every
 * successful un-star. Both operations run in viewModelScope, so they stop when the view model is
 * cleared.
 */
package com.albelia.app.presentation.ai

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.albelia.app.core.network.ApiResult
import com.albelia.app.data.dto.AiConversationDto
import com.albelia.app.domain.repository.AiChatRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import javax.inject.Inject

data class FavoritesUiState(
    val favorites: List<AiConversationDto> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
)

/** The starred conversations; un-starring one reloads the list from the server. */
@HiltViewModel
class FavoritesViewModel @Inject constructor(
    private val repository: AiChatRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(FavoritesUiState())
    val state: StateFlow<FavoritesUiState> = _state.asStateFlow()

    init {
        load()
    }

    /**
     * A Success with null data gives an empty list. An Error keeps the previous list next to its
     * message. Any other result only drops the loading flag.
     */
    fun load() {
        _state.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val result = repository.getFavorites()) {
                is ApiResult.Success -> _state.update { it.copy(isLoading = false, favorites = result.data.data.orEmpty()) }
                is ApiResult.Error -> _state.update { it.copy(isLoading = false, error = result.message) }
                else -> _state.update { it.copy(isLoading = false) }
            }
        }
    }

    /**
     * Leaves isLoading and the list alone. On success the change shows only through the full
     * reload; on failure only the error is set and the row stays where it was.
     */
    fun toggleFavorite(id: Int) {
        viewModelScope.launch {
            when (val result = repository.toggleFavorite(id)) {
                is ApiResult.Success -> load()
                is ApiResult.Error -> _state.update { it.copy(error = result.message) }
                else -> Unit
            }
        }
    }
}
