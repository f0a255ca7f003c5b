/*
 * Builds the payment form from the chosen method. A method with an autoGatewayContext gets a phone
 * field and a Pay button that hands the typed number to onPay. Any other method gets a single
 * button to onPayOffline. Labels come from PaymentSingletons pieces drawn through Piece.
 */
package payments

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.catalog.PaymentMethod
import app.catalog.PricingPlan
import theme.AppColors

/** The payment screen's form pieces. */
object PaymentListComponents {
    /**
     * The chosen method's form for the chosen plan: its instructions, then the phone number and Pay
     * for a mobile-money method, or the way to the offline payment for any other.
     */
    @JvmStatic
    @Composable
    fun FormContent(method: PaymentMethod, plan: PricingPlan, isLoading: Boolean, onPayOffline: () -> Unit, onPay: (String) -> Unit): Any {
        // Keyed on method.id, so switching methods clears the typed phone while ordinary
        // recomposition keeps it.
        var phone by remember(method.id) { mutableStateOf("") }
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            method.instructions?.let { Text(it, color = AppColors.TextSecondary) }
            // The presence of autoGatewayContext alone chooses between the in-app mobile-money
            // flow and the offline path.
            if (method.autoGatewayContext != null) {
                OutlinedTextField(
                    value = phone,
                    onValueChange = { phone = it },
                    label = { Piece(PaymentSingletons.lambda4) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Enabled only when not loading and the phone is not blank. onPay receives the
                // text exactly as typed, untrimmed. The label shows the plan's effectivePrice
                // after toInt.
                Button(onClick = { onPay(phone) }, enabled = !isLoading && phone.isNotBlank()) { Text("Pay ${plan.effectivePrice.toInt()}") }
            } else {
                Button(onClick = onPayOffline) { Piece(PaymentSingletons.lambda5) }
            }
        }
        // Always returns Unit, so callers get nothing from the Any result.
        return Unit
    }
}
