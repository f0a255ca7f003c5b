/*
 * Drives the AI chat screen through one state flow, which every action changes with update and
 * copy. Repository calls run in viewModelScope and return ApiResult. On Success the body's data
 * may still be null, and then its message is shown as the error. Error shows its message, and any
 * other result only clears the busy flag. Sending, deleting and starring reload the conversation
 * list with the current search query, as init does on creation.
 */
package com.albelia.app.presentation.ai

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.albelia.app.core.datastore.SessionManager
import com.albelia.app.core.network.ApiResult
import com.albelia.app.data.dto.AiConversationDto
import com.albelia.app.data.dto.AiCreditBalanceDto
import com.albelia.app.data.dto.AiImageDto
import com.albelia.app.data.dto.AiMessageDto
import com.albelia.app.domain.repository.AiChatRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import javax.inject.Inject

/** What the chat screen shows: the open conversation, the conversation list and the last outcome. */
data class AiChatUiState(
    val conversationId: Int? = null,
    val title: String? = null,
    val isFavorite: Boolean = false,
    val messages: List<AiMessageDto> = emptyList(),
    val highlightedMessageId: Int? = null,
    val conversations: List<AiConversationDto> = emptyList(),
    val searchQuery: String = "",
    val credits: AiCreditBalanceDto? = null,
    val isSending: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
)

/**
 * The AI chat: sends messages (with an optional picture) into a new or the open conversation, and
 * lists, searches, opens, deletes and stars conversations. A refused call leaves the server's
 * message in [AiChatUiState.error].
 */
@HiltViewModel
class AiChatViewModel @Inject constructor(
    private val repository: AiChatRepository,
    private val sessionManager: SessionManager,
) : ViewModel() {

    private val _state = MutableStateFlow(AiChatUiState())
    val state: StateFlow<AiChatUiState> = _state.asStateFlow()

    init {
        loadConversations()
    }

    /** [imageData] is the picture as a base64 data URL, or null. The reply is appended when it comes. */
    fun sendMessage(text: String, imageData: String? = null) {
        val message = text.trim()
        // A trimmed empty message, or one sent while a send is in flight, is ignored, so a double
        // tap sends once.
        if (message.isEmpty() || _state.value.isSending) return
        // Read before the launch. Null means the server starts a new conversation, whose id is
        // taken from the reply.
        val conversationId = _state.value.conversationId
        _state.update { it.copy(isSending = true, error = null) }
        viewModelScope.launch {
            // Suspends until the session has a device id and uses its first value.
            val deviceId = sessionManager.deviceIdFlow.first()
            when (val result = repository.sendMessage(message, conversationId, imageData, deviceId)) {
                is ApiResult.Success -> {
                    val data = result.data.data
                    if (data == null) {
                        // The body's message is preferred over its error field.
                        _state.update { it.copy(isSending = false, error = result.data.message ?: result.data.error) }
                        return@launch
                    }
                    // The user's message is built locally with the reply's id negated; for
                    // example, a reply id of 57 gives the sent message -57.
                    val sent = AiMessageDto(
                        id = -data.message.id, role = "user", content = message,
                        images = imageData?.let { listOf(AiImageDto(url = it, title = "Picha / Picture")) },
                    )
                    // The sent message and then the reply are appended; credits are kept if the
                    // reply has none.
                    _state.update {
                        it.copy(
                            isSending = false,
                            conversationId = data.conversation.id,
                            title = data.conversation.title,
                            isFavorite = data.conversation.isFavorite,
                            messages = it.messages + sent + data.message,
                            credits = data.credits ?: it.credits,
                        )
                    }
                    loadConversations()
                }
                is ApiResult.Error -> _state.update { it.copy(isSending = false, error = result.message) }
                else -> _state.update { it.copy(isSending = false) }
            }
        }
    }

    /** Opens a conversation; [messageId] marks the message to show (from My stuff). */
    fun openConversation(id: Int, messageId: Int? = null) {
        // The error is cleared and the old messages stay until the reply arrives.
        _state.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val result = repository.getConversation(id)) {
                is ApiResult.Success -> {
                    val detail = result.data.data
                    _state.update {
                        // With no detail, only the error changes and the previous conversation
                        // stays shown.
                        if (detail == null) it.copy(isLoading = false, error = result.data.message)
                        else it.copy(
                            isLoading = false, conversationId = detail.id, title = detail.title,
                            isFavorite = detail.isFavorite, messages = detail.messages.orEmpty(),
                            highlightedMessageId = messageId,
                        )
                    }
                }
                is ApiResult.Error -> _state.update { it.copy(isLoading = false, error = result.message) }
                else -> _state.update { it.copy(isLoading = false) }
            }
        }
    }

    /**
     * Only the open-conversation fields are reset; the list, search query and credits stay.
     */
    fun newConversation() {
        _state.update {
            it.copy(conversationId = null, title = null, isFavorite = false, messages = emptyList(), highlightedMessageId = null, error = null)
        }
    }

    /** A blank query lists every conversation. */
    fun search(query: String) {
        _state.update { it.copy(searchQuery = query) }
        loadConversations()
    }

    fun loadConversations() {
        // The query is read when the call is made, so a load reflects the search text at that
        // moment.
        val query = _state.value.searchQuery.trim()
        viewModelScope.launch {
            val result = if (query.isEmpty()) repository.getConversations() else repository.searchConversations(query)
            when (result) {
                is ApiResult.Success -> _state.update { it.copy(conversations = result.data.data.orEmpty()) }
                is ApiResult.Error -> _state.update { it.copy(error = result.message) }
                else -> Unit
            }
        }
    }

    /** Deleting the open conversation starts a new one. */
    fun deleteConversation(id: Int) {
        viewModelScope.launch {
            when (val result = repository.deleteConversation(id)) {
                is ApiResult.Success -> {
                    // The open conversation is reset only after the server confirms the delete.
                    if (_state.value.conversationId == id) newConversation()
                    loadConversations()
                }
                is ApiResult.Error -> _state.update { it.copy(error = result.message) }
                else -> Unit
            }
        }
    }

    fun toggleFavorite(id: Int) {
        viewModelScope.launch {
            when (val result = repository.toggleFavorite(id)) {
                is ApiResult.Success -> {
                    // The flag is flipped locally rather than read back, and only for the open
                    // conversation; the list picks up the change on reload.
                    if (_state.value.conversationId == id) _state.update { it.copy(isFavorite = !it.isFavorite) }
                    loadConversations()
                }
                is ApiResult.Error -> _state.update { it.copy(error = result.message) }
                else -> Unit
            }
        }
    }
}
