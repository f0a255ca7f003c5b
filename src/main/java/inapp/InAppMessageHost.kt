/*
 * Wires the bus to a dialog in three steps. A DisposableEffect turns the flag on while composed,
 * and a LaunchedEffect collects messages into one state slot. A dismiss closure then clears that
 * slot and records persistent ids in the store.
 */
package inapp

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.albelia.app.data.local.InAppMessageStore
import kotlinx.coroutines.launch

/**
 * The app's collector of [InAppMessageBus]: while it is on screen the bus is enabled, and each
 * message not dismissed before shows as a dialog. Dismissing a persistent message stores its id.
 */
@Composable
fun InAppMessageHost(store: InAppMessageStore) {
    // Holds only the latest message, so one arriving while a dialog is open replaces it and the
    // first is not shown again.
    var message by remember { mutableStateOf<InAppMessage?>(null) }
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so the flag is set once each time the host enters composition and cleared
    // when it leaves.
    DisposableEffect(Unit) {
        InAppMessageBus.isEnabled = true
        onDispose { InAppMessageBus.isEnabled = false }
    }
    // Collection restarts if a different store is passed, and any message the store already
    // reports as shown is skipped.
    LaunchedEffect(store) {
        InAppMessageBus.events.collect { incoming ->
            if (!store.hasShown(incoming.messageId)) message = incoming
        }
    }

    // dismiss captures this shown message, so the store write uses its id even if message changes
    // before the launch runs.
    message?.let { shown ->
        val dismiss = {
            message = null
            if (shown.dismissPersistent) scope.launch { store.markShown(shown.messageId) }
        }
        AlertDialog(
            onDismissRequest = { dismiss() },
            title = { Text(shown.title) },
            text = { Column { Text(shown.body) } },
            confirmButton = { TextButton(onClick = { dismiss() }) { Text("Sawa / OK") } },
        )
    }
}
