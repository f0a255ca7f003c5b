package coinstore

import app.catalog.PaymentMethod
import com.albelia.app.data.dto.CoinPlanDto

/** The coin store's state, as CoinStoreViewModel keeps it; [error] also carries the waiting texts. */
data class CoinStoreUiState(
    val balance: Int,
    val plans: List<CoinPlanDto>,
    val methods: List<PaymentMethod>,
    val isLoading: Boolean,
    val selectedPlan: CoinPlanDto?,
    val selectedMethod: PaymentMethod?,
    val phone: String,
    val isPurchasing: Boolean,
    val error: String?,
    val success: Boolean,
    val pendingRequestId: Long?,
)
