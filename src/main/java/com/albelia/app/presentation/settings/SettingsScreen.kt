/*
 * Settings collects three flows from SettingsViewModel: the settings state, the WhatsApp support
 * config and its loading flag. Every control sends an event with the wanted value back to the view
 * model and shows only what the state reports, so nothing changes on screen until the state flow
 * does. Share requests go the other way: the view model emits text on shareAppEvent, and this
 * screen turns each one into a system share sheet. SettingSwitch and SettingStepper are the shared
 * row controls; SettingSwitch is also used by the notification topics screen.
 */
package com.albelia.app.presentation.settings

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.notifications.AutoMiniPlayerOnCloseChanged
import app.notifications.BackgroundPlayChanged
import app.notifications.CategoryGridColumnsChanged
import app.notifications.ClearPasscodeRequested
import app.notifications.DefaultQualityChanged
import app.notifications.MaxConcurrentDownloadsChanged
import app.notifications.RecordingStopsOnCloseChanged
import app.notifications.SetPlayerOrientation
import com.albelia.app.core.datastore.PlayerOrientation
import theme.AppColors

/**
 * Settings: the player and download settings, the passcode on this device, sharing the app and
 * WhatsApp support, and the way to the notification topics.
 */
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onOpenNotifications: () -> Unit,
    onOpenStatusSettings: () -> Unit = {},
    viewModel: SettingsViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    val support by viewModel.whatsappSupportConfig.collectAsState()
    val supportLoading by viewModel.isWhatsappLoading.collectAsState()
    val context = LocalContext.current

    // Keyed on the view model, so the collector starts once and is restarted only when the view
    // model instance changes; it stops when the screen leaves composition.
    LaunchedEffect(viewModel) {
        viewModel.shareAppEvent.collect { text ->
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
            // The chooser has no title, and FLAG_ACTIVITY_NEW_TASK lets the start work from a
            // context that may not be an activity.
            context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text("Settings", color = AppColors.TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)

        // Any orientation other than PORTRAIT switches to PORTRAIT; from PORTRAIT the button
        // offers LANDSCAPE.
        val next = if (state.playerOrientation == PlayerOrientation.PORTRAIT) PlayerOrientation.LANDSCAPE else PlayerOrientation.PORTRAIT
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Player orientation: ${state.playerOrientation.name.lowercase()}", color = AppColors.TextPrimary, modifier = Modifier.weight(1f))
            TextButton(onClick = { viewModel.onEvent(SetPlayerOrientation(next)) }) { Text("Use ${next.name.lowercase()}") }
        }
        SettingSwitch("Recording stops on close", state.recordingStopsOnClose) { viewModel.onEvent(RecordingStopsOnCloseChanged(it)) }
        SettingSwitch("Background play", state.backgroundPlayEnabled) { viewModel.onEvent(BackgroundPlayChanged(it)) }
        SettingSwitch("Mini player on close", state.autoMiniPlayerOnClose) { viewModel.onEvent(AutoMiniPlayerOnCloseChanged(it)) }
        // Grid columns step within 1 to 4, downloads at once within 1 to 10.
        SettingStepper("Category grid columns", state.categoryGridColumns, 1..4) { viewModel.onEvent(CategoryGridColumnsChanged(it)) }
        SettingStepper("Max downloads at once", state.maxConcurrentDownloads, 1..10) { viewModel.onEvent(MaxConcurrentDownloadsChanged(it)) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Default quality: ${state.defaultQuality}p", color = AppColors.TextPrimary, modifier = Modifier.weight(1f))
            // One button per quality in QUALITIES; the current one is shown in the label, not
            // marked on a button.
            for (quality in QUALITIES) {
                TextButton(onClick = { viewModel.onEvent(DefaultQualityChanged(quality)) }) { Text("${quality}p") }
            }
        }

        Text(if (state.hasPasscode) "Passcode active on this device" else "No passcode on this device", color = AppColors.TextSecondary)
        // Clearing is only offered when the state says a passcode is set.
        if (state.hasPasscode) {
            OutlinedButton(onClick = { viewModel.onEvent(ClearPasscodeRequested) }) { Text("Clear passcode") }
        }

        Button(onClick = { viewModel.triggerShareApp() }) { Text("Share app") }

        Text("WhatsApp support", color = AppColors.TextPrimary, fontWeight = FontWeight.Bold)
        // Copying the delegated value into a local lets the null check below smart-cast config.
        val config = support
        // Branch order matters: while loading, the loading text shows even if an old config is
        // present.
        when {
            supportLoading -> Text("Inapakia... Loading", color = AppColors.TextSecondary)
            config == null -> Text("WhatsApp support is not available", color = AppColors.TextSecondary)
            else -> {
                Text(config.whatsappNumber, color = AppColors.TextPrimary)
                config.message?.let { Text(it, color = AppColors.TextSecondary) }
                // The chat button appears only with a URL, which opens through ACTION_VIEW.
                config.whatsappUrl?.let { url ->
                    Button(onClick = {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }) { Text("Chat on WhatsApp") }
                }
            }
        }

        TextButton(onClick = onOpenNotifications) { Text("Notification topics") }
        TextButton(onClick = onOpenStatusSettings) { Text("Status saver settings") }
        TextButton(onClick = onBack) { Text("Back") }
    }
}

/**
 * Default quality choices, in pixels of height.
 */
private val QUALITIES = listOf(360, 720, 1080)

@Composable
internal fun SettingSwitch(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The whole row is the toggle target, and the Switch gets a null onCheckedChange so it only
    // displays the value; a tap anywhere on the row calls onChange with the opposite of checked.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth().toggleable(value = checked, onValueChange = onChange),
    ) {
        Text(label, color = AppColors.TextPrimary, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null)
    }
}

/**
 * The stepper sends value minus or plus one and disables a button at the range's end; with 4 in
 * 1..4, plus is disabled and minus sends 3. Values are not clamped here.
 */
@Composable
private fun SettingStepper(label: String, value: Int, range: IntRange, onChange: (Int) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("$label: $value", color = AppColors.TextPrimary, modifier = Modifier.weight(1f))
        TextButton(onClick = { onChange(value - 1) }, enabled = value > range.first) { Text("−") }
        TextButton(onClick = { onChange(value + 1) }, enabled = value < range.last) { Text("+") }
    }
}
