/*
 * Drives the movie routes through MainActivity's composed UI, which the compose rule launches, the
 * way a user reaches them from Home. The stub server starts once per class in startBackend;
 * @BeforeClass runs before the rule launches the activity, so the base-URL property is already
 * set. Each test goes through the language and skip screens in open, then clicks labelled nodes in
 * order, waiting for each to appear before clicking it.
 */
package com.albelia.app.presentation.movie

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.albelia.app.MainActivity
import com.albelia.app.core.network.BackendConfig
import com.albelia.stubs.StubBackend
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The movie routes as a user reaches them from Home, against the stand-in upstream movie API. */
@RunWith(RobolectricTestRunner::class)
class MovieRoutesTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Polls up to 30 s for any node with exactly this text.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(30_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun open(vararg buttons: String) {
        rule.onNodeWithText("English").performClick()
        rule.onNodeWithText("Skip").performClick()
        // The first matching node gets its OnClick semantics action directly, which still works
        // when several nodes share the text.
        buttons.forEach { waitForText(it); rule.onAllNodes(hasText(it))[0].performSemanticsAction(SemanticsActions.OnClick) }
    }

    /** Runs the main looper a while, so the answers still on their way land. */
    private fun settle() = repeat(20) { Thread.sleep(50); rule.waitForIdle() }

    @Test
    fun theShortDramaFeedShowsItsTabOnAColdStart() {
        open("Zaidi", "Short dramas")
        // The row text joins title, genre and rating, so it appears only once the short-drama list
        // has arrived.
        waitForText("Hidden Bride · Romance · ★ 7.5")
        // the default tab's content, answered after the jump, does not replace the feed
        settle()
        rule.onNodeWithText("Top picks").assertDoesNotExist()
        rule.onNodeWithText("Hidden Bride · Romance · ★ 7.5").assertExists()
    }

    @Test
    fun aShortDramaPickedOnTheMovieHomeOpensTheShortDramaPlayer() {
        open("Movies", "Short Dramas", "Hidden Bride · Romance · ★ 7.5")
        // the short-drama player, where locked episodes stay refused, not the series detail
        waitForText("Auto-unlock with coins")
    }

    @Test
    fun theGenreTopListShowsItsTitleDecoded() {
        open("Movies", "Top Drama")
        waitForText("Lagos Heat · Drama · ★ 6.4")
        rule.onNodeWithText("Top Drama").assertExists()
        // The plus-encoded form must be absent, so only the decoded title is shown.
        rule.onNodeWithText("Top+Drama").assertDoesNotExist()
    }

    companion object {
        @BeforeClass @JvmStatic
        fun startBackend() { System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start()) }

        @AfterClass @JvmStatic
        fun stopBackend() = StubBackend.stop()
    }
}
