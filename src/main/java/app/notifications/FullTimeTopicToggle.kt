/*
 * Saves the full-time flag to preferences, then passes it with the football_full_time topic to the
 * view model's topic manager.
 */
package app.notifications

import com.albelia.app.core.datastore.NotificationPreferences
import com.albelia.app.presentation.settings.NotificationManagerViewModel
import com.albelia.app.service.FcmTopicManager

suspend fun fullTimeTopicToggle(model: NotificationManagerViewModel, enabled: Boolean) {
    val preferences: NotificationPreferences = model.notificationPreferences
    preferences.saveFullTimeEnabled(enabled)
    val manager: FcmTopicManager = model.fcmTopicManager
    // Reached only if the save returned without throwing.
    manager.toggleTopic("football_full_time", enabled)
}
