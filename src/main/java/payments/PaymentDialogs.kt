/*
 * Two stateless alert dialogs for a payment's result. Each calls onDismiss from its OK button and
 * from back or an outside tap, so the caller closes either by clearing its own flag.
 */
package payments

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/** A payment's approval: its message, and OK to go on. */
@Composable
fun PaymentApprovedDialog(message: String, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Payment approved") },
        text = { Text(message) },
        confirmButton = { TextButton(onClick = onDismiss) { Text("OK") } },
    )
}

/** A payment's rejection: [title] and the reason under it. */
@Composable
fun PaymentRejectedDialog(title: String, subtitle: String, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(subtitle) },
        confirmButton = { TextButton(onClick = onDismiss) { Text("OK") } },
    )
}
