package com.albelia.app.service

import android.util.Log
import app.notifications.NotificationUiState
import com.albelia.app.AppPrivilege
import com.google.firebase.messaging.FirebaseMessaging
import com.albelia.app.core.datastore.NotificationPreferences
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.tasks.await

/**
 * Manages FCM topic subscriptions based on user preferences.
 *
 * Covers football, YouTube and user type topics (free/paid).
 */
@Singleton
class FcmTopicManager @Inject constructor(
    private val notificationPreferences: NotificationPreferences
) {
    companion object {
        private const val TAG = "FcmTopicManager"

        // FCM Topic names
        // Football topics
        val FOOTBALL_TOPICS = listOf(
            "football_first_half",
            "football_second_half",
            "football_full_time",
            "football_goals_updates"
        )

        // YouTube topics
        val YOUTUBE_TOPICS = listOf(
            "youtube_trending",
            "youtube_new_uploads"
        )

        // User type topics
        const val TOPIC_FREE_USERS = "free_users"
        const val TOPIC_PAID_USERS = "paid_users"

        /**
         * Adding a new tier here also puts it in ALL_TOPICS, but setUserAsFree and setUserAsPaid
         * only switch between these two.
         */
        val USER_TYPE_TOPICS = listOf(TOPIC_FREE_USERS, TOPIC_PAID_USERS)

        // All topics for cleanup
        val ALL_TOPICS = FOOTBALL_TOPICS + YOUTUBE_TOPICS + USER_TYPE_TOPICS
    }

    /**
     * Subscribe to a specific FCM topic.
     */
    suspend fun subscribeToTopic(topic: String): Result<Unit> {
        return try {
            // await suspends until the Firebase task completes and throws if it failed, so the
            // catch below turns that into a failure Result instead of crashing the caller.
            FirebaseMessaging.getInstance().subscribeToTopic(topic).await()
            Log.d(TAG, "✅ Subscribed to topic: $topic")
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e(TAG, "❌ Failed to subscribe to topic: $topic", e)
            Result.failure(e)
        }
    }

    /**
     * Unsubscribe from a specific FCM topic.
     */
    suspend fun unsubscribeFromTopic(topic: String): Result<Unit> {
        return try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).await()
            Log.d(TAG, "✅ Unsubscribed from topic: $topic")
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e(TAG, "❌ Failed to unsubscribe from topic: $topic", e)
            Result.failure(e)
        }
    }

    /**
     * Sync all FCM subscriptions based on saved preferences.
     */
    suspend fun syncAllSubscriptions() {
        Log.d(TAG, "🔄 Syncing all FCM topic subscriptions...")

        val preferences = notificationPreferences.getAllPreferences()

        // Each topic is handled in turn and a failure is caught inside the helper, so one failed
        // topic never stops the rest; only topics present in the saved preferences are touched.
        preferences.forEach { (topic, enabled) ->
            if (enabled) {
                subscribeToTopic(topic)
            } else {
                unsubscribeFromTopic(topic)
            }
        }

        Log.d(TAG, "✅ FCM topic sync complete")
    }

    /**
     * Subscribe to or unsubscribe from a single topic with FCM.
     */
    suspend fun toggleTopic(topic: String, enabled: Boolean) {
        if (enabled) {
            subscribeToTopic(topic)
        } else {
            unsubscribeFromTopic(topic)
        }
    }

    /**
     * Brings each football and YouTube topic in line with the topics screen's switches, and the
     * user type topic in line with the privilege the server last reported.
     */
    suspend fun updateSubscriptions(state: NotificationUiState) {
        val wanted = listOf(
            state.firstHalfEnabled, state.secondHalfEnabled, state.fullTimeEnabled,
            state.goalsUpdatesEnabled, state.youtubeTrendingEnabled, state.youtubeNewUploadsEnabled
        )
        (FOOTBALL_TOPICS + YOUTUBE_TOPICS).zip(wanted).forEach { (topic, enabled) -> toggleTopic(topic, enabled) }
        syncUserTypeSubscription(AppPrivilege.current.value == AppPrivilege.PREMIUM)
    }

    /**
     * Unsubscribe from all topics.
     */
    suspend fun unsubscribeFromAll() {
        Log.d(TAG, "🧹 Unsubscribing from all topics...")

        // Every known topic is unsubscribed even if it was never subscribed; the loop always
        // finishes and the final log line prints whether or not any call failed.
        ALL_TOPICS.forEach { topic ->
            unsubscribeFromTopic(topic)
        }

        Log.d(TAG, "✅ Unsubscribed from all topics")
    }

    // =========================================================================
    // USER TYPE SUBSCRIPTION METHODS
    // =========================================================================

    /**
     * Set user as FREE tier.
     * Subscribes to free_users, unsubscribes from paid_users.
     */
    suspend fun setUserAsFree() {
        Log.d(TAG, "🆓 Setting user as FREE - subscribing to $TOPIC_FREE_USERS, unsubscribing from $TOPIC_PAID_USERS")
        // Unsubscribe runs before subscribe, so if the second call fails the device is left in
        // neither tier topic rather than both; each call's Result is dropped, so a failure only
        // shows in the log.
        unsubscribeFromTopic(TOPIC_PAID_USERS)
        subscribeToTopic(TOPIC_FREE_USERS)
    }

    /**
     * Set user as PAID tier.
     * Subscribes to paid_users, unsubscribes from free_users.
     */
    suspend fun setUserAsPaid() {
        Log.d(TAG, "💎 Setting user as PAID - subscribing to $TOPIC_PAID_USERS, unsubscribing from $TOPIC_FREE_USERS")
        unsubscribeFromTopic(TOPIC_FREE_USERS)
        subscribeToTopic(TOPIC_PAID_USERS)
    }

    /**
     * Sync user type subscription.
     * @param isActivated true = paid user, false = free user
     */
    suspend fun syncUserTypeSubscription(isActivated: Boolean) {
        // Exactly one tier is chosen: activated means paid, anything else free.
        if (isActivated) {
            setUserAsPaid()
        } else {
            setUserAsFree()
        }
    }
}
