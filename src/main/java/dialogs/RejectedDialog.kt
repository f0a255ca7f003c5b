/*
 * Shows PaymentRejectedDialog with either a fixed or a given title; both functions return Unit
 * typed as Any.
 */
package dialogs

import androidx.compose.runtime.Composable
import payments.PaymentRejectedDialog

/** A rejection told in one message: the rejected payment dialog under its usual title. */
@Composable
fun restartDialog(message: String, onDismiss: () -> Unit): Any {
    // The title is always "Payment rejected"; only the message varies.
    PaymentRejectedDialog("Payment rejected", message, onDismiss)
    return Unit
}

/** A rejection with its own title and reason. */
@Composable
fun restartTitledDialog(title: String, subtitle: String, onDismiss: () -> Unit): Any {
    PaymentRejectedDialog(title, subtitle, onDismiss)
    return Unit
}
