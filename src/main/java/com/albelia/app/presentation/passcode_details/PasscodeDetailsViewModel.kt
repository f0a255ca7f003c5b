/*
 * Loads the passcode status once at construction and again on each refresh, and publishes it
 * through a single PasscodeDetailsState flow. Each load sets the state to loading and clears the
 * old error, then stores either the returned passcode info or an error message.
 */
package com.albelia.app.presentation.passcode_details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.albelia.app.core.datastore.SessionManager
import com.albelia.app.core.network.fold
import com.albelia.app.domain.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import passcodedetails.PasscodeDetailsState
import javax.inject.Inject

@HiltViewModel
class PasscodeDetailsViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val sessionManager: SessionManager,
) : ViewModel() {

    private val _state = MutableStateFlow(PasscodeDetailsState())
    val state: StateFlow<PasscodeDetailsState> = _state.asStateFlow()

    init {
        loadPasscodeDetails()
    }

    /**
     * Receives this view model as viewModel; a failure keeps any passcodeInfo loaded earlier and
     * only sets the error.
     */
    private suspend fun loadPasscodeDetailsWork(viewModel: PasscodeDetailsViewModel) {
        viewModel._state.update { it.copy(isLoading = true, error = null) }

        viewModel.authRepository.getPasscodeStatus().fold(
            onSuccess = { passcodeInfo ->
                viewModel._state.update {
                    it.copy(isLoading = false, passcodeInfo = passcodeInfo, error = null)
                }
            },
            onFailure = { throwable ->
                val errorMessage = throwable.message ?: "erreur_chargement"
                viewModel._state.update {
                    // When the failure has no message, the literal text erreur_chargement becomes
                    // the error.
                    it.copy(isLoading = false, error = errorMessage)
                }
            },
        )
    }

    /**
     * Load passcode details.
     */
    private fun loadPasscodeDetails() {
        viewModelScope.launch { loadPasscodeDetailsWork(this@PasscodeDetailsViewModel) }
    }

    /**
     * Refresh passcode details.
     */
    fun refresh() {
        // Each call launches a new request, so quick repeated calls run side by side, and the last
        // one to finish sets the state.
        loadPasscodeDetails()
    }
}
