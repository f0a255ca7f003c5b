/*
 * Hands push payloads to the real messaging service and checks what each leaves behind: the
 * session store, posted notifications found by id, the clipboard, the token registered on
 * StubBackend and the passcode screen's state. setUp starts a fresh StubBackend, points
 * BackendConfig at it and fixes ANDROID_ID to "push-device" before the service is built and
 * created. Some effects are polled with waitFor, while notifications are read right after the
 * push.
 */
package com.albelia.app.service

import android.app.Notification
import android.app.NotificationManager
import android.content.ClipboardManager
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.albelia.app.App
import com.albelia.app.MainActivity
import com.albelia.app.core.network.BackendConfig
import com.albelia.app.presentation.passcode.PasscodeViewModel
import com.albelia.stubs.StubBackend
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The push server's messages handed to the real messaging service, and what each leaves behind. */
@RunWith(RobolectricTestRunner::class)
class PushMessagingTest {
    private val app get() = ApplicationProvider.getApplicationContext<App>()
    private val notifications get() = app.getSystemService(NotificationManager::class.java)!!
    private lateinit var service: DreamBoxFirebaseMessagingService

    @Before
    fun setUp() {
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start())
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "push-device")
        service = Robolectric.buildService(DreamBoxFirebaseMessagingService::class.java).create().get()
    }

    @After
    fun tearDown() = StubBackend.stop()

    /**
     * Data pairs go in as plain keys. A notification block goes in as keys prefixed "gcm.n.",
     * which RemoteMessage reads as the notification's fields, plus "gcm.n.e" set to "1", written
     * only when a block is given.
     */
    private fun push(vararg data: Pair<String, String>, notification: Map<String, String> = emptyMap()) {
        val bundle = Bundle()
        data.forEach { (k, v) -> bundle.putString(k, v) }
        if (notification.isNotEmpty()) bundle.putString("gcm.n.e", "1")
        notification.forEach { (k, v) -> bundle.putString("gcm.n.$k", v) }
        service.onMessageReceived(RemoteMessage(bundle))
    }

    /**
     * Finds a notification by the id the service posts it under; null when none with that id is
     * active.
     */
    private fun posted(id: Int): Notification? = notifications.activeNotifications.firstOrNull { it.id == id }?.notification

    private fun waitFor(what: String, cond: () -> Boolean) = com.albelia.app.waitFor(what, stepMs = 0, condition = cond)

    @Test
    fun paymentApprovedSavesTheSessionAndItsCopyActionPutsThePasscodeOnTheClipboard() = runBlocking {
        push("type" to "payment_approved", "passcode" to "654321", "session_token" to "tok-1", "expires_at" to "2030-01-01")
        // The token is polled for rather than read at once. The passcode flow is read only after
        // the token has appeared.
        waitFor("the saved session") { runBlocking { service.sessionManager.getSessionToken() } == "tok-1" }
        assertEquals("654321", service.sessionManager.passcodeFlow.first())

        val shown = posted(9101)!!
        assertEquals(DreamBoxFirebaseMessagingService.CHANNEL_PAYMENTS, shown.channelId)
        assertEquals("Malipo yamekubaliwa. Your passcode: 654321", shown.extras.getCharSequence(Notification.EXTRA_TEXT))
        // Fires the first action's broadcast by hand, then idles the main looper so its receiver
        // has put the passcode on the clipboard before the check.
        app.sendBroadcast(shadowOf(shown.actions[0].actionIntent).savedIntent)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("654321", app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun evictionClearsTheSessionAndThePasscodeScreenShowsTheReason() = runBlocking {
        // A session is saved first so the eviction has a logged-in state to clear.
        service.sessionManager.savePasscodeSession("tok-1", "654321", "2030-01-01")
        push("type" to "passcode_evicted")
        waitFor("the logout reason") { runBlocking { service.sessionManager.getLogoutReason().first() } == "passcode_evicted" }
        assertEquals(false, service.sessionManager.isLoggedIn.first())
        assertEquals("Session ended", posted(9004)!!.extras.getCharSequence(Notification.EXTRA_TITLE))

        // A freshly set up MainActivity's PasscodeViewModel must turn the stored reason into its
        // logoutAlert, whose message is the raw reason string.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val passcode = ViewModelProvider(activity)[PasscodeViewModel::class.java]
        waitFor("the logout alert") { passcode.state.value.logoutAlert != null }
        assertEquals("passcode_evicted", passcode.state.value.logoutAlert!!.message)
    }

    @Test
    fun unknownTypesAndUntypedDataArePostedNowhereButAnUntypedNotificationBlockIs() {
        // An unknown type and data with no type post nothing.
        push("type" to "weather_report", "title" to "Mvua")
        push("title" to "data only")
        assertEquals(0, notifications.activeNotifications.size)

        // A notification block is posted under 9007 with the block's title, not the data's
        // "title".
        push("title" to "ignored", notification = mapOf("title" to "Habari", "body" to "Plain notice"))
        val shown = posted(9007)!!
        assertEquals("Habari", shown.extras.getCharSequence(Notification.EXTRA_TITLE))
        assertEquals(1, notifications.activeNotifications.size)
    }

    @Test
    fun contentLinksOpenTheirTargetAndTwoImagesMakeAPosterGrid() {
        // Images arrive as one JSON array string of poster URLs on StubBackend; with two of them
        // the notification is a grid with no title.
        val base = System.getProperty(BackendConfig.BASE_URL_PROPERTY)
        push("type" to "movie", "subject_id" to "42", "subject_type" to "2",
            "images" to """["${base}push/poster/1.png","${base}push/poster/2.png"]""")
        // Read with no wait, so these notifications must be posted before onMessageReceived
        // returns.
        val grid = posted(9401)!!
        assertNull(grid.extras.getCharSequence(Notification.EXTRA_TITLE))
        val open = shadowOf(grid.contentIntent).savedIntent
        assertEquals("movie", open.getStringExtra(DreamBoxFirebaseMessagingService.EXTRA_DL_TYPE))
        // subject_type is pushed as the text "2" and must reach the intent as an Int extra.
        assertEquals(2, open.getIntExtra(DreamBoxFirebaseMessagingService.EXTRA_DL_SUBJECT_TYPE, 0))

        push("type" to "music", "video_id" to "v9", "title" to "Wimbo mpya")
        assertEquals("Wimbo mpya", posted(9403)!!.extras.getCharSequence(Notification.EXTRA_TITLE))
        // A "short" push with no other fields posts nothing under 9402.
        push("type" to "short")
        assertNull(posted(9402))
    }

    @Test
    fun newTokenIsSavedAndRegisteredForThisDevice() {
        // The token must be both saved in the session store and registered on StubBackend under
        // this device's ANDROID_ID.
        service.onNewToken("fcm-token-1")
        waitFor("the registration") { StubBackend.fcmTokenOf("push-device") == "fcm-token-1" }
        assertEquals("fcm-token-1", runBlocking { service.sessionManager.getFcmToken() })
    }

    @Test
    fun challengeAnswerFromTheOtherDeviceSavesItsOutcomeAndClearsThePendingChallenge() = runBlocking {
        val cleared = CompletableDeferred<Unit>()
        // The watcher is launched before the push so it can see the clearing the push causes. Its
        // first emission completes cleared, and it is cancelled once that is seen.
        val watch = CoroutineScope(Dispatchers.IO).launch {
            service.sessionManager.pendingChallengeCleared.first(); cleared.complete(Unit)
        }
        push("type" to "challenge_rejected", "challenge_id" to "3", "message" to "Hapana")
        waitFor("the cleared challenge") { cleared.isCompleted }
        watch.cancel()
        // The rejection's message becomes the notification text, and that notification is the only
        // one active.
        assertEquals("Hapana", posted(9003)!!.extras.getCharSequence(Notification.EXTRA_TEXT))
        assertTrue(notifications.activeNotifications.size == 1)
    }
}
