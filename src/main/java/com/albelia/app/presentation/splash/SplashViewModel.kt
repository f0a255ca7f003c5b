/*
 * Decides where the splash screen goes from the stored login state and handles the trial offer. On
 * creation it sets trialChecking and launches a coroutine that reads the current value of
 * sessionManager.isLoggedIn once, records the result and clears trialChecking. If the user is
 * logged in, the repository, notifier, application and the mutable state flow go to
 * restoreSession, which can write to the same state. Trial actions pass the offered nonce to
 * acceptTrialRequest, and the clear functions reset single flags.
 */
package com.albelia.app.presentation.splash

import splash.SplashUiState
import android.app.Application
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.albelia.app.core.datastore.SessionManager
import com.albelia.app.domain.repository.AuthRepository
import com.albelia.app.service.LocalNotifier
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import javax.inject.Inject

@HiltViewModel
class SplashViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val sessionManager: SessionManager,
    private val application: Application,
    private val localNotifier: LocalNotifier,
) : ViewModel() {

    /**
     * The mutable flow itself, not a copy, is passed to restoreSession and acceptTrialRequest, so
     * writes from those functions and from this class go through the same value.
     */
    private val _state = MutableStateFlow(SplashUiState())
    val state: StateFlow<SplashUiState> = _state.asStateFlow()

    /**
     * The init block replaces the default state instead of copying it, so every other field starts
     * at its default; it is set before the launch so the first state the UI sees has trialChecking
     * = true.
     */
    init {
        // Set loading state
        _state.value = SplashUiState(trialChecking = true)

        // Check session in background - don't block UI
        checkAndRestoreSessionInBackground()
    }

    private fun checkAndRestoreSessionInBackground() {
        // first() suspends until the session flow emits and takes only that one value, so later
        // login changes are not observed here.
        viewModelScope.launch {
            // Check if user is logged in
            val isLoggedIn = sessionManager.isLoggedIn.first()

            // Both branches clear trialChecking, so the loading flag ends false whichever way the
            // session check goes.
            if (isLoggedIn) {
                Log.d("[SPLASH]", "User is logged in, checking trial status")

                // Update UI to logged-in state
                _state.value = _state.value.copy(
                    isLoggedIn = true,
                    trialChecking = false
                )

                // Restore session in background
                restoreSession(authRepository, localNotifier, application, _state)

            } else {
                Log.d("[SPLASH]", "User is not logged in")

                _state.value = _state.value.copy(
                    isLoggedIn = false,
                    trialChecking = false
                )
            }
        }
    }

    fun acceptTrial() {
        // Nothing happens without trial info; a null or blank nonce is logged and also returns, so
        // no request is launched.
        val trialInfo = _state.value.trialInfo ?: return
        val nonce = trialInfo.nonce
        if (nonce.isNullOrBlank()) {
            Log.w("[TRIAL]", "acceptTrial called but nonce is missing")
            return
        }
        viewModelScope.launch {
            acceptTrialRequest(authRepository, nonce, application, _state)
        }
    }

    /**
     * Each clear function resets only its own flag and copies the rest of the state unchanged.
     */
    fun clearTrialAccepted() {
        _state.value = _state.value.copy(trialAccepted = false)
    }

    fun clearTrialAlreadyUsed() {
        _state.value = _state.value.copy(trialAlreadyUsed = false)
    }

    fun clearTrialRateLimited() {
        _state.value = _state.value.copy(trialRateLimited = false)
    }

    /**
     * Only trialOffered is cleared; trialInfo stays in the state, so a later acceptTrial call
     * still finds its nonce.
     */
    fun dismissTrial() {
        Log.d("[TRIAL]", "Trial offer dismissed by user")
        _state.value = _state.value.copy(trialOffered = false)
    }

}
