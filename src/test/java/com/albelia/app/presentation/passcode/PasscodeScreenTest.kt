/*
 * Walks from Home to the passcode screen through the composed UI and checks two refusals from the
 * stub server. A submitted passcode is rejected with the server's message, and opening details
 * with no stored session shows the session error with a Refresh action. The backend starts once
 * per class, before the rule launches the activity. openPasscodeScreen is the path every test
 * takes first.
 */
package com.albelia.app.presentation.passcode

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.albelia.app.MainActivity
import com.albelia.app.core.network.BackendConfig
import com.albelia.stubs.StubBackend
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** From Home to the passcode screen: the stand-in refuses the passcode, and details need a session. */
@RunWith(RobolectricTestRunner::class)
class PasscodeScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun openPasscodeScreen() {
        rule.onNodeWithText("English").performClick()
        rule.onNodeWithText("Skip").performClick()
        waitForText("Passcode")
        rule.onNodeWithText("Passcode").performScrollTo().performClick() // below Home's feed
        waitForText("Verify")
    }

    private fun waitForText(text: String) =
        rule.waitUntil(30_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun refusedPasscodeShowsTheServersMessage() {
        openPasscodeScreen()
        // Passcode also labels other nodes, so requiring a set-text action selects the input
        // field.
        rule.onNode(hasText("Passcode") and androidx.compose.ui.test.hasSetTextAction()).performTextInput("123456")
        rule.onNodeWithText("Verify").performClick()
        waitForText("Passcode haikubaliki. This test server does not activate passcodes.")
    }

    @Test
    fun detailsWithoutSessionShowTheRefusal() {
        openPasscodeScreen()
        rule.onNodeWithText("Passcode details").performClick()
        // No session is saved anywhere in this class, so the details request is refused.
        waitForText("Session expired or not found")
        rule.onNodeWithText("Refresh").assertExists()
    }

    companion object {
        @BeforeClass @JvmStatic
        fun startBackend() { System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start()) }

        @AfterClass @JvmStatic
        fun stopBackend() = StubBackend.stop()
    }
}
