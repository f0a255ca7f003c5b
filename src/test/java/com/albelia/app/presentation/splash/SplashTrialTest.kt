/*
 * Launches MainActivity through the Compose UI with a trial session already saved, then follows
 * the splash through the language step either to the trial offer or straight to Home. Before each
 * test, keepSession starts the stub backend, gives Robolectric a device id, and saves a session
 * marked isTrial with an empty passcode. tearDown stops the backend and clears that session again.
 * The tests act only on visible text and wait up to 30 seconds for each string.
 */
package com.albelia.app.presentation.splash

import android.content.Context
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.albelia.app.MainActivity
import com.albelia.app.core.datastore.SessionManager
import com.albelia.app.core.network.BackendConfig
import com.albelia.stubs.StubBackend
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The splash's session gate and trial offer, from the app's start with a session kept from an earlier run. */
@RunWith(RobolectricTestRunner::class)
class SplashTrialTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * A new SessionManager on each access, over the application context; keepSession saves through
     * it and tearDown clears through it.
     */
    private val sessionManager get() = SessionManager(ApplicationProvider.getApplicationContext<Context>())

    @Before
    fun keepSession() = runBlocking {
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start())
        // a device has an ANDROID_ID; Robolectric's has none until one is put
        val context = ApplicationProvider.getApplicationContext<Context>()
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "splash-test-device")
        // The kept session is a trial one with an empty passcode, and both tests start from it.
        sessionManager.savePasscodeSession("earlier-session", "", "2030-01-01 00:00:00", isTrial = true)
    }

    @After
    fun tearDown() {
        StubBackend.stop()
        // DataStore outlives a test in this process: leave no session to the next one. The edit
        // runs off the main thread, which must keep turning for the app's own pending edits.
        val cleared = CoroutineScope(Dispatchers.IO).async { sessionManager.clearSession() }
        // Polls until the clear has completed and fails if it takes longer than 30 seconds.
        rule.waitUntil(30_000) { cleared.isCompleted }
    }

    @Test
    fun offeredTrialIsRefusedWithTheServersMessageThenHome() {
        ActivityScenario.launch(MainActivity::class.java).use {
            chooseLanguage()
            waitFor("Free Trial Available")
            // The stub backend refuses trials, so starting one brings up the server's refusal
            // message, whose dialog is closed with its Funga button.
            rule.onNodeWithText("Start Watching").performClick()
            waitFor("Trial haipatikani. This test server does not grant trials.")
            rule.onNodeWithText("Funga").performClick()
            waitFor("Karibu! Welcome.")
        }
    }

    @Test
    fun unreachableServerStillLeadsHome() {
        // With the backend stopped before launch, every request fails; the splash must still reach
        // Home and never show the trial offer.
        StubBackend.stop()
        ActivityScenario.launch(MainActivity::class.java).use {
            chooseLanguage()
            waitFor("Karibu! Welcome.")
            rule.onNodeWithText("Free Trial Available").assertDoesNotExist()
        }
    }

    /**
     * Picks English and skips the next step, the two taps each launch needs before the splash goes
     * on.
     */
    private fun chooseLanguage() {
        rule.onNodeWithText("English").performClick()
        rule.onNodeWithText("Skip").performClick()
    }

    /**
     * Passes once any node carries exactly this text; collecting all nodes avoids the error a
     * single-node lookup raises on zero or several matches.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(30_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
}
