package app.notifications

import com.albelia.app.presentation.settings.NotificationManagerViewModel

/**
 * Re-syncs FCM topic subscriptions through the view model's topic manager.
 */
class FcmSubscriptionSync(private val viewModel: NotificationManagerViewModel) {

    /**
     * Suspends until the topic manager finishes syncing; call from a coroutine, not the main
     * thread directly.
     */
    suspend fun syncSubscriptions() {
        // Read from the view model on each call rather than cached at construction.
        val fcmTopicManager = viewModel.fcmTopicManager
        fcmTopicManager.syncAllSubscriptions()
    }
}
