/*
 * Runs the payment screen: it loads payment methods and pricing plans, starts mobile payments and
 * tracks them by polling, and submits offline payments with an optional reference and screenshot.
 * All results go into one PaymentState flow, and onEvent routes screen events to handlers that
 * launch coroutines. The processing dialog, the navigation flag and the error fields carry
 * outcomes back to the screen. A started payment moves from initiating to a poll every two
 * seconds, held in pollingJob, which ends on completed, failed, timeout or a PollStatus event that
 * closes the dialog. The WhatsApp support config and push payment outcomes are exposed directly
 * from the repository and the session manager.
 */
package com.albelia.app.presentation.payments

import android.app.Application
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.albelia.app.R
import com.albelia.app.core.datastore.SessionManager
import com.albelia.app.core.network.fold
import com.albelia.app.data.repository.WhatsappSupportRepository
import com.albelia.app.domain.repository.PaymentRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.catalog.PaymentContext
import payments.PaymentEvent
import payments.PaymentState
import payments.PaymentViewEvent
import java.io.File
import javax.inject.Inject

/**
 * The Application is used only to read string resources.
 */
@HiltViewModel
class PaymentViewModel @Inject constructor(
    private val paymentRepository: PaymentRepository,
    private val sessionManager: SessionManager,
    private val application: Application,
    private val whatsappSupportRepository: WhatsappSupportRepository,
) : ViewModel() {

    /**
     * Starts with isLoading true because init starts loading data at once.
     */
    private val _state = MutableStateFlow(PaymentState(isLoading = true))
    val state: StateFlow<PaymentState> = _state.asStateFlow()

    // WhatsApp support config exposed by the repository
    val whatsappSupportConfig =
        whatsappSupportRepository.whatsappSupportConfig

    // The last payment outcome that a push message brought (approved / rejected)
    val paymentEvent = sessionManager.paymentEvent

    /**
     * Reference to the latest payment status poll; PollStatus cancels it when no processing dialog
     * is shown.
     */
    private var pollingJob: Job? = null

    init {
        loadData()
    }

    fun onEvent(event: PaymentViewEvent) {
        Log.d("PaymentViewModel", "onEvent: $event")
        // LoadData becomes a silent refresh once methods are loaded, so the list stays visible;
        // any PaymentEvent clears the transaction, the navigation flag and the error together.
        when (event) {
            is PaymentViewEvent.LoadData -> loadData(silent = _state.value.methods.isNotEmpty())
            is PaymentViewEvent.InitiatePayment -> initiatePayment(event.methodId, event.amount, event.msisdn, event.planId)
            is PaymentViewEvent.SubmitOffline -> submitOffline(event.methodId, event.amount, event.reference, event.screenshot, event.planId)
            is PaymentEvent -> _state.update { it.copy(currentTransaction = null, shouldNavigateToProfile = false, error = null) }
            is PaymentViewEvent.StartLoading -> _state.update { it.copy(isProcessing = true) }
            is PaymentViewEvent.PollStatus -> {
                // While the processing dialog is shown, only clear the processing flag
                if (_state.value.showProcessingDialog) {
                    // With the processing dialog open, PollStatus only clears isProcessing, and
                    // the poll keeps running.
                    _state.update { it.copy(isProcessing = false) }
                } else {
                    // Cancel the polling job before resetting UI
                    pollingJob?.cancel()
                    // Otherwise the poll is cancelled and its reference dropped, and then the
                    // initiation flag, dialog, transaction and error are reset.
                    pollingJob = null
                    _state.update {
                        it.copy(
                            isInitiatingPayment = false,
                            showProcessingDialog = false,
                            currentTransaction = null,
                            error = null,
                        )
                    }
                }
            }
            is PaymentViewEvent.SelectPlan -> {
                Log.d("PaymentViewModel", "Plan selected: ${event.plan}")
                // Selecting a plan only stores it; initiate and submit take planId from their own
                // events.
                _state.update { it.copy(selectedPlan = event.plan) }
            }
        }
    }

    /**
     * Set the payment context.
     */
    fun setContext(context: PaymentContext) {
        // Only stores the context; the loaded methods are filtered by it again on the next
        // loadData.
        _state.update { it.copy(context = context) }
    }

    private suspend fun loadWhatsappSupportConfigWork(viewModel: PaymentViewModel) {
        // forceRefresh is always true here, and the call's return value is not read.
        viewModel.whatsappSupportRepository.loadWhatsappSupportConfig(forceRefresh = true)
    }

    /**
     * Refresh the WhatsApp support config.
     */
    fun loadWhatsappSupportConfig() {
        viewModelScope.launch { loadWhatsappSupportConfigWork(this@PaymentViewModel) }
    }

    /**
     * Like the other Work helpers, it receives this view model as viewModel.
     */
    private suspend fun loadDataWork(silent: Boolean, viewModel: PaymentViewModel) {
        // A full load shows the loading state and clears the old error; a silent load only sets
        // isRefreshing and keeps the current methods and error.
        if (!silent) {
            viewModel._state.update {
                it.copy(isLoading = true, isRefreshing = false, error = null)
            }
        } else {
            viewModel._state.update { it.copy(isRefreshing = true) }
        }

        // Pricing plans are requested only after the methods succeed, with the stored device id. A
        // failed plan request is ignored and earlier plans stay. The loading flags are cleared
        // before the plans arrive.
        viewModel.paymentRepository.getPaymentMethods().fold(
            onSuccess = { methods ->
                viewModel._state.update { currentState ->
                    // Filter methods based on current context
                    val filteredMethods = methods.filter { method ->
                        when (currentState.context) {
                            // Every method passes under both contexts, so filteredMethods equals
                            // methods; the when must still name each context because its value is
                            // the filter result.
                            PaymentContext.CHANNELS -> true
                            PaymentContext.PACKAGES -> true
                        }
                    }

                    // Clear selectedMethod if it's no longer valid in new context
                    val newSelectedMethod = if (currentState.selectedMethod in filteredMethods) {
                        // The selection survives only if an equal method is in the new list;
                        // otherwise it becomes null, so no stale selection outlives a reload.
                        currentState.selectedMethod
                    } else {
                        null
                    }

                    // isLoading and isRefreshing both clear here, whichever mode started the load.
                    currentState.copy(
                        isLoading = false,
                        isRefreshing = false,
                        allMethods = methods, // Store ALL methods
                        methods = filteredMethods, // Store methods filtered by context
                        selectedMethod = newSelectedMethod,
                    )
                }
                viewModel.paymentRepository.getPricingPlans(viewModel.deviceId()).fold(
                    onSuccess = { plans -> viewModel._state.update { it.copy(plans = plans) } },
                    onFailure = { },
                )
            },
            onFailure = { error ->
                viewModel._state.update {
                    // Without a message the fixed French text is used, and the methods loaded
                    // earlier are kept.
                    it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        error = error.message ?: "Échec de la récupération des modes de paiement",
                    )
                }
            },
        )
    }

    /**
     * Load payment methods.
     */
    private fun loadData(silent: Boolean = false) {
        viewModelScope.launch { loadDataWork(silent, this@PaymentViewModel) }
    }

    private suspend fun initiatePaymentWork(viewModel: PaymentViewModel, methodId: Int, amount: Int, phoneNumber: String, planId: Long?) {
        // The processing dialog opens before the request, so it covers both the initiation and the
        // poll that follows.
        viewModel._state.update {
            it.copy(
                isInitiatingPayment = true,
                error = null,
                showProcessingDialog = true,
            )
        }

        viewModel.paymentRepository.initiatePayment(methodId, amount, phoneNumber, viewModel.deviceId(), planId).fold(
            onSuccess = { transaction ->
                viewModel._state.update {
                    // selectedPlan is cleared on any success, even when no transaction data comes
                    // back.
                    it.copy(
                        isInitiatingPayment = false,
                        currentTransaction = transaction.data,
                        selectedPlan = null,
                    )
                }

                if (transaction.data != null) {
                    // Store paymentRequestId
                    viewModel._state.update {
                        // The payment request id is stored in state and is also the id that the
                        // poll checks.
                        it.copy(pendingOfflinePaymentRequestId = transaction.data.paymentRequestId)
                    }
                    // Start polling for payment status
                    viewModel.pollPaymentStatus(transaction.data.paymentRequestId)
                } else {
                    // If no transaction data, close dialog
                    viewModel._state.update {
                        // Without transaction data there is nothing to poll, so the dialog closes
                        // with no error.
                        it.copy(showProcessingDialog = false)
                    }
                }
            },
            onFailure = { error ->
                viewModel._state.update {
                    // A failed initiation closes the dialog and shows the error message or the
                    // payment error resource.
                    it.copy(
                        isInitiatingPayment = false,
                        error = error.message ?: application.getString(R.string.error_payment),
                        showProcessingDialog = false, // Close dialog on error
                    )
                }
            },
        )
    }

    /**
     * Initiate a new payment.
     */
    private fun initiatePayment(methodId: Int, amount: Int, msisdn: String, planId: Long?) {
        viewModelScope.launch { initiatePaymentWork(this@PaymentViewModel, methodId, amount, msisdn, planId) }
    }

    private suspend fun submitOfflineWork(viewModel: PaymentViewModel, methodId: Int, amount: Int, reference: String?, screenshot: File?, planId: Long?) {
        // An offline submission shows progress through isProcessing, not through the processing
        // dialog.
        viewModel._state.update { it.copy(isProcessing = true) }

        // A null reference is sent as an empty string, while screenshot and planId are passed on
        // even when null; success raises shouldNavigateToProfile and clears selectedPlan.
        viewModel.paymentRepository.submitOfflinePayment(methodId, amount, reference.orEmpty(), viewModel.deviceId(), screenshot, planId).fold(
            onSuccess = {
                viewModel._state.update { it.copy(isProcessing = false, shouldNavigateToProfile = true, selectedPlan = null) }
            },
            onFailure = { error ->
                viewModel._state.update { it.copy(isProcessing = false, error = error.message ?: application.getString(R.string.error_payment)) }
            },
        )
    }

    /**
     * Submit an offline payment.
     */
    private fun submitOffline(methodId: Int, amount: Int, reference: String?, screenshot: File?, planId: Long?) {
        viewModelScope.launch { submitOfflineWork(this@PaymentViewModel, methodId, amount, reference, screenshot, planId) }
    }

    private suspend fun pollPaymentStatusWork(paymentRequestId: Int, viewModel: PaymentViewModel) {
        var attempts = 0
        // At most 60 rounds of 2000 ms each, so about 120 s of waiting plus request time before
        // the timeout message.
        val maxAttempts = 60
        val pollInterval = 2000L

        while (attempts < maxAttempts) {
            // Each round waits before it asks, so the first status request comes 2 s after polling
            // starts.
            delay(pollInterval)
            attempts++

            viewModel.paymentRepository.getPaymentStatus(paymentRequestId).fold(
                onSuccess = { status ->
                    if (status["status"] == "completed") {
                        // Completion is recorded in the session manager before the state change
                        // that asks the screen to navigate.
                        viewModel.sessionManager.setPaymentCompleted(true)
                        viewModel._state.update {
                            it.copy(
                                showProcessingDialog = false,
                                shouldNavigateToProfile = true,
                                currentTransaction = null,
                            )
                        }
                        // This return exits the whole poll, which Kotlin allows because fold is
                        // inline.
                        return
                    } else if (status["status"] == "failed") {
                        // Hide processing dialog and reset payment state
                        viewModel._state.update {
                            // A failed status also ends the poll, with the payment_failed message;
                            // any other status, a missing status key or a failed request leads to
                            // another round until the attempts run out.
                            it.copy(
                                showProcessingDialog = false,
                                currentTransaction = null,
                                error = application.getString(R.string.payment_failed),
                            )
                        }
                        return
                    }
                    // pending - keep polling
                },
                onFailure = {
                    // Keep polling on error
                },
            )
        }

        // Timed out after max attempts
        viewModel._state.update {
            // Reached only after 60 rounds that brought neither completed nor failed; the timeout
            // message replaces any earlier error.
            it.copy(
                showProcessingDialog = false,
                currentTransaction = null,
                error = application.getString(R.string.payment_timeout),
            )
        }
    }

    /**
     * Reads the first device id from its flow on every call, and a null id becomes an empty
     * string.
     */
    private suspend fun deviceId(): String = sessionManager.deviceIdFlow.first().orEmpty()

    /**
     * Poll payment status.
     */
    fun pollPaymentStatus(paymentRequestId: Int) {
        // The new job replaces the reference stored in pollingJob.
        pollingJob = viewModelScope.launch { pollPaymentStatusWork(paymentRequestId, this@PaymentViewModel) }
    }
}
