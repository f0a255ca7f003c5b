/*
 * Shows the status saver settings and lets the user pick a status folder for each WhatsApp app.
 * The view model's state decides whether the switches and save location or a loading line appear,
 * and each switch sends its new value back as an event. A folder button first sends
 * InstanceSelected and then StorageAccessRequested for its app, and only then launches the picker.
 * The picker hands back the same instance with the chosen uri, which is forwarded as
 * StorageAccessGranted. The folder and navigation buttons stay visible while loading.
 */
@file:JvmName("WhatsAppSettingsScreens")

package com.albelia.app.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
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
import app.catalog.WhatsAppInstance
import app.notifications.StorageAccessGranted
import app.notifications.StorageAccessRequested
import com.albelia.app.presentation.settings.SettingSwitch
import com.albelia.app.presentation.settings.WhatsAppSettingsViewModel
import com.albelia.app.presentation.whatsapp.rememberFolderPicker
import settings.AutoSaveToggled
import settings.InstanceSelected
import settings.ShareStatusesToggled
import theme.AppColors

/**
 * The status saver's settings: sharing and auto-save switches, the save location, and each app's
 * status folder chosen through the system folder picker, whose grant is saved.
 */
@Composable
fun WhatsAppSettingsScreen(
    onBack: () -> Unit,
    onOpenStatuses: () -> Unit,
    viewModel: WhatsAppSettingsViewModel = hiltViewModel(),
) {
    // Each new uiState value recomposes the screen.
    val state by viewModel.uiState.collectAsState()
    // The returned function is called with an instance, and the callback gets that instance back
    // with the chosen uri.
    val pickFolder = rememberFolderPicker(viewModel::getStorageAccessIntent) { instance, uri ->
        viewModel.onEvent(StorageAccessGranted(instance, uri))
    }
    Column(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Status saver settings", color = AppColors.TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        // Only the switches and save location are hidden while loading; the buttons below stay
        // usable.
        if (state.isLoading) {
            Text("Inapakia... Loading", color = AppColors.TextSecondary)
        } else {
            SettingSwitch("Share statuses", state.shareStatusesEnabled) { viewModel.onEvent(ShareStatusesToggled(it)) }
            SettingSwitch("Auto-save statuses", state.autoSaveEnabled) { viewModel.onEvent(AutoSaveToggled(it)) }
            Text("Save location: ${state.saveLocation}", color = AppColors.TextSecondary)
        }
        // One button for each app, in this order, with the label shown in its text.
        for ((instance, label) in listOf(WhatsAppInstance.WHATSAPP to "WhatsApp", WhatsAppInstance.BUSINESS to "WhatsApp Business")) {
            // Both events reach the view model before the picker opens, so the grant that comes
            // back is for the app already selected.
            TextButton(onClick = {
                viewModel.onEvent(InstanceSelected(instance))
                viewModel.onEvent(StorageAccessRequested(instance))
                pickFolder(instance)
            }) { Text("Choose $label status folder") }
        }
        TextButton(onClick = onOpenStatuses) { Text("Statuses") }
        TextButton(onClick = onBack) { Text("Back") }
    }
}
