/*
 * Drives the first-run screens by their visible text: it picks English, skips the next step, then
 * waits for the home greeting.
 */
package com.albelia.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.albelia.app.core.network.BackendConfig
import com.albelia.stubs.StubBackend
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app starts through its real Application: a first run asks for a language, then shows Home. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun firstRunAsksForLanguageThenShowsHome() {
        rule.onNodeWithText("Choose language / Chagua lugha").assertExists()
        rule.onNodeWithText("English").performClick()
        rule.onNodeWithText("Skip").performClick()
        // Waits up to 30 seconds for any node showing the greeting, rather than asserting at once.
        rule.waitUntil(30_000) { rule.onAllNodes(androidx.compose.ui.test.hasText("Karibu! Welcome.")).fetchSemanticsNodes().isNotEmpty() }
    }

    companion object {
        /**
         * BeforeClass runs before the rule launches the activity, so the backend URL property is
         * already set when the app starts.
         */
        @BeforeClass @JvmStatic
        fun startBackend() { System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start()) }

        @AfterClass @JvmStatic
        fun stopBackend() = StubBackend.stop()
    }
}
