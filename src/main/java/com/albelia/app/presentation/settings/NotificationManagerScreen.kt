/*
 * Shows the notification topic switches from NotificationManagerViewModel's state and sends each
 * change back as a toggled event. The screen holds no state of its own: a switch shows the view
 * model's value, and tapping it sends the new value as an event, so the switch only moves once the
 * state flow reports the change. While the state is loading, only the heading, a loading text and
 * Back are shown.
 */
package com.albelia.app.presentation.settings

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
import app.notifications.FirstHalfToggled
import app.notifications.FullTimeToggled
import app.notifications.GoalsUpdatesToggled
import app.notifications.SecondHalfToggled
import app.notifications.YoutubeNewUploadsToggled
import app.notifications.YoutubeTrendingToggled
import theme.AppColors

/** The notification topics: one switch each for the football and YouTube topics. */
@Composable
fun NotificationManagerScreen(
    onBack: () -> Unit,
    viewModel: NotificationManagerViewModel = hiltViewModel(),
) {
    // Collecting as state recomposes the screen on every new state from the view model.
    val state by viewModel.state.collectAsState()
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text("Notification topics", color = AppColors.TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        // Switches are hidden while loading, so no toggle event can be sent before the stored
        // values arrive.
        if (state.isLoading) {
            Text("Inapakia... Loading", color = AppColors.TextSecondary)
        } else {
            Text("Football", color = AppColors.TextSecondary)
            // Each switch reports the requested value, not a flip of the old one; SettingSwitch
            // comes from SettingsScreen.kt.
            SettingSwitch("First half", state.firstHalfEnabled) { viewModel.onEvent(FirstHalfToggled(it)) }
            SettingSwitch("Second half", state.secondHalfEnabled) { viewModel.onEvent(SecondHalfToggled(it)) }
            SettingSwitch("Full time", state.fullTimeEnabled) { viewModel.onEvent(FullTimeToggled(it)) }
            SettingSwitch("Goals and updates", state.goalsUpdatesEnabled) { viewModel.onEvent(GoalsUpdatesToggled(it)) }
            // YouTube topics follow the same pattern as the football ones.
            Text("YouTube", color = AppColors.TextSecondary)
            SettingSwitch("Trending videos", state.youtubeTrendingEnabled) { viewModel.onEvent(YoutubeTrendingToggled(it)) }
            SettingSwitch("New uploads", state.youtubeNewUploadsEnabled) { viewModel.onEvent(YoutubeNewUploadsToggled(it)) }
        }
        // Back is shown in both the loading and loaded states.
        TextButton(onClick = onBack) { Text("Back") }
    }
}
