/*
 * Defines PaymentState, the immutable snapshot the payment screens read, and the PaymentViewEvent
 * family they send back. PaymentEvent is a top-level object that still extends the sealed class,
 * so a when over PaymentViewEvent must handle it too.
 */
package payments

import app.catalog.PaymentContext
import app.catalog.PaymentMethod
import app.catalog.PricingPlan
import com.albelia.app.data.dto.PaymentTransactionDto
import java.io.File

/** The payment screens' state, as PaymentViewModel keeps it. */
data class PaymentState(
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val error: String? = null,
    val methods: List<PaymentMethod> = emptyList(),
    val allMethods: List<PaymentMethod> = emptyList(),
    val plans: List<PricingPlan> = emptyList(),
    val selectedMethod: PaymentMethod? = null,
    val selectedPlan: PricingPlan? = null,
    val context: PaymentContext = PaymentContext.CHANNELS,
    val currentTransaction: PaymentTransactionDto? = null,
    val shouldNavigateToProfile: Boolean = false,
    val isProcessing: Boolean = false,
    val isInitiatingPayment: Boolean = false,
    val showProcessingDialog: Boolean = false,
    val pendingOfflinePaymentRequestId: Int? = null,
)

/** What the payment screens ask of PaymentViewModel. */
sealed class PaymentViewEvent {
    data object LoadData : PaymentViewEvent()
    /**
     * planId is nullable, so a mobile-money payment can be started without a plan; msisdn carries
     * the phone number from the form.
     */
    data class InitiatePayment(val methodId: Int, val amount: Int, val msisdn: String, val planId: Long?) : PaymentViewEvent()
    /**
     * reference and screenshot are both optional, so an offline submission may carry either, both
     * or neither.
     */
    data class SubmitOffline(val methodId: Int, val amount: Int, val reference: String?, val screenshot: File?, val planId: Long?) : PaymentViewEvent()
    data object StartLoading : PaymentViewEvent()
    data object PollStatus : PaymentViewEvent()
    data class SelectPlan(val plan: PricingPlan?) : PaymentViewEvent()
}

/** The payment's outcome was seen: clears the transaction, its error and the navigation request. */
data object PaymentEvent : PaymentViewEvent()
