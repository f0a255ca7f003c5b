/*
 * Tests the bottom navigation items the backend sends through NavConfigViewModel, and the app
 * library they lead to. An empty compose rule is used and the test launches the activity itself,
 * so startBackend can set the base URL and a fixed ANDROID_ID first. The second test builds
 * activities with Robolectric and reads the view model directly. Routes fetched while the stub
 * server runs must come back unchanged from cache once it is stopped, and stay after the failed
 * fetch.
 */
package com.albelia.app.presentation.navigation

import android.content.Context
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.albelia.app.MainActivity
import com.albelia.app.core.network.BackendConfig
import com.albelia.stubs.StubBackend
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The server-driven bottom navigation and the app library. */
@RunWith(RobolectricTestRunner::class)
class BottomNavTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun stop() = StubBackend.stop()

    private fun startBackend() {
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start())
        val context = ApplicationProvider.getApplicationContext<Context>()
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "nav-test-device")
    }

    /**
     * Matches on substring, so any node whose text contains the label counts; waits up to 20 s.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(20_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun backendItemsAndTheLibraryOpenTheirRoutes() {
        startBackend()
        // use closes the scenario when the block ends, so the activity is gone before stop shuts
        // the stub server.
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("English").performClick()
            rule.onNodeWithText("Skip").performClick()
            waitFor("AI Chat")
            rule.onNodeWithText("Zaidi").performClick()
            waitFor("Maktaba / App library")
            rule.onNodeWithText("AI usage").assertExists()
            // performScrollTo brings the entry into view before the click, since the library list
            // can run past the screen.
            rule.onNodeWithText("My stuff").performScrollTo().performClick() // the library lists more sections now
            waitFor("Hakuna picha bado")
            rule.onNodeWithText("Nyumbani").performClick()
            waitFor("Karibu! Welcome.")
        }
    }

    @Test
    fun cachedItemsShowFirstAndStayWhenTheBackendFails() {
        startBackend()
        val first = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val online = ViewModelProvider(first)[NavConfigViewModel::class.java]
        waitUntil { online.items.value.isNotEmpty() }
        val fromServer = online.items.value.map { it.route }

        // Stopping the stub server before the second activity makes its fetch fail, so whatever it
        // shows comes from what the first run stored.
        StubBackend.stop()
        val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val offline = ViewModelProvider(second)[NavConfigViewModel::class.java]
        // Compared before the looper runs, so the cached routes are there from the start.
        assertEquals(fromServer, offline.items.value.map { it.route })
        // the failed fetch leaves the cached items in place
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
        assertEquals(fromServer, offline.items.value.map { it.route })
    }

    /**
     * Delegates to the shared waitFor with a fixed label.
     */
    private fun waitUntil(cond: () -> Boolean) = com.albelia.app.waitFor("the condition", condition = cond)
}
