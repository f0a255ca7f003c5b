/*
 * Holds the Xtream screen state in one StateFlow and changes it only through onEvent. Adding a
 * server appends its name to the server list and sets the loading flag to false inside
 * viewModelScope.
 */
package com.albelia.app.presentation.xtream

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import xtream.AddServerEvent
import xtream.XtreamEvent
import xtream.XtreamState
import javax.inject.Inject

@HiltViewModel
class XtreamViewModel @Inject constructor() : ViewModel() {

    /**
     * The initial state is built positionally: two nulls, an empty server list, false, then null.
     */
    private val _state = MutableStateFlow(XtreamState(null, null, emptyList(), false, null))
    val state: StateFlow<XtreamState> = _state.asStateFlow()

    private fun addServer(name: String, url: String, username: String, password: String) {
        viewModelScope.launch {
            // update performs an atomic read-modify-write, so concurrent additions don't lose each
            // other's names.
            _state.update { it.copy(servers = it.servers + name, isLoading = false) }
        }
    }

    private fun playStream(streamUrl: String) {
        _state.update { it.copy(selectedStream = streamUrl) }
    }

    /**
     * As an expression body, this when must cover every XtreamEvent type, so a new event type
     * needs a branch here.
     */
    fun onEvent(event: XtreamEvent) = when (event) {
        is AddServerEvent -> addServer(event.name, event.url, event.username, event.password)
    }

}
