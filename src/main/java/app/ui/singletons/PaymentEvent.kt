package app.ui.singletons

import androidx.compose.runtime.Composable
import app.catalog.PaymentMethod
import app.catalog.PricingPlan
import payments.PaymentListComponents

/** Composables that the deferred-content lambdas call. */
object PaymentEvent {
    /** The chosen payment method's form: the one PaymentListComponents draws. */
    @JvmStatic
    @Composable
    fun PaymentMethodContent(method: PaymentMethod, plan: PricingPlan, isLoading: Boolean, onPayOffline: () -> Unit, onPay: (String) -> Unit): Any =
        PaymentListComponents.FormContent(method, plan, isLoading, onPayOffline, onPay)
}
