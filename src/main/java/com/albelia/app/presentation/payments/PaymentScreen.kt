/*
 * Lets the user pick a payment context, a plan and a method, then either pay by mobile money or
 * move to the offline screen. State comes from the view model's state flow and a separate WhatsApp
 * support config; only the chosen method is kept locally. On entry, effects load the support
 * config, switch to the context of the plan the route names, and select that plan. Progress and
 * success show as dialogs driven by showProcessingDialog and shouldNavigateToProfile, and the
 * success dialog leads to onPaid.
 */
package com.albelia.app.presentation.payments

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.singletons.FormContentLambda
import app.ui.singletons.PaymentEventAction
import app.catalog.PaymentContext
import app.catalog.PaymentMethod
import kotlinx.coroutines.CoroutineScope
import payments.LoadWhatsappConfigCoroutine
import payments.PaymentDialogLambda
import payments.PaymentEventCallback
import payments.PaymentSingletons
import payments.Piece
import payments.StateChangeCoroutine
import payments.SetContextCoroutine
import payments.PaymentViewEvent
import theme.AppColors

/**
 * Plans and payment methods for the channels or packages context; a mobile-money payment for the
 * selected plan (then its status while the gateway waits), or the way to the offline payment screen.
 */
@Composable
fun PaymentScreen(
    planId: Long?,
    onBack: () -> Unit,
    onOpenOffline: (methodId: Int, planId: Long) -> Unit,
    onPaid: () -> Unit,
    viewModel: PaymentViewModel = hiltViewModel(),
) {
    // The State object itself is kept so it can be handed to StateChangeCoroutine below. state
    // reads the same value through delegation.
    val stateHolder = viewModel.state.collectAsState()
    val state by stateHolder
    val support by viewModel.whatsappSupportConfig.collectAsState()
    val context = LocalContext.current
    // The chosen method lives only in this composition, not in the view model, and resets to none
    // when the screen is recreated.
    var method by remember { mutableStateOf<PaymentMethod?>(null) }

    // Keyed on the view model, so the config load runs once per view model. effect turns the
    // coroutine object into the block that LaunchedEffect expects.
    LaunchedEffect(viewModel, block = effect(LoadWhatsappConfigCoroutine(viewModel, null)))
    // the plan the route names, in its context
    val routePlan = state.plans.firstOrNull { it.id == planId }
    // Matches the plan's type to a context name, ignoring case, so type "channels" gives CHANNELS.
    // An unknown or missing type gives null and no context change.
    val routeContext = PaymentContext.entries.firstOrNull { it.name.equals(routePlan?.type, true) }
    // Because this LaunchedEffect sits inside an if, it enters composition only once routeContext
    // is known, and it restarts if the context changes.
    if (routeContext != null) LaunchedEffect(routeContext, block = effect(SetContextCoroutine(viewModel, routeContext, null)))
    // Re-runs whenever routePlan changes, for example from null to the loaded plan. While it stays
    // the same, a plan the user taps later stays selected.
    LaunchedEffect(routePlan) { if (routePlan != null) viewModel.onEvent(PaymentViewEvent.SelectPlan(routePlan)) }
    // a payment under way: the form it was sent from is cleared, as the view model clears its plan
    LaunchedEffect(state.currentTransaction, block = effect(StateChangeCoroutine(null, { method = null }, stateHolder)))

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Piece(PaymentSingletons.lambda1)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One chip per PaymentContext entry. Every entry other than CHANNELS is labelled
            // Packages.
            PaymentContext.entries.forEach { ctx ->
                FilterChip(
                    selected = state.context == ctx,
                    onClick = { viewModel.setContext(ctx) },
                    label = { Text(if (ctx == PaymentContext.CHANNELS) "Channels" else "Packages") },
                )
            }
        }
        if (state.isLoading) Piece(PaymentSingletons.paymentTextLambda)

        Piece(PaymentSingletons.lambda2)
        // Lists only plans whose type names the current context, ignoring case. Selection compares
        // ids, so a reloaded plan with the same id stays marked.
        state.plans.filter { it.type.equals(state.context.name, true) }.forEach { plan ->
            val selected = state.selectedPlan?.id == plan.id
            // For example, a selected plan "Gold" with effective price 1500, price 2000, a
            // discount and 30 days shows "● Gold — 1500 (was 2000), 30 days".
            Text(
                (if (selected) "● " else "○ ") + "${plan.name} — ${plan.effectivePrice.toInt()}" +
                    (if (plan.hasDiscount) " (was ${plan.price.toInt()})" else "") + ", ${plan.durationDays} days",
                color = if (selected) AppColors.Accent else AppColors.TextPrimary,
                modifier = Modifier.fillMaxWidth().clickable { viewModel.onEvent(PaymentViewEvent.SelectPlan(plan)) }.padding(vertical = 6.dp),
            )
        }

        Piece(PaymentSingletons.lambda3)
        // state.methods is shown whole, without filtering by context, and each row is compared by
        // id with the local choice.
        state.methods.forEach { m ->
            Text(
                (if (method?.id == m.id) "● " else "○ ") + m.name,
                color = if (method?.id == m.id) AppColors.Accent else AppColors.TextPrimary,
                modifier = Modifier.fillMaxWidth().clickable { method = m }.padding(vertical = 6.dp),
            )
        }

        val plan = state.selectedPlan
        val chosen = method
        // The form appears only when both a plan and a method are chosen. Local vals keep the
        // smart casts inside the lambdas.
        if (plan != null && chosen != null) {
            // pay receives the entered number untyped and casts it to String. The amount is the
            // effective price with its fraction dropped.
            val pay = { number: Any? -> viewModel.onEvent(PaymentViewEvent.InitiatePayment(chosen.id, plan.effectivePrice.toInt(), number as String, plan.id)) }
            Piece(FormContentLambda(chosen, plan, state.isInitiatingPayment, { onOpenOffline(chosen.id, plan.id) }, pay, 0, 1))
        }
        state.error?.let { Text(it, color = AppColors.Error) }

        support?.let { s ->
            TextButton(onClick = {
                val url = s.whatsappUrl ?: "https://wa.me/${s.whatsappNumber.filter { it.isDigit() }}"
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }) { Text("WhatsApp support: ${s.whatsappNumber}") }
        }
        IconButton(onClick = onBack) { Piece(PaymentSingletons.paymentIconLambda) }
    }

    // The empty onDismissRequest means back presses and outside taps do not close the dialog; only
    // Close does, by invoking the action built from viewModel and 2. The text switches from
    // sending to waiting without closing.
    if (state.showProcessingDialog) {
        AlertDialog(
            onDismissRequest = { },
            title = { Text("Payment pending") },
            text = {
                Text(
                    if (state.isInitiatingPayment) "Inatuma ombi... Sending the request"
                    else "Inasubiri malipo. Confirm the payment on your phone; not paid yet.",
                )
            },
            confirmButton = {
                TextButton(onClick = { PaymentEventAction(viewModel, 2).invoke() }) { Piece(PaymentSingletons.paymentIconTextLambda); Text("Close") }
            },
        )
    }
    // Shown for as long as shouldNavigateToProfile is true. PaymentEventCallback is given the view
    // model and onPaid.
    if (state.shouldNavigateToProfile) {
        Piece(PaymentDialogLambda("Malipo yamekamilika. Your payment was received.", PaymentEventCallback(viewModel, onPaid, 0), 0, 0))
    }
}

/** A committed coroutine body (a Java SuspendLambda taking the effect's scope) as an effect's block. */
@Suppress("UNCHECKED_CAST")
internal fun effect(body: Function2<*, *, *>): suspend CoroutineScope.() -> Unit = body as suspend CoroutineScope.() -> Unit
