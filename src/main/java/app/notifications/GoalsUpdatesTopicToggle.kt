/*
 * Saves the goals-updates flag to preferences, then passes it with the football_goals_updates
 * topic to the view model's topic manager.
 */
package app.notifications

import com.albelia.app.core.datastore.NotificationPreferences
import com.albelia.app.presentation.settings.NotificationManagerViewModel
import com.albelia.app.service.FcmTopicManager

suspend fun goalsUpdatesTopicToggle(model: NotificationManagerViewModel, enabled: Boolean) {
    val preferences: NotificationPreferences = model.notificationPreferences
    preferences.saveGoalsUpdatesEnabled(enabled)
    val manager: FcmTopicManager = model.fcmTopicManager
    // Runs only once the save has returned without throwing.
    manager.toggleTopic("football_goals_updates", enabled)
}
