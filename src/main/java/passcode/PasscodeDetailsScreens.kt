/*
 * Renders PasscodeDetailsViewModel's state as one column: a title, a loading line, any error, the
 * status fields, and then the refresh, enter-passcode and back buttons. State is collected from
 * the view model's flow, so every new state recomposes the column. The buttons only call back,
 * Refresh into the view model and the others into the caller's navigation.
 */
@file:JvmName("PasscodeDetailsScreens")

package passcode

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.albelia.app.presentation.passcode_details.PasscodeDetailsViewModel
import theme.AppColors

/** The current passcode as the server knows it (expiry, trial), with refresh. */
@Composable
fun PasscodeDetailsScreen(
    onBack: () -> Unit,
    onEnterPasscode: () -> Unit,
    viewModel: PasscodeDetailsViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text("Passcode details", color = AppColors.TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        if (state.isLoading) Text("Inapakia... Loading", color = AppColors.TextSecondary)
        state.error?.let { Text(it, color = AppColors.Error) }
        // Status fields appear only while passcodeInfo is non-null. The loading and error lines
        // are independent checks, so they can show together with it.
        state.passcodeInfo?.let { info ->
            Text(if (info.is_trial) "Trial" else "Passcode", color = AppColors.TextPrimary)
            // Prefers expires_at, then trial_expires_at, then "-"; a trial carrying only
            // trial_expires_at shows that date.
            Text("Expires: ${info.expires_at ?: info.trial_expires_at ?: "-"}", color = AppColors.TextPrimary)
            // Shown only when both user and its expdate are present.
            info.user?.expdate?.let { Text("Account expires: $it", color = AppColors.TextSecondary) }
            info.trial_message?.let { Text(it, color = AppColors.TextSecondary) }
        }
        // Disabled while loading, so this button cannot start a second refresh over a running one.
        Button(onClick = { viewModel.refresh() }, enabled = !state.isLoading) { Text("Refresh") }
        OutlinedButton(onClick = onEnterPasscode) { Text("Enter passcode") }
        TextButton(onClick = onBack) { Text("Back") }
    }
}
