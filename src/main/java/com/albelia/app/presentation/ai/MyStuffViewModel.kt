/*
 * Fetches the media list at creation and on each call to load, and publishes it through a
 * StateFlow that MyStuffScreen collects.
 */
package com.albelia.app.presentation.ai

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.albelia.app.core.network.ApiResult
import com.albelia.app.data.dto.AiMediaItemDto
import com.albelia.app.domain.repository.AiChatRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import javax.inject.Inject

data class MyStuffUiState(
    val media: List<AiMediaItemDto> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
)

/** The pictures the AI chats produced, newest first; each leads back to its message. */
@HiltViewModel
class MyStuffViewModel @Inject constructor(
    private val repository: AiChatRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(MyStuffUiState())
    val state: StateFlow<MyStuffUiState> = _state.asStateFlow()

    init {
        load()
    }

    /**
     * A Success with null data gives an empty list. An Error keeps the previous items next to its
     * message. Any other result only ends loading. Overlapping calls are not cancelled, so the
     * last one to finish decides the state.
     */
    fun load() {
        _state.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val result = repository.getMedia()) {
                is ApiResult.Success -> _state.update { it.copy(isLoading = false, media = result.data.data.orEmpty()) }
                is ApiResult.Error -> _state.update { it.copy(isLoading = false, error = result.message) }
                else -> _state.update { it.copy(isLoading = false) }
            }
        }
    }
}
