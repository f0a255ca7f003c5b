package com.albelia.app.presentation.coin

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.albelia.app.R
import com.albelia.app.core.network.onFailure
import com.albelia.app.core.network.onSuccess
import com.albelia.app.data.dto.CoinPlanDto
import com.albelia.app.domain.repository.CoinRepository
import com.albelia.app.domain.repository.PaymentRepository
import com.albelia.app.service.LocalNotifier

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import coinstore.CoinStoreUiState
import app.catalog.PaymentMethod

/**
 * A ViewModel that handles business logic for the coin wallet and payment flow.
 * 
 * Responsibilities:
 * - Fetches coin plans and available payment methods from the backend
 * - Manages the state of user selections (selected plan, payment method, phone number)
 * - Orchestrates the purchase process by interacting with the CoinRepository
 * - Implements polling logic to check payment transaction status periodically
 * - Notifies users of successful or failed payments via LocalNotifier
 */
@HiltViewModel
class CoinStoreViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val coinRepository: CoinRepository,
    private val paymentRepository: PaymentRepository,
    private val localNotifier: LocalNotifier
) : ViewModel() {

    /**
     * Holds the current state of the coin store UI.
     * Initialized with loading = true to show a progress indicator during the initial API fetch.
     */
    private val _uiState = MutableStateFlow(
        CoinStoreUiState(0, emptyList(), emptyList(), true, null, null, "", false, null, false, null)
    )
    
    /**
     * A read-only StateFlow exposed to the UI to observe changes in the state.
     */
    val uiState = _uiState.asStateFlow()

    /**
     * Background job that tracks the polling of payment status.
     */
    private var pollJob: Job? = null

    init {
        // Load initial data (coin plans and payment methods) when the ViewModel is created.
        loadData()
    }

    /**
     * Both fetches run in parallel and each updates only its own fields, so they can finish in
     * either order.
     */
    private fun loadData() {
        // Fetch coin plans in a separate coroutine to run in parallel with payment methods fetch.
        viewModelScope.launch {
            // A failed plan fetch ends loading and shows the error, so a refresh can be tried.
            coinRepository.getState().onSuccess { coins ->
                _uiState.update { it.copy(plans = coins.plans, balance = coins.balance, isLoading = false) }
            }.onFailure { e ->
                _uiState.update { it.copy(isLoading = false, error = e.message) }
            }
        }

        // Fetch payment methods.
        viewModelScope.launch {
            // Failures are dropped here too, leaving the previous methods list in place.
            paymentRepository.getPaymentMethods().onSuccess { methods ->
                _uiState.update { it.copy(methods = methods) }
            }
        }
    }

    /**
     * Re-triggers the data loading process.
     */
    fun refresh() = loadData()

    /**
     * Updates the state when a user selects a coin plan.
     */
    fun selectPlan(plan: CoinPlanDto) {
        _uiState.update { it.copy(selectedPlan = plan) }
    }

    /**
     * Updates the state when a user selects a payment method.
     */
    fun selectMethod(method: PaymentMethod) {
        _uiState.update { it.copy(selectedMethod = method) }
    }

    /**
     * Updates the phone number input, keeping only digits and '+'.
     * Caps the length at 15 characters.
     */
    fun setPhone(value: String) {
        // For example, "+254 712-345" becomes "+254712345"; input longer than 15 kept characters
        // is cut to 15.
        _uiState.update { it.copy(phone = value.filter { c -> c.isDigit() || c == '+' }.take(15)) }
    }

    /**
     * Clears error and success messages from the state.
     */
    fun dismissMessage() {
        _uiState.update { it.copy(error = null, success = false) }
    }

    /**
     * Initiates the purchase flow. 
     * Validates that a plan and method are selected and a phone number is provided.
     */
    fun purchase() {
        val state = _uiState.value
        // Basic validation to ensure necessary data is present.
        val plan = state.selectedPlan ?: return
        val method = state.selectedMethod ?: return
        // A purchase already in flight blocks a second one, and phones shorter than 9 characters
        // after filtering are rejected without any error message.
        if (state.isPurchasing || state.phone.length < 9) return

        // Mark as purchasing to disable inputs and show progress.
        _uiState.update { it.copy(isPurchasing = true, error = context.getString(R.string.payment_waiting)) }

        viewModelScope.launch {
            // Initiate STK push or payment request.
            coinRepository.initiatePayment(plan.id, method.id.toLong(), state.phone)
                .onSuccess { txnState ->
                    if (txnState.success && txnState.requestId != null) {
                        // The request ID is stored before polling begins, so the UI can show a
                        // pending payment while status checks run.
                        _uiState.update { it.copy(pendingRequestId = txnState.requestId) }
                        pollPayment(txnState.requestId)
                    } else {
                        // The gateway answered but refused the request, so the flow ends with its
                        // message and inputs are enabled again.
                        _uiState.update { it.copy(error = txnState.message, isPurchasing = false) }
                    }
                }
                .onFailure { e ->
                    _uiState.update { it.copy(error = e.message ?: context.getString(R.string.payment_failed), isPurchasing = false) }
                }
        }
    }

    /**
     * Periodically polls the payment status every 4 seconds until it's completed (success/fail) 
     * or times out (approx 120 seconds).
     */
    fun pollPayment(requestId: Long) {
        // Only one poll runs at a time; starting a new poll cancels the old one so two loops
        // cannot race to write the final state.
        pollJob?.cancel() // Cancel any existing polling job.
        pollJob = viewModelScope.launch {
            var attempts = 0
            // With a 4 second delay before each check, 30 attempts give about 120 seconds before
            // the timeout message is shown.
            while (attempts < 30) { // 30 * 4s = 120s timeout
                delay(4_000) 
                attempts++
                coinRepository.getPaymentStatus(requestId).onSuccess { txnState ->
                    if (txnState.status != "pending") {
                        if (txnState.status == "completed") {
                            _uiState.update { it.copy(success = true, balance = txnState.balance, error = null, isPurchasing = false, pendingRequestId = null) }
                            localNotifier.notifySuccess(
                                context.getString(R.string.payment_success_title),
                                context.getString(R.string.payment_success_message)
                            )
                        } else {
                            _uiState.update { it.copy(error = txnState.message, isPurchasing = false, pendingRequestId = null) }
                            localNotifier.notifyError(
                                context.getString(R.string.payment_failed_title),
                                txnState.message.orEmpty()
                            )
                        }
                        // Returning from the launch block skips the timeout update that follows
                        // the loop, so a completed payment never reports a timeout.
                        return@launch // Exit the loop once completed.
                    }
                    // Update the status message if still pending after a few attempts.
                    if (attempts >= 3) {
                        // From the third attempt on, about 12 seconds in, the waiting text is
                        // swapped for the more detailed pending message.
                        _uiState.update { it.copy(error = context.getString(R.string.payment_waiting_detail)) }
                    }
                }
            }
            // If the loop finishes without a completion state, mark as timed out.
            _uiState.update { it.copy(error = context.getString(R.string.payment_timeout), isPurchasing = false, pendingRequestId = null) }
        }
    }

    companion object {
        private const val TAG = "CoinStoreVM"
    }
}
