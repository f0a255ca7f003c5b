/*
 * Saves the first-half flag to preferences, then passes it with the football_first_half topic to
 * the view model's topic manager.
 */
package app.notifications

import com.albelia.app.core.datastore.NotificationPreferences
import com.albelia.app.presentation.settings.NotificationManagerViewModel
import com.albelia.app.service.FcmTopicManager

suspend fun firstHalfTopicToggle(model: NotificationManagerViewModel, enabled: Boolean) {
    val preferences: NotificationPreferences = model.notificationPreferences
    preferences.saveFirstHalfEnabled(enabled)
    val manager: FcmTopicManager = model.fcmTopicManager
    // Reached only if the save returned without throwing.
    manager.toggleTopic("football_first_half", enabled)
}
