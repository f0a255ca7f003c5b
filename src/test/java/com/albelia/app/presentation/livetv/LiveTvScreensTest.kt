/*
 * Walks through the live TV screens by tapping, as a user would from Home. It covers live events
 * with their search and detail, the player's controls and channel browser, and opening a category
 * from the home feed. MainActivity is launched by the rule for each test, so the server is started
 * and its URL set once in the class-level setup, before any launch. Every step waits up to 30
 * seconds for exact text before tapping or asserting.
 */
package com.albelia.app.presentation.livetv

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performClick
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

/** The live TV screens as a user reaches them from Home, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class LiveTvScreensTest {
    /**
     * This rule launches MainActivity before each test. The BeforeClass setup below must already
     * have set the base URL.
     */
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Passes the language and skip prompts, then scrolls to the named Home button and taps it.
     */
    private fun open(button: String) {
        rule.onNodeWithText("English").performClick()
        rule.onNodeWithText("Skip").performClick()
        waitForText(button)
        rule.onNodeWithText(button).performScrollTo().performClick()
    }

    /**
     * Matches the whole text, not a substring, so a title inside a longer label does not count.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(30_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun liveEventsFromHomeFilteredThenDetail() {
        open("Live Events")
        waitForText("Simba vs Yanga")
        rule.onNode(hasText("Search events") and hasSetTextAction()).performTextInput("arsenal")
        waitForText("Arsenal vs Chelsea")
        // Filtering by "arsenal" removes the other match from the list.
        rule.onNodeWithText("Simba vs Yanga").assertDoesNotExist()
        rule.onNodeWithText("Arsenal vs Chelsea").performClick()
        waitForText("Arsenal vs Chelsea")
        waitForText("▶ ClearKey")
        // the event's source opens the live player on it
        rule.onNodeWithText("▶ ClearKey").performClick()
        // The player shows its picture-in-picture control once a source is playing.
        waitForText("Picture in picture")
    }

    @Test
    fun playerControlsHideSelectorsCloseAndTheChannelBrowserPlaysAnotherChannel() {
        rule.onNodeWithText("English").performClick()
        rule.onNodeWithText("Skip").performClick()
        waitForText("Sports")
        // Invokes the node's click action directly, which does not depend on the node being on
        // screen as a touch would.
        rule.onNodeWithText("Sports").performSemanticsAction(SemanticsActions.OnClick)
        waitForText("Sports Arena")
        rule.onNodeWithText("Azam Sports 1", substring = true).performClick()
        waitForText("▶ Main HD")
        rule.onNodeWithText("▶ Main HD").performClick()
        waitForText("Hide controls")
        rule.onNodeWithText("Hide controls").performClick()
        // Hiding the controls also hides the channel browser button.
        rule.onNodeWithText("Channels").assertDoesNotExist()
        rule.onNodeWithText("Show controls").performClick()
        // a selector opens from its button and closes once a choice is made
        rule.onNodeWithText("Subtitles").performScrollTo().performClick()
        rule.onNodeWithText("Off").performScrollTo().performClick()
        // Choosing "Off" closes the subtitle selector, so its options are gone.
        rule.onNodeWithText("Off").assertDoesNotExist()
        rule.onNodeWithText("Channels").performScrollTo().performClick()
        // the browser lists each category's channels; picking one plays it and closes the browser
        waitForText("World News 24")
        rule.onNodeWithText("World News 24").performScrollTo().performClick()
        // Picking a channel closes the browser, so other channels listed there disappear. The
        // player then shows the chosen channel.
        rule.onNodeWithText("Katuni TV").assertDoesNotExist()
        waitForText("World News 24")
    }

    @Test
    fun homeFeedCategoryOpensItsChannels() {
        rule.onNodeWithText("English").performClick()
        rule.onNodeWithText("Skip").performClick()
        // The slider title confirms the home feed has loaded before its category is tapped.
        waitForText("Derby Live Tonight")
        waitForText("News")
        rule.onNodeWithText("News").performSemanticsAction(SemanticsActions.OnClick)
        waitForText("World News 24")
    }

    companion object {
        @BeforeClass @JvmStatic
        fun startBackend() { System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start()) }

        @AfterClass @JvmStatic
        fun stopBackend() = StubBackend.stop()
    }
}
