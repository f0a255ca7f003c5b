/*
 * Renders the passcode flow from one view-model state. The user can type and verify a passcode,
 * wait with a countdown while another device approves, accept or reject a request from another
 * device, revoke the passcode, and see a logout alert. Actions go to the view model as
 * PasscodeEvent values, and the screen redraws from the state flow it collects. Only the typed
 * passcode is held here, in saveable state. Two effects load any pending challenge on entry and
 * start the countdown when pending begins.
 */
package com.albelia.app.presentation.passcode

import app.ui.singletons.ResponseAction
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import passcode.PasscodeEvent
import theme.AppColors

/**
 * Passcode entry: verify a passcode, wait for another device's approval (with its countdown),
 * answer a challenge another device sent here, revoke, and the logout-reason alert.
 */
@Composable
fun PasscodeScreen(
    onBack: () -> Unit,
    onOpenDetails: () -> Unit,
    onOpenPayments: () -> Unit = {},
    viewModel: PasscodeViewModel = hiltViewModel(),
) {
    // collectAsState recomposes on each new state, and every flag below reads this snapshot.
    val state by viewModel.state.collectAsState()
    // rememberSaveable keeps the typed text across configuration changes. It reaches the view
    // model only through the Verify and Revoke events.
    var passcode by rememberSaveable { mutableStateOf("") }

    // Keyed on the view model, so it runs once per view-model instance when the screen enters
    // composition, not on each recomposition.
    LaunchedEffect(viewModel) { viewModel.loadPendingChallenge() }
    // Keyed on isPending, so the countdown starts each time isPending turns true. When isPending
    // turns false, the effect restarts and does nothing.
    LaunchedEffect(state.isPending) { if (state.isPending) viewModel.startCountdown() }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text("Passcode", color = AppColors.TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        // Typing sends ClearError only while an error is shown, not on every keystroke.
        OutlinedTextField(
            value = passcode,
            onValueChange = {
                passcode = it
                if (state.error != null) viewModel.onEvent(PasscodeEvent.ClearError)
            },
            label = { Text("Passcode") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // Disabled while a request is loading or an approval is pending, so a second verification
        // cannot start over one in progress.
        Button(
            onClick = { viewModel.onEvent(PasscodeEvent.VerifyPasscode(passcode)) },
            enabled = !state.isLoading && !state.isPending,
        ) { Text("Verify") }
        // Shown alongside any error or acceptance message, since each of these conditions is
        // checked on its own.
        if (state.isLoading) Text("Inasubiri... Please wait", color = AppColors.TextSecondary)
        state.error?.let { Text(it, color = AppColors.Error) }
        if (state.isValidated) Text("Passcode accepted", color = AppColors.TextPrimary)

        // The seconds shown change only through the view-model countdown that the effect above
        // starts.
        if (state.isPending) {
            Text("Waiting for approval on the device holding this passcode", color = AppColors.TextPrimary)
            Text("${state.pendingRemainingSeconds} s", color = AppColors.TextSecondary)
            TextButton(onClick = { viewModel.onEvent(PasscodeEvent.CancelChallenge) }) { Text("Cancel request") }
        }

        // An incoming challenge is separate from this device's own pending request, so both blocks
        // can appear at once.
        state.pendingChallenge?.let { challenge ->
            Text(
                "Another device (${challenge.deviceName ?: "unknown"}) asks to use your passcode",
                color = AppColors.TextPrimary,
            )
            // expiresAt is shown in its string form, with no formatting here.
            challenge.expiresAt?.let { Text("Expires $it", color = AppColors.TextSecondary) }
            // respond takes untyped arguments and casts them to Int and String when called. Each
            // tap builds a ResponseAction from respond, the current state and 0 for Accept or 1
            // for Reject, then invokes it.
            val respond = { id: Any?, action: Any? -> viewModel.onEvent(PasscodeEvent.RespondToChallenge(id as Int, action as String)) }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { ResponseAction(respond, state, 0).invoke() }) {
                    Text("Accept")
                }
                OutlinedButton(onClick = { ResponseAction(respond, state, 1).invoke() }) {
                    Text("Reject")
                }
            }
        }

        // A missing account shows as blank after the name, because of orEmpty.
        state.selectedPaymentInfo?.let { Text("${it.name}: ${it.account.orEmpty()}", color = AppColors.TextSecondary) }

        // Revoke sends whatever text is currently in the field, whether or not it has been
        // verified.
        OutlinedButton(onClick = { viewModel.onEvent(PasscodeEvent.RevokePasscode(passcode)) }) { Text("Revoke passcode") }
        TextButton(onClick = onOpenDetails) { Text("Passcode details") }
        TextButton(onClick = onOpenPayments) { Text("Buy a package / Nunua kifurushi") }
        TextButton(onClick = onBack) { Text("Back") }
    }

    // Both dismissing the dialog and tapping OK send DismissLogoutAlert. The dialog disappears
    // only when state.logoutAlert becomes null.
    state.logoutAlert?.let { alert ->
        AlertDialog(
            onDismissRequest = { viewModel.onEvent(PasscodeEvent.DismissLogoutAlert) },
            title = { Text(alert.title) },
            text = { Text(alert.message) },
            confirmButton = {
                TextButton(onClick = { viewModel.onEvent(PasscodeEvent.DismissLogoutAlert) }) { Text("OK") }
            },
        )
    }
}
