/*
 * Hands push data straight to the messaging service's onMessageReceived and drives MainActivity's
 * Compose screens. It checks what the user then sees: a challenge notification's tap opening the
 * challenge, and an in-app message shown once until dismissed. setUp points BackendConfig at a
 * fresh StubBackend and fixes ANDROID_ID to "push-device", the device the challenge is opened for.
 */
package com.albelia.app.service

import android.os.Bundle
import android.provider.Settings
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.albelia.app.App
import com.albelia.app.MainActivity
import com.albelia.app.core.network.BackendConfig
import com.albelia.app.data.local.InAppMessageStore
import com.albelia.stubs.StubBackend
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Pushes that reach the running app: a challenge notification's tap, and in-app messages. */
@RunWith(RobolectricTestRunner::class)
class PushIntoAppTest {
    /**
     * An empty rule launches no activity. Each test starts MainActivity itself, and the rule only
     * finds, waits on and clicks nodes.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<App>()
    private lateinit var service: DreamBoxFirebaseMessagingService

    @Before
    fun setUp() {
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start())
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "push-device")
        // Built through Robolectric so the service's onCreate has run before any push is handed to
        // it.
        service = Robolectric.buildService(DreamBoxFirebaseMessagingService::class.java).create().get()
    }

    @After
    fun tearDown() = StubBackend.stop()

    /**
     * Builds a RemoteMessage whose Bundle holds only the given data pairs, with no notification
     * block.
     */
    private fun push(vararg data: Pair<String, String>) =
        service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } }))

    private fun waitForText(text: String) =
        rule.waitUntil(30_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Both UI tests must pass the first-run screens, choosing English and then skipping, before
     * pushed content can show.
     */
    private fun passFirstRun() {
        rule.onNodeWithText("English").performClick()
        rule.onNodeWithText("Skip").performClick()
    }

    @Test
    fun challengeNotificationOpensTheAppOnTheChallenge() {
        val challengeId = StubBackend.openChallenge("push-device")
        // challenge_id is pushed as text. The tap's intent must carry it as an Int extra equal to
        // the id StubBackend issued.
        push("type" to "passcode_challenge", "challenge_id" to "$challengeId")
        val shown = app.getSystemService(android.app.NotificationManager::class.java)!!.activeNotifications
            .first { it.id == DreamBoxFirebaseMessagingService.CHALLENGE_NOTIFICATION_ID }.notification
        val open = shadowOf(shown.contentIntent).savedIntent
        assertEquals(challengeId, open.getIntExtra("challenge_id", 0))

        // Closed at the end, so none of its screens' work runs on into the next test of this class.
        ActivityScenario.launch<MainActivity>(open).use {
            passFirstRun()
            waitForText("Another device (Test device) asks to use your passcode")
            rule.onNodeWithText("Accept").assertExists()
        }
    }

    @Test
    fun inAppMessageShowsUntilDismissedThenNeverAgain() {
        ActivityScenario.launch(MainActivity::class.java)
        passFirstRun()
        push("type" to "inapp_message", "message_id" to "m-1", "title" to "Habari", "body" to "Karibu sana")
        waitForText("Karibu sana")
        rule.onNodeWithText("Sawa / OK").performClick()
        // Dismissing must record m-1 as shown in InAppMessageStore before the same message is
        // pushed again below.
        rule.waitUntil(30_000) { runBlocking { InAppMessageStore(app).hasShown("m-1") } }

        push("type" to "inapp_message", "message_id" to "m-1", "title" to "Habari", "body" to "Karibu sana")
        push("type" to "inapp_message", "message_id" to "m-2", "title" to "Ujumbe", "body" to "Second message")
        // Waiting for m-2's body shows pushes are still being displayed. Only then is m-1's body
        // checked as absent.
        waitForText("Second message")
        assertTrue(rule.onAllNodes(hasText("Karibu sana")).fetchSemanticsNodes().isEmpty())
    }
}
