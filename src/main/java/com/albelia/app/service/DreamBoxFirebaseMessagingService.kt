/*
 * Turns incoming Firebase Cloud Messaging pushes into local state changes and system
 * notifications, and keeps the server's copy of this device's push token current.
 * onMessageReceived reads the data key "type" and hands the payload to one handler. Most handlers
 * take the title and body from the notification block first, then from data keys, then from string
 * resources, and most write session, payment or challenge state through SessionManager on
 * serviceScope. Posting goes through showNotification, showNotificationWithAction or
 * showCustomMediaNotification. Each of these recreates the channels if needed and downloads any
 * images on the calling thread before calling notify. onNewToken stores the new token and
 * registers it with the server under the device's ANDROID_ID.
 */
package com.albelia.app.service

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import com.albelia.app.MainActivity
import com.albelia.app.R
import com.albelia.app.core.datastore.SessionManager
import com.albelia.app.domain.repository.AuthRepository
import dagger.hilt.android.AndroidEntryPoint
import inapp.InAppMessage
import inapp.InAppMessageBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import javax.inject.Inject
import org.json.JSONArray

// ================================================================
//  DREAMBOX FCM SERVICE
// ================================================================

@AndroidEntryPoint
class DreamBoxFirebaseMessagingService : Hilt_DreamBoxFirebaseMessagingService() {

    /**
     * Hilt fills this before the service callbacks run, and only onNewToken reads it. Reading a
     * lateinit property before injection throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var authRepository: AuthRepository

    /**
     * Every write through this manager runs inside serviceScope.launch, so it finishes after the
     * handler has returned. It can finish after the notification has already been posted.
     */
    @Inject
    lateinit var sessionManager: SessionManager

    // Coroutine scope for async operations
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Holds the channel ids, notification ids and intent extra keys, plus a static channel setup
     * that works with any Context rather than only this service.
     */
    companion object {
        private const val TAG = "DreamBoxFCM"

        // Notification Channels
        const val CHANNEL_PASSCODE_ALERTS = "passcode_alerts"
        // The channel constructors below use the string literals "passcode_alerts", "payments" and
        // "content_deep_links", not these constants. Each constant must stay equal to its literal,
        // or notifications posted to the constant's id on Android O and later have no channel to
        // land in.
        const val CHANNEL_PAYMENTS       = "payments"
        const val CHANNEL_CONTENT        = "content_deep_links"

        // Notification IDs
        const val CHALLENGE_NOTIFICATION_ID = 9001
        // Posting with an id that is already showing replaces that notification. So a second
        // AI-credit, coins or trial push overwrites the first instead of stacking.
        const val AI_CREDIT_NOTIFICATION_ID = 9200
        // Also used as the PendingIntent request code for the coins tap intent.
        const val COINS_NOTIFICATION_ID     = 9300
        const val TRIAL_NOTIFICATION_ID     = 9301

        // Actions
        const val ACTION_COPY_PASSCODE = "com.albelia.app.COPY_PASSCODE"

        // Used by payment_success for both the notification and the copy action. payment_approved
        // uses the literal 9101, so the two stay separate notifications.
        const val PAYMENT_NOTIFICATION_ID = 9100
        // Only the YouTube handler uses this, as both notification id and request code. The movie,
        // short and music handlers use the literals 9401, 9402 and 9403.
        const val CONTENT_NOTIFICATION_ID = 9400

        // ── Deep Link Extra Keys ──────────────────────────────────────
        const val EXTRA_DL_TYPE        = "dl_type"         // "movie" | "music" | "short" | "youtube_video" | "coins_added"
        // A String extra holding the movie or short id taken from data["subject_id"].
        const val EXTRA_DL_SUBJECT_ID  = "dl_subject_id"   // movie/short ID
        // A String extra holding data["video_id"], used by both the music and the youtube_video
        // handlers.
        const val EXTRA_DL_VIDEO_ID    = "dl_video_id"     // video ID (music/youtube)
        // Put as an Int (the parsed subject_type), so a reader must fetch it as an int extra, not
        // a string.
        const val EXTRA_DL_SUBJECT_TYPE = "dl_subject_type" // movie type ID

        // Channels and their sounds exist only from API 26, so this does nothing on older
        // releases. Once a channel exists, the app cannot change its sound, so a channel whose
        // stored sound differs is deleted and created again. Creating a channel that already
        // exists with the same settings only refreshes its name and description.
        fun createNotificationChannels(context: android.content.Context, manager: NotificationManager) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The URI embeds the numeric resource id of R.raw.loghic. A build that gives the
                // resource a different id makes each stored channel sound differ, which triggers
                // the delete step below.
                val sound      = android.net.Uri.parse("android.resource://${context.packageName}/${R.raw.loghic}")
                val attributes = android.media.AudioAttributes.Builder()
                    .setUsage(android.media.AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()

                // Delete an existing channel whose sound differs before creating them again
                listOf(CHANNEL_PASSCODE_ALERTS, CHANNEL_PAYMENTS, CHANNEL_CONTENT)
                    .filter { id -> manager.getNotificationChannel(id)?.let { it.sound != sound } == true }
                    .forEach { manager.deleteNotificationChannel(it) }

                // The passcode channel also carries admin pushes, generic pushes without a type,
                // and the in-app fallback. High importance lets these appear as heads-up alerts.
                val passcodeChannel = NotificationChannel(
                    "passcode_alerts",
                    context.getString(R.string.notification_channel_passcode_alerts),
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = context.getString(R.string.notification_channel_passcode_alerts_desc)
                    setSound(sound, attributes); enableVibration(true); setShowBadge(true)
                }

                // Unlike the other two channels, setShowBadge is not called here, so this channel
                // keeps the platform's default badge setting.
                val paymentsChannel = NotificationChannel(
                    "payments",
                    context.getString(R.string.notification_channel_payments),
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = context.getString(R.string.notification_channel_payments_desc)
                    setSound(sound, attributes); enableVibration(true)
                }

                val contentChannel = NotificationChannel(
                    "content_deep_links",
                    context.getString(R.string.notification_channel_content),
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = context.getString(R.string.notification_channel_content_desc)
                    setSound(sound, attributes); enableVibration(true); setShowBadge(true)
                }

                // The same list order is used for creation; creating a channel that already exists
                // is harmless, so this runs on every post.
                listOf(passcodeChannel, paymentsChannel, contentChannel)
                    .forEach { manager.createNotificationChannel(it) }
            }
        }
    }

    /**
     * Called right before every notify, so a channel deleted by the sound check above is back in
     * place before the post.
     */
    private fun createNotificationChannels(notificationManager: NotificationManager) {
        Companion.createNotificationChannels(this, notificationManager)
    }

    /**
     * The title comes from the notification block, then data["title"], then a resource; the body
     * follows the same order. The image comes from the notification block, then data["image"]. A
     * non-blank action_url makes both the tap and a "learn more" button open that URI. Otherwise
     * the tap just opens the app. Both branches use id 9006, so a newer admin push replaces the
     * older one.
     */
    private fun handleAdminNotification(data: Map<String, String>, notification: RemoteMessage.Notification?) {
        val title = notification?.title ?: data["title"] ?: getString(R.string.notif_admin_title)
        val body = notification?.body ?: data["body"] ?: getString(R.string.notif_admin_body_fallback)
        val imageUrl = notification?.imageUrl?.toString() ?: data["image"]
        val actionUrl = data["action_url"]

        Log.d(TAG, "Handling admin notification: $title, image: $imageUrl, url: $actionUrl")

        // A blank URL such as "  " counts as absent and takes the plain-notification branch.
        if (actionUrl != null && actionUrl.isNotBlank()) {
            // NEW_TASK is set because the activity is started from outside any activity's task.
            val actionIntent = Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl)).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }

            // This one PendingIntent serves as both the content tap and the action button. Its
            // request code 9006 matches the notification id.
            val pendingIntent = PendingIntent.getActivity(
                this,
                9006, // Specific ID for admin notifications
                actionIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            showNotificationWithAction(
                notificationId = 9006,
                title = title,
                body = body,
                intent = pendingIntent,
                channelId = CHANNEL_PASSCODE_ALERTS,
                actionText = getString(R.string.btn_learn_more),
                actionPendingIntent = pendingIntent,
                imageUrl = imageUrl
            )
        } else {
            showNotification(
                notificationId = 9006,
                title = title,
                body = body,
                intent = openAppIntent(),
                channelId = CHANNEL_PASSCODE_ALERTS,
                imageUrl = imageUrl
            )
        }
    }

    /**
     * data["title"] is not read here: the title comes only from the notification block or a
     * resource. Example: data {amount: "50"} with no notification block gives a body formatted
     * with ("Payment", "AI Credits", "50"), in the argument order method, package, amount.
     */
    private fun handleAiCreditGranted(data: Map<String, String>, notification: RemoteMessage.Notification?) {
        val packageName = data["package"] ?: "AI Credits"
        val amount = data["amount"] ?: "0"
        val method = data["method"] ?: "Payment"
        var title = notification?.title
        var body = notification?.body

        Log.d(TAG, "Handling AI credit granted notification")

        if (title == null) title = getString(R.string.notif_ai_credit_granted_title)
        if (body == null) body = getString(R.string.notif_ai_credit_granted_body, method, packageName, amount)

        showNotification(
            notificationId = AI_CREDIT_NOTIFICATION_ID,
            title = title,
            body = body,
            intent = openAppIntent(),
            channelId = CHANNEL_PAYMENTS
        )
    }

    /**
     * The stored outcome carries the token so the app side can finish the login without another
     * request. The notification is posted straight away, so it may appear before the coroutine
     * below has saved anything.
     */
    private fun handleChallengeAccepted(data: Map<String, String>, notification: RemoteMessage.Notification?) {
        Log.d(TAG, "Challenge accepted - saving session token and clearing pending challenge state")

        val sessionToken = data["session_token"]
        val expiresAt = data["expires_at"]

        val title = notification?.title ?: getString(R.string.notif_challenge_accepted_title)
        val body = notification?.body ?: getString(R.string.notif_challenge_accepted_body)

        // The outcome is saved before the pending challenge is cleared, in one coroutine, so the
        // two steps run in that order.
        serviceScope.launch {
            if (sessionToken != null && sessionToken.isNotBlank()) {
                // Example: token "abc" and no expires_at gives "accepted:abc:". A missing or blank
                // token stores the bare word "accepted" instead.
                val outcome = "accepted:$sessionToken:${expiresAt ?: ""}"
                sessionManager.saveChallengeOutcome(outcome)
                Log.d(TAG, "Challenge outcome saved: accepted with session token")
            } else {
                sessionManager.saveChallengeOutcome("accepted")
            }
            sessionManager.clearPendingChallenge()
        }

        showNotification(
            notificationId = 9002,
            title = title,
            body = body,
            intent = openAppIntent(),
            channelId = CHANNEL_PASSCODE_ALERTS
        )
    }

    /**
     * challenge_id is only logged. The body can also come from data["message"] before the resource
     * fallback. The notification uses id 9003.
     */
    private fun handleChallengeRejected(data: Map<String, String>, notification: RemoteMessage.Notification?) {
        val challengeId = data["challenge_id"]
        val title = notification?.title ?: getString(R.string.notif_challenge_rejected_title)
        val body = notification?.body ?: data["message"] ?: getString(R.string.notif_challenge_rejected_body_fallback)

        Log.d(TAG, "Challenge rejected - ID: $challengeId")
        Log.d(TAG, "Clearing pending challenge from SessionManager to stop polling")

        // Saves the outcome "rejected" before clearing the pending challenge, the same order as
        // the accept path.
        serviceScope.launch {
            sessionManager.saveChallengeOutcome("rejected")
            sessionManager.clearPendingChallenge()
            Log.d(TAG, "Pending challenge cleared successfully")
        }

        showNotification(
            notificationId = 9003,
            title = title,
            body = body,
            intent = openAppIntent(),
            channelId = CHANNEL_PASSCODE_ALERTS
        )
        Log.d(TAG, "Rejection notification shown")
    }

    /**
     * A disabled bus makes the message a system notification with id 9008 and an empty body when
     * none is sent. An enabled bus turns it into an InAppMessage event, and no system notification
     * is shown.
     */
    private fun handleInAppMessage(data: Map<String, String>) {
        Log.d(TAG, "handleInAppMessage: data=$data")
        if (!InAppMessageBus.isEnabled) {
            // Bus not enabled — show as system notification instead
            showNotification(
                notificationId = 9008,
                title = data["title"] ?: getString(R.string.notif_new_message),
                body  = data["body"] ?: "",
                intent = openAppIntent(),
                channelId = CHANNEL_PASSCODE_ALERTS,
                imageUrl = data["image"]
            )
            return
        }
        // A missing message_id returns from the whole method through the elvis, so nothing is
        // emitted or shown.
        val msg = InAppMessage(
            messageId        = data["message_id"] ?: return,
            title            = data["title"] ?: "",
            body             = data["body"] ?: "",
            imageUrl         = data["image"],
            buttons          = data["buttons"],
            dismissPersistent = data["dismiss_persistent"] != "false"
        )
        // emit is a suspend call, so it is made inside a coroutine on the IO scope rather than on
        // the calling thread.
        serviceScope.launch {
            InAppMessageBus.events.emit(msg)
        }
    }

    /**
     * Returns without any notification when subject_id is missing. A subject_type that is absent
     * or not an integer, such as "abc", becomes 1.
     */
    private fun handleMovieDeepLink(data: Map<String, String>, notification: RemoteMessage.Notification?) {
        val contentId   = data["subject_id"] ?: return
        val subjectType = data["subject_type"]?.toIntOrNull() ?: 1
        val title       = notification?.title ?: data["title"] ?: getString(R.string.notif_movie_default_title)
        val body        = notification?.body  ?: data["body"]  ?: getString(R.string.notif_movie_default_body)
        val images      = parseImagesList(data["images"])

        Log.d(TAG, "handleMovieDeepLink: subjectId=$contentId type=$subjectType images=${images.size}")

        val deepLinkIntent = Intent(this, MainActivity::class.java).apply {
            putExtra(EXTRA_DL_TYPE, "movie")
            putExtra(EXTRA_DL_SUBJECT_ID, contentId)
            putExtra(EXTRA_DL_SUBJECT_TYPE, subjectType)
            // CLEAR_TOP with SINGLE_TOP lets a MainActivity already on top receive the extras in
            // onNewIntent instead of being recreated.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // Request code 9401 matches the notification id, so a newer movie push updates the extras
        // of the same PendingIntent and the same notification.
        val pi = PendingIntent.getActivity(this, 9401, deepLinkIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // Only a list of two or more images gets the poster grid. Example: images ["a"] takes the
        // else path, which uses the notification image or data["image"], not "a".
        if (images.size >= 2) {
            showCustomMediaNotification(9401, title, body, pi, CHANNEL_CONTENT, images)
        } else {
            val singleUrl = notification?.imageUrl?.toString() ?: data["image"]
            showNotification(9401, title, body, pi, CHANNEL_CONTENT, singleUrl)
        }
    }

    /**
     * Returns silently when video_id is missing. It uses id and request code 9403 with the same
     * grid-or-single rule as the movie handler.
     */
    private fun handleMusicDeepLink(data: Map<String, String>, notification: RemoteMessage.Notification?) {
        val videoId = data["video_id"] ?: return
        val title   = notification?.title ?: data["title"] ?: getString(R.string.notif_music_default_title)
        val body    = notification?.body  ?: data["body"]  ?: getString(R.string.notif_music_default_body)
        val images  = parseImagesList(data["images"])

        Log.d(TAG, "handleMusicDeepLink: videoId=$videoId images=${images.size}")

        val deepLinkIntent = Intent(this, MainActivity::class.java).apply {
            putExtra(EXTRA_DL_TYPE, "music")
            putExtra(EXTRA_DL_VIDEO_ID, videoId)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val pi = PendingIntent.getActivity(this, 9403, deepLinkIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        if (images.size >= 2) {
            showCustomMediaNotification(9403, title, body, pi, CHANNEL_CONTENT, images)
        } else {
            val coverUrl = notification?.imageUrl?.toString() ?: data["image"]
            showNotification(9403, title, body, pi, CHANNEL_CONTENT, coverUrl)
        }
    }

    /**
     * A challenge_id that is missing or not an integer, such as "x1", returns before anything is
     * saved or shown. expires_in is only logged.
     */
    private fun handlePasscodeChallenge(data: Map<String, String>, notification: RemoteMessage.Notification?) {
        val challengeId = data["challenge_id"]?.toIntOrNull() ?: return
        val expiresIn = data["expires_in"] ?: "60"
        val title = notification?.title ?: data["title"] ?: getString(R.string.notif_passcode_challenge_title)
        val body = notification?.body ?: data["body"] ?: getString(R.string.notif_passcode_challenge_body_fallback)

        Log.d(TAG, "Handling passcode challenge: ID=$challengeId, expiresIn=$expiresIn")

        // Records the pending challenge so the app side knows one is awaiting a response; the
        // accept and reject handlers clear it.
        serviceScope.launch {
            sessionManager.savePendingChallenge(challengeId)
        }

        // The extras "action" and "challenge_id" (an Int) are plain keys, not the EXTRA_DL
        // constants, so a reader must look them up by these literals.
        val deepLinkIntent = Intent(this, MainActivity::class.java).apply {
            putExtra("action", "respond_challenge")
            putExtra("challenge_id", challengeId)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }

        // The challenge id is the request code, so each challenge gets its own PendingIntent. The
        // notification id is fixed at 9001, though, so only the latest challenge stays visible.
        val pendingIntent = PendingIntent.getActivity(
            this, challengeId, deepLinkIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        showNotification(
            notificationId = CHALLENGE_NOTIFICATION_ID,
            title = title,
            body = body,
            intent = pendingIntent,
            channelId = CHANNEL_PASSCODE_ALERTS
        )
    }

    /**
     * The payload is ignored. The session is cleared first and the logout reason written after, in
     * one coroutine, and the notification uses id 9004.
     */
    private fun handlePasscodeEvicted() {
        serviceScope.launch {
            sessionManager.clearSession()
            sessionManager.saveLogoutReason("passcode_evicted")
        }
        showNotification(
            notificationId = 9004,
            title = getString(R.string.notif_session_ended),
            body = getString(R.string.notif_passcode_evicted_body),
            intent = openAppIntent(),
            channelId = CHANNEL_PASSCODE_ALERTS
        )
    }

    /**
     * Same flow as eviction but with its own reason string and notification id 9005.
     */
    private fun handlePasscodeRevoked() {
        serviceScope.launch {
            sessionManager.clearSession()
            sessionManager.saveLogoutReason("passcode_revoked_by_owner")
        }
        showNotification(
            notificationId = 9005,
            title = getString(R.string.notif_access_revoked_title),
            body = getString(R.string.notif_passcode_revoked_body),
            intent = openAppIntent(),
            channelId = CHANNEL_PASSCODE_ALERTS
        )
    }

    /**
     * Payment approved — save the session (when a token is sent) and show a tap-to-copy notification.
     */
    private fun handlePaymentApproved(data: Map<String, String>, notification: RemoteMessage.Notification?) {
        // Missing keys become empty strings, so the blank checks below decide what happens.
        val passcode = data["passcode"] ?: ""
        val sessionToken = data["session_token"] ?: ""
        val expiresAt = data["expires_at"] ?: ""

        Log.d(TAG, "Handling payment_approved: hasPasscode=${passcode.isNotBlank()}, hasToken=${sessionToken.isNotBlank()}")

        // Without a passcode nothing is saved and no notification is shown.
        if (passcode.isBlank()) {
            Log.w(TAG, "payment_approved missing passcode — ignoring")
            return
        }

        // Save the session right away when a token is present
        if (sessionToken.isNotBlank()) {
            // The session and the "approved" payment event are stored only when a token arrives.
            // With a blank token the user still gets the notification with the passcode, but no
            // state is written.
            serviceScope.launch {
                sessionManager.savePasscodeSession(sessionToken, passcode, expiresAt)
                sessionManager.savePaymentEvent("approved", passcode)
                Log.d(TAG, "Session saved from payment_approved FCM")
            }
        }

        val title = notification?.title ?: data["title"] ?: getString(R.string.notif_payment_approved_fallback)
        // The resource body is formatted with the passcode, so the code is shown in the text as
        // well as behind the copy button.
        val body = notification?.body ?: data["body"] ?: getString(R.string.notif_payment_approved_body, passcode)

        // Request code 9101 matches this notification's id, which keeps its copy intent apart from
        // payment_success's intent under 9100.
        val copyAction = createCopyPasscodeAction(passcode, 9101)

        // Tapping the body opens the app; the button sends the copy broadcast instead.
        showNotificationWithAction(
            notificationId = 9101,
            title = title,
            body = body,
            intent = openAppIntent(),
            channelId = CHANNEL_PAYMENTS,
            actionText = getString(R.string.btn_copy),
            actionPendingIntent = copyAction
        )
    }

    /**
     * No key is required. The reason defaults to "No reason provided" and the WhatsApp number to
     * an empty string, and the event is saved on every call.
     */
    private fun handlePaymentRejected(data: Map<String, String>, notification: RemoteMessage.Notification?) {
        val reason = data["reason"] ?: "No reason provided"
        val whatsappNumber = data["whatsapp_number"] ?: ""

        Log.d(TAG, "Handling payment_rejected: reason=$reason, whatsapp=$whatsappNumber")

        serviceScope.launch {
            sessionManager.savePaymentEvent("rejected", reason = reason, whatsapp = whatsappNumber)
            Log.d(TAG, "Payment rejected event saved to DataStore")
        }

        val title = notification?.title ?: data["title"] ?: getString(R.string.notif_payment_rejected_fallback)
        val body = notification?.body ?: data["body"] ?: getString(R.string.notif_payment_rejected_body, reason)

        showNotification(
            notificationId = 9102,
            title = title,
            body = body,
            intent = openAppIntent(),
            channelId = CHANNEL_PAYMENTS
        )
    }

    /**
     * Unlike payment_approved, this stores no state and ignores data["title"] and data["body"]. A
     * blank passcode still stops it before anything is shown.
     */
    private fun handlePaymentSuccess(data: Map<String, String>, notification: RemoteMessage.Notification?) {
        val passcode = data["passcode"] ?: ""
        val amount = data["amount"] ?: ""
        val method = data["method"] ?: "Payment"
        var title = notification?.title
        var body = notification?.body

        Log.d(TAG, "Handling payment success notification")

        if (passcode.isBlank()) {
            Log.w(TAG, "Payment success notification missing passcode")
            return
        }

        if (title == null) title = getString(R.string.notif_payment_success_fallback)
        // Formatted with method, amount and passcode in that order. A missing amount becomes an
        // empty string in the text.
        if (body == null) body = getString(R.string.notif_payment_success_body, method, amount, passcode)

        val copyAction = createCopyPasscodeAction(passcode, PAYMENT_NOTIFICATION_ID)

        showNotificationWithAction(
            notificationId = PAYMENT_NOTIFICATION_ID,
            title = title,
            body = body,
            intent = openAppIntent(),
            channelId = CHANNEL_PAYMENTS,
            actionText = getString(R.string.btn_copy),
            actionPendingIntent = copyAction
        )
    }

    /**
     * Returns silently without subject_id, and uses id and request code 9402. The body fallback is
     * the same resource the movie and YouTube handlers use.
     */
    private fun handleShortDeepLink(data: Map<String, String>, notification: RemoteMessage.Notification?) {
        val shortId = data["subject_id"] ?: return
        val title   = notification?.title ?: data["title"] ?: getString(R.string.notif_short_default_title)
        val body    = notification?.body  ?: data["body"]  ?: getString(R.string.notif_movie_default_body)
        val images  = parseImagesList(data["images"])

        Log.d(TAG, "handleShortDeepLink: subjectId=$shortId images=${images.size}")

        val deepLinkIntent = Intent(this, MainActivity::class.java).apply {
            putExtra(EXTRA_DL_TYPE, "short")
            putExtra(EXTRA_DL_SUBJECT_ID, shortId)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val pi = PendingIntent.getActivity(this, 9402, deepLinkIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        if (images.size >= 2) {
            showCustomMediaNotification(9402, title, body, pi, CHANNEL_CONTENT, images)
        } else {
            val singleUrl = notification?.imageUrl?.toString() ?: data["image"]
            showNotification(9402, title, body, pi, CHANNEL_CONTENT, singleUrl)
        }
    }

    /**
     * Returns silently without video_id. CONTENT_NOTIFICATION_ID (9400) serves as both request
     * code and notification id.
     */
    private fun handleYoutubeVideoDeepLink(data: Map<String, String>, notification: RemoteMessage.Notification?) {
        val videoId = data["video_id"] ?: return
        val title   = notification?.title ?: data["title"] ?: getString(R.string.notif_youtube_default_title)
        val body    = notification?.body  ?: data["body"]  ?: getString(R.string.notif_movie_default_body)
        val images  = parseImagesList(data["images"])

        Log.d(TAG, "handleYoutubeVideoDeepLink: videoId=$videoId images=${images.size}")

        val deepLinkIntent = Intent(this, MainActivity::class.java).apply {
            putExtra(EXTRA_DL_TYPE, "youtube_video")
            putExtra(EXTRA_DL_VIDEO_ID, videoId)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val pi = PendingIntent.getActivity(this, CONTENT_NOTIFICATION_ID, deepLinkIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        if (images.size >= 2) {
            showCustomMediaNotification(CONTENT_NOTIFICATION_ID, title, body, pi, CHANNEL_CONTENT, images)
        } else {
            val thumbUrl = notification?.imageUrl?.toString() ?: data["image"]
            showNotification(CONTENT_NOTIFICATION_ID, title, body, pi, CHANNEL_CONTENT, thumbUrl)
        }
    }

    /**
     * Blocks the calling thread on the network. The connect and read timeouts are 5 s each, and
     * the read timeout applies to each read, so a slow stream can take longer overall. Any
     * exception, including a malformed URL, becomes null. decodeStream also returns null for data
     * it cannot decode.
     */
    private fun loadImageFromUrl(imageUrl: String): Bitmap? {
        return try {
            Log.d(TAG, "Loading image from URL: $imageUrl")
            val url = URL(imageUrl)
            val connection: URLConnection = url.openConnection()
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            connection.doInput = true
            connection.connect()
            val inputStream: InputStream = connection.getInputStream()
            val bitmap = BitmapFactory.decodeStream(inputStream)
            inputStream.close()
            Log.d(TAG, "Image loaded successfully: ${bitmap?.width}x${bitmap?.height}")
            bitmap
        } catch (e: Exception) {
            Log.e(TAG, "Error loading image from URL: ${e.message}", e)
            null
        }
    }

    /**
     * Only shrinks, keeping the aspect ratio, to fit the platform's large-icon size in pixels.
     * Example: with a 128x128 limit, a 512x256 image gives scale min(0.25, 0.5) = 0.25, so 128x64.
     * A 100x50 image gives a scale of at least 1 and is returned unchanged.
     */
    private fun fitNotificationBitmap(bmp: Bitmap): Bitmap {
        val maxW = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width)
        val maxH = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height)
        val scale = minOf(maxW.toFloat() / bmp.width, maxH.toFloat() / bmp.height)
        if (scale >= 1f) return bmp
        // maxOf(1, …) keeps very thin images from scaling to a zero side, which createScaledBitmap
        // rejects. Example: 10000x10 at scale 0.0128 would give a height of 0, which becomes 1.
        return Bitmap.createScaledBitmap(bmp, maxOf(1, (bmp.width * scale).toInt()), maxOf(1, (bmp.height * scale).toInt()), true)
    }

    /**
     * Stretches to exactly targetW by targetH without keeping the aspect ratio. Returns null only
     * when the download or decode gives none.
     */
    private fun loadScaledBitmap(url: String, targetW: Int, targetH: Int): Bitmap? {
        val bmp = loadImageFromUrl(url) ?: return null
        return Bitmap.createScaledBitmap(bmp, targetW, targetH, true)
    }

    /**
     * Every caller gets the same plain intent with request code 0. The system therefore reuses one
     * PendingIntent for all "open app" taps.
     */
    private fun openAppIntent(): PendingIntent {
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // FLAG_IMMUTABLE is needed when targeting Android 12 or later, which requires each
        // PendingIntent to state its mutability.
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /** Parse a JSON array string like ["url1","url2"] into a List<String>. Returns empty list on null/blank. */
    private fun parseImagesList(json: String?): List<String> {
        if (json.isNullOrBlank()) return emptyList()
        return try {
            // Example: ["a", "", "b"] gives [a, b]. Text that is not a JSON array, or any parse
            // error, gives an empty list, which sends the caller to its single-image path.
            val arr = JSONArray(json)
            (0 until arr.length()).map { arr.getString(it) }.filter { it.isNotBlank() }
        } catch (e: Exception) { emptyList() }
    }

    /**
     * Shows a notification with a poster grid: up to 3 posters collapsed, up to 8 expanded.
     */
    @SuppressLint("RemoteViewLayout")
    private fun showCustomMediaNotification(
        notificationId: Int,
        title: String,
        body: String,
        pendingIntent: PendingIntent,
        channelId: String,
        imageUrls: List<String>
    ) {
        // Posters are fetched one after another on the calling thread, at most 8, each stretched
        // to 100x140. A failed poster stays as null in its slot. Index i therefore always maps to
        // poster view i, and the posters after a failure do not shift.
        Log.d(TAG, "showCustomMediaNotification: ${imageUrls.size} posters, id=$notificationId")

        // Sequential loading — limit to 8 (expanded max)
        val bitmaps = imageUrls.take(8).map { url ->
            try { loadScaledBitmap(url, 100, 140) } catch (e: Exception) { Log.e(TAG, "Poster load failed: ${e.message}"); null }
        }
        // Counts non-null bitmaps regardless of position. Example: 8 URLs where the first three
        // fail gives 5, which shows the second grid row.
        val validCount = bitmaps.count { it != null }

        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels are ensured before notify, as in the other post methods.
        createNotificationChannels(nm)

        // The collapsed layout shows only the first three slots; bitmaps 4 to 8 appear only in the
        // expanded view.
        val smallIds = listOf(R.id.poster_1, R.id.poster_2, R.id.poster_3)
        val collapsedView = RemoteViews(packageName, R.layout.notification_movie_small).apply {
            setTextViewText(R.id.movie_notif_title, title)
            setTextViewText(R.id.movie_notif_body, body)
            smallIds.forEachIndexed { i, id ->
                val bmp = bitmaps.getOrNull(i)
                // getOrNull returns null past the end of the list. With two images, poster_3 is
                // hidden instead of showing a stale or empty view.
                if (bmp != null) { setImageViewBitmap(id, bmp); setViewVisibility(id, android.view.View.VISIBLE) }
                else setViewVisibility(id, android.view.View.GONE)
            }
        }

        val expIds = listOf(
            R.id.exp_poster_1, R.id.exp_poster_2, R.id.exp_poster_3, R.id.exp_poster_4,
            R.id.exp_poster_5, R.id.exp_poster_6, R.id.exp_poster_7, R.id.exp_poster_8
        )
        val expandedView = RemoteViews(packageName, R.layout.notification_movie_expanded).apply {
            setTextViewText(R.id.movie_notif_title_expanded, title)
            setTextViewText(R.id.movie_notif_body_expanded, body)
            expIds.forEachIndexed { i, id ->
                val bmp = bitmaps.getOrNull(i)
                if (bmp != null) { setImageViewBitmap(id, bmp); setViewVisibility(id, android.view.View.VISIBLE) }
                else setViewVisibility(id, android.view.View.GONE)
            }
            // Shown only when more than four posters loaded. Example: 6 loaded gives VISIBLE, 4
            // loaded gives GONE.
            setViewVisibility(R.id.poster_grid_row2, if (validCount > 4) android.view.View.VISIBLE else android.view.View.GONE)
        }

        // No content title or text is set here, so title and body appear only through the two
        // custom views.
        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setCustomContentView(collapsedView)
            .setCustomBigContentView(expandedView)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())

        nm.notify(notificationId, builder.build())
        Log.d(TAG, "Custom media notification posted: id=$notificationId, validPosters=$validCount")
    }

    private fun showNotification(
        notificationId: Int,
        title: String,
        body: String,
        intent: PendingIntent,
        channelId: String,
        imageUrl: String? = null
    ) {
        // A single optional image is downloaded before posting, so a slow URL delays the
        // notification by up to the timeouts. Title and body go both into the standard fields and
        // into custom views. The collapsed custom view shows the title and image, and the expanded
        // one the title and body.
        Log.d(TAG, "Showing notification: $title - $body, image: $imageUrl")

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        createNotificationChannels(notificationManager)

        // setSound on the builder only matters below Android O; from O on, the channel's sound is
        // used.
        val soundUri = android.net.Uri.parse(
            "android.resource://${packageName}/${R.raw.loghic}"
        )

        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSound(soundUri)
            .setContentIntent(intent)
            .setAutoCancel(true)
            .setShowWhen(false)

        // Collapsed view: title and an optional image
        val collapsedView = RemoteViews(packageName, R.layout.notification_custom)
        collapsedView.setTextViewText(R.id.movie_notif_title, title)

        // A null or blank URL skips the download entirely. The try also covers exceptions thrown
        // while resizing in fitNotificationBitmap.
        val image = if (imageUrl != null && imageUrl.isNotBlank()) {
            try {
                loadImageFromUrl(imageUrl)?.let { fitNotificationBitmap(it) }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to load notification image: ${e.message}")
                null
            }
        } else null

        // Hiding the image view with GONE, rather than leaving it empty, lets the title take the
        // full width when no image is available.
        if (image != null) {
            collapsedView.setImageViewBitmap(R.id.notif_image, image)
            collapsedView.setViewVisibility(R.id.notif_image, android.view.View.VISIBLE)
        } else {
            collapsedView.setViewVisibility(R.id.notif_image, android.view.View.GONE)
        }

        // Expanded view: title and body
        val expandedView = RemoteViews(packageName, R.layout.notification_custom_expanded)
        expandedView.setTextViewText(R.id.movie_notif_title_expanded, title)
        expandedView.setTextViewText(R.id.movie_notif_body_expanded, body)

        // DecoratedCustomViewStyle keeps the system header (icon, app name) around the custom
        // views.
        builder.setStyle(NotificationCompat.DecoratedCustomViewStyle())
        builder.setCustomContentView(collapsedView)
        builder.setCustomBigContentView(expandedView)

        // Posting with an id that is already showing replaces that notification, since every
        // caller passes a fixed id per message kind.
        notificationManager.notify(notificationId, builder.build())
        Log.d(TAG, "Notification posted with ID: $notificationId")
    }

    private fun showNotificationWithAction(
        notificationId: Int,
        title: String,
        body: String,
        intent: PendingIntent,
        channelId: String,
        actionText: String,
        actionPendingIntent: PendingIntent,
        imageUrl: String? = null
    ) {
        // Builds the same notification as showNotification plus one action button, so changes to
        // the layouts or the image step need making in both methods.
        Log.d(TAG, "Showing notification with action: $title, image: $imageUrl")

        // Ensure channels exist before creating notification
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        createNotificationChannels(notificationManager)

        val soundUri = Uri.parse("android.resource://${packageName}/${R.raw.loghic}")

        // The action reuses the small notification icon; its PendingIntent comes from the caller,
        // either a copy broadcast or the admin VIEW intent.
        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSound(soundUri)
            .setContentIntent(intent)
            .addAction(R.drawable.ic_notification, actionText, actionPendingIntent)
            .setAutoCancel(true)
            .setShowWhen(false)

        // Collapsed view: title and an optional image
        val collapsedView = RemoteViews(packageName, R.layout.notification_custom)
        collapsedView.setTextViewText(R.id.movie_notif_title, title)

        val image = if (imageUrl != null && imageUrl.isNotBlank()) {
            try {
                loadImageFromUrl(imageUrl)?.let { fitNotificationBitmap(it) }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to load notification image: ${e.message}")
                null
            }
        } else null

        if (image != null) {
            collapsedView.setImageViewBitmap(R.id.notif_image, image)
            collapsedView.setViewVisibility(R.id.notif_image, android.view.View.VISIBLE)
        } else {
            collapsedView.setViewVisibility(R.id.notif_image, android.view.View.GONE)
        }

        // Expanded view: title and body
        val expandedView = RemoteViews(packageName, R.layout.notification_custom_expanded)
        expandedView.setTextViewText(R.id.movie_notif_title_expanded, title)
        expandedView.setTextViewText(R.id.movie_notif_body_expanded, body)

        builder.setStyle(NotificationCompat.DecoratedCustomViewStyle())
        builder.setCustomContentView(collapsedView)
        builder.setCustomBigContentView(expandedView)

        notificationManager.notify(notificationId, builder.build())
        Log.d(TAG, "Notification with action posted with ID: $notificationId")
    }

    /**
     * An explicit broadcast to CopyPasscodeReceiver carrying the passcode. With
     * FLAG_UPDATE_CURRENT, a later call with the same request code puts the newer passcode into
     * the existing PendingIntent. This matches the notification with that id, which is replaced at
     * the same time.
     */
    private fun createCopyPasscodeAction(passcode: String, requestCode: Int): PendingIntent {
        val copyIntent = Intent(this, CopyPasscodeReceiver::class.java).apply {
            action = ACTION_COPY_PASSCODE
            putExtra("passcode", passcode)
        }

        return PendingIntent.getBroadcast(
            this,
            requestCode,
            copyIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Builds the coins notification from string resources only, from plain strings instead of a
     * message payload. The tap opens MainActivity with dl_type "coins_added", under request code
     * and notification id 9300.
     */
    fun handleCoinsAdded(amount: String, balance: String) {
        Log.d(TAG, "handleCoinsAdded: amount=$amount balance=$balance")

        val title = getString(R.string.notif_coins_added_title)
        // Formatted with amount, then balance.
        val body  = getString(R.string.notif_coins_added_body, amount, balance)

        // Tap opens the app with the coins_added deep link
        val openCoins = Intent(this, MainActivity::class.java).apply {
            putExtra(EXTRA_DL_TYPE, "coins_added")
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val pi = PendingIntent.getActivity(
            this, COINS_NOTIFICATION_ID, openCoins,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        showNotification(
            notificationId = COINS_NOTIFICATION_ID,
            title          = title,
            body           = body,
            intent         = pi,
            channelId      = CHANNEL_PAYMENTS
        )
    }

    /**
     * A blank message, such as "" or "  ", falls back to the resource text formatted with
     * expiresAt. Any other message is shown as sent.
     */
    fun handleTrialGranted(message: String, expiresAt: String) {
        Log.d(TAG, "handleTrialGranted: expires=$expiresAt")
        val title     = getString(R.string.notif_trial_granted_title)
        val body      = message.ifBlank { getString(R.string.notif_trial_granted_body, expiresAt) }
        showNotification(
            notificationId = TRIAL_NOTIFICATION_ID,
            title          = title,
            body           = body,
            intent         = openAppIntent(),
            channelId      = CHANNEL_PAYMENTS
        )
    }

    /**
     * Called when an FCM message is received.
     * Dispatches on the "type" field of the data payload.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        // For notification messages that arrive while the app is in the background, the system
        // shows the notification itself and this method is not called. It runs for data messages
        // and for foreground delivery.
        super.onMessageReceived(message)

        Log.d(TAG, "═══════════════════════════════════════════════════")
        Log.d(TAG, "FCM MESSAGE RECEIVED")
        Log.d(TAG, "From: ${message.from}")
        Log.d(TAG, "Message ID: ${message.messageId}")
        Log.d(TAG, "Data: ${message.data}")
        Log.d(TAG, "Notification: ${message.notification}")
        Log.d(TAG, "═══════════════════════════════════════════════════")

        val data = message.data
        val type = data["type"]

        // Without a type, a notification block is shown as a generic alert with id 9007. A
        // data-only message without a type is only logged.
        if (type == null) {
            Log.w(TAG, "FCM message received but 'type' field is missing")
            message.notification?.let { notif ->
                val title = notif.title ?: data["title"] ?: getString(R.string.notif_admin_title)
                val body = notif.body ?: data["body"] ?: getString(R.string.notif_admin_body_fallback)
                val imageUrl = notif.imageUrl?.toString() ?: data["image"]
                Log.d(TAG, "Showing generic notification: $title - $body, image: $imageUrl")
                showNotification(9007, title, body, openAppIntent(), CHANNEL_PASSCODE_ALERTS, imageUrl)
            }
            return
        }

        Log.d(TAG, "Processing FCM message type: $type")

        // Matching is exact and case-sensitive. For "coins_added" and "trial_granted", the (data,
        // notification) arguments select the private map-based overloads, not the public string
        // ones.
        when (type) {

            // ✅ Admin Notification
            "admin_notification" -> handleAdminNotification(data, message.notification)

            // ✅ Payment Approved - Passcode Generated
            "payment_approved" -> handlePaymentApproved(data, message.notification)

            // ✅ Payment Rejected
            "payment_rejected" -> handlePaymentRejected(data, message.notification)

            // ✅ Passcode Challenge Request
            "passcode_challenge" -> handlePasscodeChallenge(data, message.notification)

            // ✅ Challenge Accepted
            "challenge_accepted" -> handleChallengeAccepted(data, message.notification)

            // ✅ Challenge Rejected
            "challenge_rejected" -> handleChallengeRejected(data, message.notification)

            // ✅ Passcode Evicted
            "passcode_evicted" -> handlePasscodeEvicted()

            // ✅ Passcode Revoked (by owner)
            "passcode_revoked" -> handlePasscodeRevoked()

            // ✅ Payment Success Notification
            "payment_success" -> handlePaymentSuccess(data, message.notification)

            // ✅ AI Credit Package Granted
            "ai_credit_granted" -> handleAiCreditGranted(data, message.notification)

            // ✅ Coins Added to Wallet
            "coins_added" -> handleCoinsAdded(data, message.notification)

            // ✅ Free Trial Granted
            "trial_granted" -> handleTrialGranted(data, message.notification)

            // ✅ In-App Message
            "inapp_message" -> handleInAppMessage(data)

            // ✅ Movie deep link
            "movie" -> handleMovieDeepLink(data, message.notification)

            // ✅ Music deep link
            "music" -> handleMusicDeepLink(data, message.notification)

            // ✅ Short deep link
            "short" -> handleShortDeepLink(data, message.notification)

            // ✅ YouTube video deep link
            "youtube_video" -> handleYoutubeVideoDeepLink(data, message.notification)

            else -> Log.w(TAG, "Unknown FCM message type: $type")
        }
    }

    /**
     * New FCM Token Generated
     * Save and register with server
     */
    override fun onNewToken(token: String) {
        // The token can change at any time, so it is stored locally and sent to the server on
        // every refresh.
        super.onNewToken(token)

        Log.d(TAG, "═══════════════════════════════════════════════════")
        Log.d(TAG, "FCM TOKEN REFRESHED")
        Log.d(TAG, "New Token received")
        Log.d(TAG, "═══════════════════════════════════════════════════")

        // Runs on IO because saveFcmToken and registerFcmToken are called from a coroutine; the
        // token is saved before registration is attempted.
        serviceScope.launch {
            // Save token locally
            sessionManager.saveFcmToken(token)

            // Register with server
            val deviceId = Settings.Secure.getString(
                contentResolver,
                Settings.Secure.ANDROID_ID
            )
            // From Android O on, ANDROID_ID is scoped to the app-signing key and user, so it stays
            // the same across reinstalls of the same signed app.
            authRepository.registerFcmToken(deviceId, token)

            Log.d(TAG, "FCM token saved and registered with server")
        }
    }

    /**
     * expiresAt is only logged. The body comes from the notification block, then a non-blank
     * data["message"], then the generic resource. Example: message "" turns into the generic text
     * through ifBlank, and a missing message through the elvis.
     */
    private fun handleTrialGranted(data: Map<String, String>, notification: RemoteMessage.Notification?) {
        val expiresAt = data["expires_at"] ?: ""
        val title = notification?.title ?: getString(R.string.notif_trial_granted_title)
        val body = notification?.body ?: data["message"]?.ifBlank { getString(R.string.notif_trial_granted_body_generic) }
            ?: getString(R.string.notif_trial_granted_body_generic)

        Log.d(TAG, "handleTrialGranted (FCM): expires=$expiresAt")
        showNotification(
            notificationId = TRIAL_NOTIFICATION_ID,
            title = title,
            body = body,
            intent = openAppIntent(),
            channelId = CHANNEL_PAYMENTS
        )
    }

    /**
     * Missing amount or balance values are shown as "?". Example: {amount: "100"} gives a body
     * formatted with ("100", "?").
     */
    private fun handleCoinsAdded(data: Map<String, String>, notification: RemoteMessage.Notification?) {
        // Server sends coin amount and new balance
        val amount  = data["amount"]  ?: "?"
        val balance = data["balance"] ?: "?"

        Log.d(TAG, "handleCoinsAdded (FCM): amount=$amount balance=$balance")

        val title = notification?.title ?: getString(R.string.notif_coins_added_title)
        // The server's own notification title and body, when sent, win over the formatted resource
        // text.
        val body  = notification?.body ?: getString(R.string.notif_coins_added_body, amount, balance)

        // Tap opens the app with the coins_added deep link
        val openCoins = Intent(this, MainActivity::class.java).apply {
            putExtra(EXTRA_DL_TYPE, "coins_added")
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // Same request code and flags as the public overload, so both update one PendingIntent.
        val pi = PendingIntent.getActivity(
            this, COINS_NOTIFICATION_ID, openCoins,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        showNotification(
            notificationId = COINS_NOTIFICATION_ID,
            title          = title,
            body           = body,
            intent         = pi,
            channelId      = CHANNEL_PAYMENTS
        )
    }
}
