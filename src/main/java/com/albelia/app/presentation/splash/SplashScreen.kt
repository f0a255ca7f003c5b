package com.albelia.app.presentation.splash

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.albelia.app.R
import com.albelia.app.presentation.navigation.`ComposableSingletons$NavGraphKt` as Pieces
import theme.AppColors

/**
 * Start-up screen: the app name, a spinner while [viewModel] checks for a free trial, the trial
 * offer and the outcome of accepting it. Once [ready] and nothing is left to show, [onSplashDone]
 * runs; closing the server's refusal message also leads on.
 */
@Composable
fun SplashScreen(ready: Boolean, onSplashDone: () -> Unit, viewModel: SplashViewModel = hiltViewModel()) {
    val state by viewModel.state.collectAsState()
    val showing = state.trialChecking || state.trialOffered || state.trialAccepted ||
        state.trialAlreadyUsed || state.trialError != null
    LaunchedEffect(ready, showing) {
        if (ready && !showing) onSplashDone()
    }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            stringResource(R.string.app_name),
            color = AppColors.TextPrimary,
            fontSize = 32.sp,
            fontWeight = FontWeight.Bold,
        )
        if (state.trialChecking) {
            CircularProgressIndicator(
                modifier = Modifier.size(28.dp),
                color = MaterialTheme.colorScheme.primary,
                strokeWidth = 3.dp,
            )
        }
    }
    when {
        state.trialAccepted -> AlertDialog(
            onDismissRequest = viewModel::clearTrialAccepted,
            confirmButton = { AccentButton(viewModel::clearTrialAccepted, Pieces.`lambda-8`) },
            icon = Pieces.`lambda-6`,
            title = Pieces.`lambda-7`,
        )
        state.trialAlreadyUsed -> AlertDialog(
            onDismissRequest = viewModel::clearTrialAlreadyUsed,
            confirmButton = { TextButton(onClick = viewModel::clearTrialAlreadyUsed, content = Pieces.`lambda-2`) },
            icon = Pieces.`lambda-10`,
            title = Pieces.`lambda-11`,
            text = Pieces.`lambda-12`,
        )
        state.trialError != null -> AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                TextButton(onClick = { viewModel.clearTrialRateLimited(); onSplashDone() }, content = Pieces.`lambda-2`)
            },
            icon = Pieces.`lambda-10`,
            text = { Message(state.trialError.orEmpty()) },
        )
        state.trialOffered -> AlertDialog(
            onDismissRequest = viewModel::dismissTrial,
            confirmButton = { AccentButton(viewModel::acceptTrial, Pieces.`lambda-5`) },
            dismissButton = { TextButton(onClick = viewModel::dismissTrial, content = Pieces.`lambda-9`) },
            icon = Pieces.`lambda-3`,
            title = Pieces.`lambda-4`,
            text = { Message(state.trialInfo?.message ?: "${state.trialInfo?.trialDays ?: 0} days free") },
        )
    }
}

@Composable
private fun AccentButton(onClick: () -> Unit, label: @Composable RowScope.() -> Unit) {
    Button(onClick = onClick, colors = ButtonDefaults.buttonColors(containerColor = AppColors.Accent), content = label)
}

@Composable
private fun Message(text: String) {
    Text(text, color = AppColors.TextSecondary, fontSize = 14.sp, textAlign = TextAlign.Center)
}
