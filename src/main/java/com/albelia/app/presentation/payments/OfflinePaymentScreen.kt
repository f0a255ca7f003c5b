/*
 * Collects a manual payment for one method and plan. It shows the method's instructions and
 * account, takes a transaction reference and an optional screenshot copied into the cache, and
 * submits them to the view model. The view model's state supplies methods, plans, progress and
 * errors. A separate paymentEvent flow carries a review outcome as a list of strings, which shows
 * as an approval or rejection dialog until the user closes it. File picking, the cache copy and
 * dialog dismissal are all handled locally.
 */
package com.albelia.app.presentation.payments

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import payments.CharCounterLambda
import payments.OfflinePaymentSingletons
import payments.OfflinePaymentTopBarLambda
import payments.PaymentDialogLambda
import payments.PaymentEvent
import payments.Piece
import payments.RejectedDialogLambda
import payments.PaymentViewEvent
import theme.AppColors

/**
 * Paying by hand: the method's instructions, then the transaction reference and a screenshot of the
 * payment, sent for review; the approval or rejection that a push message brings shows as a dialog.
 */
@Composable
fun OfflinePaymentScreen(
    methodId: Int,
    planId: Long,
    onBack: () -> Unit,
    onDone: () -> Unit,
    viewModel: PaymentViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    // initial = null means no dialog appears until the flow emits, and each emission replaces the
    // previous outcome.
    val event by viewModel.paymentEvent.collectAsState(initial = null)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The MutableState object is kept so CharCounterLambda gets the same state that the field
    // edits through the delegate below.
    val referenceState = remember { mutableStateOf("") }
    var reference by referenceState
    // Held with remember rather than rememberSaveable, so the reference, the screenshot and the
    // flags reset when the screen is recreated.
    var screenshot by remember { mutableStateOf<File?>(null) }
    // Holds the last outcome the user closed. List equality compares contents, so an equal outcome
    // stays hidden even though the flow still holds it.
    var dismissed by remember { mutableStateOf<List<String?>?>(null) }
    // Set only by the effect below and never cleared on this screen.
    var submitted by remember { mutableStateOf(false) }
    // GetContent returns null when the chooser is cancelled, which keeps the current screenshot.
    // The copy runs on Dispatchers.IO, and its result replaces screenshot; a failed copy yields
    // null.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch { screenshot = withContext(Dispatchers.IO) { copyToCache(context, uri) } }
    }
    // Both lookups return null until the view model's lists contain these ids. Until then, the
    // parts that depend on them are simply not drawn.
    val method = state.allMethods.firstOrNull { it.id == methodId }
    val plan = state.plans.firstOrNull { it.id == planId }

    // Runs whenever the flag changes, not on every recomposition. The false case does nothing, and
    // the submitted message stays even if the flag later returns to false.
    LaunchedEffect(state.shouldNavigateToProfile) {
        if (state.shouldNavigateToProfile) {
            submitted = true
            viewModel.onEvent(PaymentEvent)
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Piece(OfflinePaymentTopBarLambda(method, onBack))
        // toInt drops any fraction of the effective price, so 1500.75 shows as 1500.
        plan?.let { Text("${it.name} — ${it.effectivePrice.toInt()}", color = AppColors.TextPrimary) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Piece(OfflinePaymentSingletons.offlineIconLambda)
            method?.instructions?.let { Text(it, color = AppColors.TextSecondary) }
        }
        method?.phone?.let { Text("Account: $it", color = AppColors.TextSecondary) }
        OutlinedTextField(
            value = reference,
            onValueChange = { reference = it },
            label = { Piece(OfflinePaymentSingletons.offlineTextLambda) },
            supportingText = { Piece(CharCounterLambda(referenceState)) },
            modifier = Modifier.fillMaxWidth(),
        )
        // A local val keeps the smart cast to File across both branches and in the submit lambda,
        // which sends the file picked as of this composition.
        val shot = screenshot
        if (shot == null) {
            // Any image type is accepted, and the result arrives in the picker callback above.
            OutlinedButton(onClick = { picker.launch("image/*") }) { Piece(OfflinePaymentSingletons.emptyStateLambda) }
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // length() reads the file size from disk during composition.
                Text("Screenshot: ${shot.length()} bytes", color = AppColors.TextPrimary)
                // Removing only drops the reference here. The cached file stays and is overwritten
                // by the next pick, because the file name is fixed.
                IconButton(onClick = { screenshot = null }) { Piece(OfflinePaymentSingletons.removeIconLambda) }
            }
        }
        // Sends the method id, the effective price as a whole number (0 when the plan is not
        // found), the reference as typed, the screenshot or null, and the plan id. While
        // isProcessing is true, the button stays disabled.
        Button(
            onClick = {
                viewModel.onEvent(PaymentViewEvent.SubmitOffline(methodId, plan?.effectivePrice?.toInt() ?: 0, reference, shot, planId))
            },
            enabled = !state.isProcessing,
        ) { Text("Submit payment") }
        if (state.isProcessing) Text("Inatuma... Sending", color = AppColors.TextSecondary)
        // The confirmation comes from the submitted flag, not from the state, so it stays after
        // processing ends.
        if (submitted) Text("Imetumwa: pending review. We will tell you when it is checked.", color = AppColors.TextPrimary)
        state.error?.let { Text(it, color = AppColors.Error) }
    }

    // The outcome is read by position: [0] is the status, [1] the passcode on approval, [2] the
    // reason and [3] an optional WhatsApp number on rejection. Any other status shows nothing.
    val outcome = event
    if (outcome != null && outcome != dismissed) {
        // Closing records the outcome as dismissed instead of clearing the flow, so the dialog
        // stays hidden until a different outcome arrives.
        val close = { dismissed = outcome }
        if (outcome[0] == "approved") {
            // Approval closes the dialog first and then calls onDone. A missing passcode shows as
            // empty text.
            Piece(PaymentDialogLambda("Malipo yamekubaliwa. Your passcode: ${outcome[1].orEmpty()}", { close(); onDone() }, 0, 0))
        } else if (outcome[0] == "rejected") {
            // For example, reason "Wrong reference" with number "123" gives "Wrong
            // reference\nWhatsApp: 123". A null or blank number adds nothing.
            val reason = outcome[2].orEmpty() + (outcome[3]?.takeIf { it.isNotBlank() }?.let { "\nWhatsApp: $it" } ?: "")
            Piece(RejectedDialogLambda("Payment rejected", reason, close, 0, 0))
        }
    }
}

/** The picked image as a file the payment can send. */
private fun copyToCache(context: Context, uri: Uri): File? = try {
    // If openInputStream returns null, the whole result is null. Otherwise the stream is copied
    // into one fixed cache file, truncating any earlier screenshot, and use closes both streams.
    // IO and permission failures also return null.
    context.contentResolver.openInputStream(uri)?.use { input ->
        File(context.cacheDir, "payment-screenshot").apply { outputStream().use { input.copyTo(it) } }
    }
} catch (e: IOException) { null } catch (e: SecurityException) { null }
