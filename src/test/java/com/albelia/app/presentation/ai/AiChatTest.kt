/*
 * Drives the AI chat screens through the Compose test rule, starting from the app's first screens.
 * Each test launches MainActivity against the server from StubBackend.start(), then reaches the
 * chat by tapping. It checks only what the screen shows, polling with waitFor and waitGone.
 * Replies, conversation counts and credit figures all come from that server, so each assertion's
 * text encodes the reply the server computes for the message sent.
 */
package com.albelia.app.presentation.ai

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.albelia.app.MainActivity
import com.albelia.app.core.network.BackendConfig
import com.albelia.stubs.StubBackend
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The AI area from the app's start: chat, favourites, usage and credits, my stuff, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AiChatTest {
    /**
     * An empty rule, because the activity is launched by hand in start() only after the base URL
     * property is set.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun start() {
        // The base URL has to be in place before the activity starts, or the app would not reach
        // the server StubBackend started.
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start())
        val context = ApplicationProvider.getApplicationContext<Context>()
        // A fixed ANDROID_ID gives the app the same device identity on every run.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "ai-test-device")
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Taps past the language choice and the skip prompt to reach the main screen, then waits
        // for the chat's input hint.
        rule.onNodeWithText("English").performClick()
        rule.onNodeWithText("Skip").performClick()
        waitFor("AI Chat")
        rule.onNodeWithText("AI Chat").performClick()
        waitFor("Ask anything")
    }

    @After
    fun stop() {
        scenario.close()
        StubBackend.stop()
    }

    /**
     * Polls for up to 20 seconds until some node contains the text as a substring. Replies arrive
     * asynchronously, so a plain assert right after a send would fail.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(20_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * The opposite wait: it passes once no node contains the text, which lets a search-filtered
     * list settle before the next step.
     */
    private fun waitGone(text: String) =
        rule.waitUntil(20_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty() }

    private fun send(message: String) {
        // Finds the editable field by its "Message" label, so a message bubble with the same word
        // is not picked.
        rule.onNode(hasText("Message") and hasSetTextAction()).performTextInput(message)
        rule.onNodeWithText("Send").performClick()
    }

    @Test
    fun replyIsComputedFromTheMessageAndTheChatGoesOn() {
        send("What is 12 * 7")
        waitFor("12 * 7 = 84.")
        send("tell me about Zanzibar beaches")
        // The reply counts the words sent: "tell me about Zanzibar beaches" has 5.
        waitFor("You wrote 5 words")
        // both exchanges went into the one conversation (the list reloads after each reply)
        rule.onNodeWithText("Conversations", substring = true).performClick()
        // The number in brackets is the conversation's message count: two exchanges give 4
        // messages, and one conversation is listed in total.
        waitFor("What is 12 * 7 (4)")
        rule.onNodeWithText("Conversations (1)").assertExists()
    }

    @Test
    fun pictureFromTheDeviceGoesWithTheMessage() {
        val file = File.createTempFile("pick", ".png").apply { deleteOnExit() }
        // A real 20×10 PNG on disk. The reply awaited below states exactly these dimensions.
        ImageIO.write(BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", file)
        rule.onNodeWithText("Attach picture").performClick()
        scenario.onActivity { activity ->
            val picker = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        waitFor("Picture attached")
        send("what is in this photo")
        waitFor("Your picture is 20×10 pixels")
    }

    @Test
    fun conversationsAreSearchedOpenedAndDeleted() {
        send("mango season")
        waitFor("key words: season, mango")
        // "New chat" starts a second conversation, so the list should count 2.
        rule.onNodeWithText("New chat").performClick()
        send("football results")
        waitFor("key words: football, results")
        waitFor("Conversations (2)")
        rule.onNodeWithText("Conversations (2)").performClick()
        rule.onNode(hasText("Search conversations") and hasSetTextAction()).performTextReplacement("mango")
        // Searching "mango" should drop the football conversation, leaving one entry with 2
        // messages.
        waitGone("football results (2)")
        rule.onNodeWithText("mango season (2)").performScrollTo().performClick()
        waitFor("key words: season, mango")

        // the list holds what the search found
        rule.onNodeWithText("Conversations (1)").performClick()
        // Emptying the search field brings both conversations back before the delete.
        rule.onNode(hasText("mango") and hasSetTextAction()).performTextReplacement("")
        waitFor("football results (2)")
        // The first Delete button is taken. The assertions below show it belongs to the football
        // conversation, which is expected to be listed first.
        rule.onAllNodesWithText("Delete")[0].performScrollTo().performClick()
        waitFor("Conversations (1)")
        rule.onNodeWithText("mango season (2)").assertExists()
        rule.onAllNodesWithText("football results", substring = true).assertCountEquals(0)
    }

    @Test
    fun starredChatIsListedInFavouritesUntilUnstarred() {
        send("recipes for pilau")
        waitFor("Star this chat")
        rule.onNodeWithText("Star this chat").performClick()
        waitFor("Unstar this chat")
        rule.onNodeWithText("Favourites").performClick()
        waitFor("recipes for pilau (2)")
        rule.onNodeWithText("Unstar").performClick()
        waitFor("No favourites yet")
    }

    @Test
    fun usageShowsTheSpendAndASendPastTheAllowanceIsRefused() {
        // allowance 10; a drawn picture costs 1 + 3
        send("draw a red flower")
        // Each drawn picture costs 4 credits. After two pictures, 10 − 8 leaves 2.
        waitFor("I drew a red square")
        send("draw a blue sky")
        waitFor("I drew a blue square")
        send("draw a green tree")
        // The third picture needs 4 but only 2 remain, so the send is refused with a message
        // naming both figures.
        waitFor("Salio la AI halitoshi: unahitaji 4, una 2.")
        rule.onNodeWithText("Credits: 2 (low)").assertExists()

        rule.onNodeWithText("Usage").performClick()
        waitFor("Recommended: AI Plus")
        // A balance of 2 is flagged low because it is under 3.
        rule.onNodeWithText("Credits: 2 (low, under 3)").assertExists()
        // Of the 8 spent, 2 × 3 = 6 went on the image part of the two calls and 2 × 1 on the
        // messages themselves.
        rule.onNodeWithText("image: 2 calls, 6 credits").assertExists()
        rule.onNodeWithText("Earned 10 · Spent 8").assertExists()
    }

    @Test
    fun myStuffListsTheDrawnPictureAndOpensItsMessage() {
        send("draw a yellow sun")
        waitFor("I drew a yellow square")
        rule.onNodeWithText("My stuff").performClick()
        // My stuff lists the picture by its prompt and colour. Opening it should land back on the
        // message that made it, in a chat that can be starred.
        waitFor("draw a yellow sun (yellow)")
        rule.onNodeWithText("From: draw a yellow sun").assertExists()
        rule.onNodeWithText("draw a yellow sun (yellow)").performClick()
        waitFor("I drew a yellow square")
        rule.onNodeWithText("Star this chat").assertExists()
    }
}
