/*
 * Renders CoinStoreViewModel's state as one scrolling form and passes every choice to it. Tapping
 * a plan or a payment method selects it, typing edits the phone number, and the button starts the
 * purchase. The view model owns all state: this screen only reads uiState and calls its methods,
 * including refresh and dismissMessage for the result lines.
 */
package com.albelia.app.presentation.coin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import payments.Piece
import payments.SingletonLambdas
import theme.AppColors

/** The coin wallet: balance, coin plans, the method and phone to pay with, and the purchase's progress. */
@Composable
fun CoinStoreScreen(onBack: () -> Unit, viewModel: CoinStoreViewModel = hiltViewModel()) {
    val state by viewModel.uiState.collectAsState()

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Piece(SingletonLambdas.lambda1)
        Text("Balance: ${state.balance} coins", color = AppColors.TextPrimary)
        if (state.isLoading) Text("Inapakia... Loading", color = AppColors.TextSecondary)
        // Plans are compared by id, so the marker stays on the chosen plan even after a refresh
        // replaces the objects. toInt cuts the price rather than rounding it, so 1499.9 shows as
        // 1499.
        state.plans.forEach { plan ->
            val selected = state.selectedPlan?.id == plan.id
            Text(
                (if (selected) "● " else "○ ") + "${plan.name}: ${plan.coinAmount} coins — ${plan.effectivePrice().toInt()}" +
                    (plan.bonusLabel?.let { " $it" } ?: ""),
                color = if (selected) AppColors.Accent else AppColors.TextPrimary,
                modifier = Modifier.fillMaxWidth().clickable { viewModel.selectPlan(plan) }.padding(vertical = 6.dp),
            )
        }
        // Only methods with an autoGatewayContext are offered. The rest of state.methods is never
        // shown or selectable on this screen.
        state.methods.filter { it.autoGatewayContext != null }.forEach { method ->
            val selected = state.selectedMethod?.id == method.id
            Text(
                (if (selected) "● " else "○ ") + method.name,
                color = if (selected) AppColors.Accent else AppColors.TextPrimary,
                modifier = Modifier.fillMaxWidth().clickable { viewModel.selectMethod(method) }.padding(vertical = 6.dp),
            )
        }
        OutlinedTextField(
            value = state.phone,
            onValueChange = viewModel::setPhone,
            label = { Piece(SingletonLambdas.lambda2) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // Purchase needs a plan and a method, and is blocked while one is already running. The
        // phone field is not checked here, so an empty number still enables the button.
        Button(
            onClick = viewModel::purchase,
            enabled = !state.isPurchasing && state.selectedPlan != null && state.selectedMethod != null,
        ) { Piece(SingletonLambdas.lambda3) }
        if (state.success) Text("Coins added. Balance: ${state.balance} coins", color = AppColors.TextPrimary)
        // While a purchase runs, the error line uses the secondary colour as a progress note. Once
        // the purchase ends, the same text takes the error colour.
        state.error?.let { Text(it, color = if (state.isPurchasing) AppColors.TextSecondary else AppColors.Error) }
        // Dismiss appears for either outcome and lets the view model clear the message.
        if (state.error != null || state.success) TextButton(onClick = viewModel::dismissMessage) { Text("Dismiss") }
        TextButton(onClick = viewModel::refresh) { Piece(SingletonLambdas.lambda4) }
        TextButton(onClick = onBack) { Text("Back") }
    }
}
