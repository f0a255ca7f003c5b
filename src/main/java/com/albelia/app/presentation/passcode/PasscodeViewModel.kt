/*
 * Drives the passcode screen through one PasscodeState flow, which every method changes by copying
 * it. Construction reads the stored payment info and logout reason once and starts listening for
 * cleared challenges; screen events arrive through onEvent. Verifying a passcode either validates
 * it at once or opens a pending challenge. A poll then checks that challenge every three seconds
 * until it is approved, rejected, expired, gone or failing. pollJob and countdownJob are the two
 * background loops, and cancelPolling stops both; every terminal path of the poll, a cleared
 * challenge, resetState and onCleared go through it.
 */
package com.albelia.app.presentation.passcode

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.albelia.app.R
import com.albelia.app.core.datastore.SessionManager
import com.albelia.app.core.network.fold
import com.albelia.app.core.update.installedVersionCode
import com.albelia.app.domain.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import passcode.LogoutAlertData
import passcode.PasscodeEvent
import passcode.PasscodeState
import javax.inject.Inject

/**
 * Hilt supplies the repository, the session store and the Application, which is used only for
 * string resources and the installed version code.
 */
@HiltViewModel
class PasscodeViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val sessionManager: SessionManager,
    private val application: Application,
) : ViewModel() {

    /**
     * State stays private here and collectors read the read-only view; each change goes through
     * update, so coroutines that write at the same time apply their copies atomically.
     */
    private val _state = MutableStateFlow(PasscodeState())
    val state: StateFlow<PasscodeState> = _state.asStateFlow()

    /**
     * Holds the last passcode that came back valid or pending; resetState does not clear it, and
     * code outside this class can read and write it.
     */
    var pendingPasscode: String = ""

    /**
     * Reference to the running challenge poll, so a new start or cancelPolling can cancel it.
     */
    private var pollJob: Job? = null
    private var countdownJob: Job? = null

    /**
     * The three calls each launch their own coroutine, so their state updates may land in any
     * order.
     */
    init {
        loadPaymentInfo()
        checkLogoutReason()
        observePendingChallengeCleared()
    }

    /**
     * Maps each screen event to one handler; ClearError is handled inline, and most handlers
     * launch a coroutine and return at once.
     */
    fun onEvent(event: PasscodeEvent) {
        when (event) {
            is PasscodeEvent.VerifyPasscode -> verifyPasscode(event.passcode)
            is PasscodeEvent.RespondToChallenge -> respondToChallenge(event.challengeId, event.action)
            is PasscodeEvent.DismissLogoutAlert -> dismissLogoutAlert()
            is PasscodeEvent.ClearError -> _state.update { it.copy(error = null) }
            is PasscodeEvent.LoadPaymentInfo -> loadPaymentInfo()
            is PasscodeEvent.CancelChallenge -> cancelChallenge()
            is PasscodeEvent.RevokePasscode -> revokePasscode(event.passcode)
        }
    }

    private fun loadPaymentInfo() {
        viewModelScope.launch {
            // firstOrNull takes only the first stored value; if there is none or it is null, the
            // state keeps its default payment info.
            sessionManager.getSelectedPaymentInfo().firstOrNull()?.let { info ->
                _state.update { it.copy(selectedPaymentInfo = info) }
            }
        }
    }

    private fun checkLogoutReason() {
        viewModelScope.launch {
            // An absent or null reason ends the coroutine without showing any alert.
            val reason = sessionManager.getLogoutReason().firstOrNull() ?: return@launch
            _state.update {
                it.copy(
                    logoutAlert = LogoutAlertData(
                        title = "Attention",
                        message = reason,
                    ),
                )
            }
            // The stored reason is cleared right after it is copied into state, so it produces one
            // alert even though the dialog is still open.
            sessionManager.clearLogoutReason()
        }
    }

    /**
     * Load the pending challenge, unless a challenge is already pending.
     */
    fun loadPendingChallenge() {
        // Skips the fetch while isPending is true, which only verifyPasscode sets here.
        if (_state.value.isPending) return

        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }

            // The device id is read once from its flow, and a null id is sent as an empty string.
            val result = authRepository.getPendingChallenge(sessionManager.deviceIdFlow.first().orEmpty())
            // A failure only clears isLoading; no error is shown and any earlier pendingChallenge
            // stays.
            result.fold(
                onSuccess = { challenge ->
                    _state.update {
                        it.copy(
                            isLoading = false,
                            pendingChallenge = challenge,
                        )
                    }
                },
                onFailure = {
                    _state.update { it.copy(isLoading = false) }
                },
            )
        }
    }

    private fun observePendingChallengeCleared() {
        viewModelScope.launch {
            // Every emission, not just the first, clears pendingChallenge and stops both jobs;
            // isPending is left as it is, and the collection lasts as long as viewModelScope.
            sessionManager.pendingChallengeCleared.collect {
                // Challenge was cleared, reset state
                _state.update { it.copy(pendingChallenge = null) }
                cancelPolling()
            }
        }
    }

    private fun verifyPasscode(passcode: String) {
        // A blank passcode, empty or whitespace only, sets the required-passcode error without any
        // network call.
        if (passcode.isBlank()) {
            _state.update { it.copy(error = application.getString(R.string.error_passcode_required)) }
            return
        }

        viewModelScope.launch {
            // isValidated is reset before the call, so an earlier success does not linger while
            // the new check runs.
            _state.update {
                it.copy(
                    isLoading = true,
                    error = null,
                    isValidated = false,
                )
            }

            val result = authRepository.verifyPasscode(
                passcode,
                sessionManager.deviceIdFlow.first().orEmpty(),
                application.installedVersionCode(),
            )

            // A success that is neither valid nor pending ends loading and shows the generic
            // error.
            result.fold(
                onSuccess = { verifyResult ->
                    if (verifyResult.isValid()) {
                        _state.update { it.copy(isValidated = true, isLoading = false) }
                        // Store passcode for later revocation
                        pendingPasscode = passcode
                    } else if (verifyResult.isPending()) {
                        // Challenge sent, waiting for user approval
                        _state.update {
                            it.copy(
                                isLoading = false,
                                isPending = true,
                                pendingChallengeSentAt = verifyResult.challengeSentAt,
                                pendingChallengeExpiresAt = verifyResult.challengeExpiresAt,
                            )
                        }
                        // Polling starts only after isPending has been set to true;
                        // pollChallengeWork tests isPending before every round, so in the other
                        // order the poll could end before its first request.
                        startChallengePolling(verifyResult.challengeId)
                        pendingPasscode = passcode
                    } else {
                        _state.update { it.copy(isLoading = false, error = application.getString(R.string.error_generic)) }
                    }
                },
                onFailure = { throwable ->
                    val errorMessage = throwable.message ?: application.getString(R.string.error_generic)
                    _state.update { it.copy(isLoading = false, error = errorMessage) }
                },
            )
        }
    }

    /**
     * Receives this view model as viewModel and asks the repository to cancel the challenge for
     * the stored device id; the result is not read.
     */
    private suspend fun cancelChallengeWork(viewModel: PasscodeViewModel) {
        viewModel.authRepository.cancelChallenge(viewModel.sessionManager.deviceIdFlow.first().orEmpty())
    }

    /**
     * Cancel pending challenge.
     */
    private fun cancelChallenge() {
        // Polling stops first, and the cancel request is then launched; the state is reset right
        // away without waiting for that request, so a failed request leaves no trace.
        cancelPolling()
        viewModelScope.launch { cancelChallengeWork(this@PasscodeViewModel) }
        // The countdown display returns to 60, the default start of startCountdown;
        // pendingChallengeExpiresAt is not cleared here.
        _state.update { it.copy(error = null, isPending = false, pendingChallengeSentAt = null, pendingRemainingSeconds = 60) }
    }

    private suspend fun respondToChallengeWork(challengeId: Int, action: String, viewModel: PasscodeViewModel) {
        viewModel._state.update { it.copy(isLoading = true) }

        // isLoading is set before the call and is cleared here only when the call fails; a success
        // changes nothing in this method.
        viewModel.authRepository.respondToChallenge(challengeId, action).fold(
            onSuccess = { },
            onFailure = { viewModel._state.update { it.copy(isLoading = false) } },
        )
    }

    /**
     * Respond to a password challenge.
     */
    fun respondToChallenge(challengeId: Int, action: String) {
        viewModelScope.launch { respondToChallengeWork(challengeId, action, this@PasscodeViewModel) }
    }

    private suspend fun dismissLogoutAlertWork(viewModel: PasscodeViewModel) {
        // The stored logout reason is cleared before the alert is removed from state.
        sessionManager.clearLogoutReason()
        viewModel._state.update { it.copy(logoutAlert = null) }
    }

    /**
     * Dismiss logout alert dialog.
     */
    private fun dismissLogoutAlert() {
        viewModelScope.launch { dismissLogoutAlertWork(this@PasscodeViewModel) }
    }

    private suspend fun pollChallengeWork(challengeId: Int, viewModel: PasscodeViewModel) {
        // isPending is checked before each round, so once anything sets it false the loop ends at
        // its next check; a challenge that stays pending gets one status request every 3000 ms,
        // about 20 a minute.
        while (viewModel._state.value.isPending) {
            delay(3000)
            // The lambdas passed to fold use return, which Kotlin allows only because fold is
            // inline; each return leaves pollChallengeWork entirely.
            viewModel.authRepository.getChallengeStatus(challengeId, viewModel.sessionManager.deviceIdFlow.first().orEmpty()).fold(
                onSuccess = { challenge ->
                    when {
                        // A null status means the challenge no longer exists; the fixed English
                        // message is shown.
                        challenge == null -> {
                            // Challenge no longer exists (expired or deleted)
                            viewModel._state.update {
                                it.copy(isPending = false, isLoading = false, error = "Password reset request expired. Please try again.")
                            }
                            // cancelPolling cancels this very job as well as the countdown, and
                            // the return that follows ends the current round at once.
                            viewModel.cancelPolling()
                            return
                        }
                        // Approval marks the passcode as validated, the same result as a passcode
                        // that is valid at once.
                        challenge.isApproved -> {
                            // Approved
                            viewModel._state.update { it.copy(isValidated = true, isPending = false, isLoading = false) }
                            viewModel.cancelPolling()
                            return
                        }
                        // Rejected and expired challenges share one message from the string
                        // resources.
                        challenge.isRejected || challenge.isExpired -> {
                            viewModel._state.update {
                                it.copy(isPending = false, isLoading = false, error = application.getString(R.string.error_challenge_rejected))
                            }
                            viewModel.cancelPolling()
                            return
                        }
                        // A pending status, or one that matches no branch, falls through, and the
                        // loop runs another round.
                        challenge.isPending -> {
                            // Still waiting - continue polling
                        }
                    }
                },
                onFailure = { throwable ->
                    val errorMessage = throwable.message ?: application.getString(R.string.error_generic)
                    viewModel._state.update { it.copy(isPending = false, isLoading = false, error = errorMessage) }
                    viewModel.cancelPolling()
                    return
                },
            )
        }
    }

    /**
     * Start polling for challenge status.
     */
    fun startChallengePolling(challengeId: Int) {
        // Any earlier poll is cancelled first, so this method leaves at most one poll running.
        pollJob?.cancel()
        pollJob = viewModelScope.launch { pollChallengeWork(challengeId, this@PasscodeViewModel) }
    }

    private suspend fun countdownWork(from: Int, viewModel: PasscodeViewModel) {
        var remaining = from
        // Ticks once per second while time remains and the challenge is pending; from 60 it shows
        // 59 after one second and 0 after 60 seconds, and a from of 0 or less updates nothing.
        while (remaining > 0 && viewModel._state.value.isPending) {
            delay(1000)
            remaining--
            viewModel._state.update { it.copy(pendingRemainingSeconds = remaining) }
        }
    }

    /**
     * Start countdown for challenge expiration display.
     */
    fun startCountdown(from: Int = 60) {
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch { countdownWork(from, this@PasscodeViewModel) }
    }

    /**
     * Stop polling and countdown.
     */
    fun cancelPolling() {
        // Either job may be null or already finished; cancelling a finished job has no effect.
        pollJob?.cancel()
        countdownJob?.cancel()
    }

    private suspend fun revokePasscodeWork(viewModel: PasscodeViewModel, passcode: String) {
        viewModel.authRepository.revokePasscode(passcode, viewModel.sessionManager.deviceIdFlow.first().orEmpty())
    }

    /**
     * Revoke a passcode.
     */
    private fun revokePasscode(passcode: String) {
        // The revoke result is not read and no state changes.
        viewModelScope.launch { revokePasscodeWork(this@PasscodeViewModel, passcode) }
    }

    /**
     * Reset state, keeping the pending challenge.
     */
    fun resetState() {
        cancelPolling()
        _state.update {
            // Every field returns to its PasscodeState default except pendingChallenge;
            // pendingPasscode is a separate field and is left as it is.
            PasscodeState(pendingChallenge = it.pendingChallenge)
        }
    }

    override fun onCleared() {
        super.onCleared()
        cancelPolling()
    }
}
