/*
 * Walks MainActivity's Compose UI the way a person would: from the language screen through Home
 * and the passcode screen to the payment screens. StubBackend supplies the data, and PaymentsStub
 * is used to check what the backend received. A rule ordered before the compose rule starts
 * StubBackend and sets ANDROID_ID before the activity launches. Helpers wait up to 30 seconds for
 * text to appear before acting on it. One test opens the WhatsApp support link; the other feeds a
 * payment_rejected push straight into the messaging service and waits for its dialog.
 */
package com.albelia.app.presentation.payments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.albelia.app.MainActivity
import com.albelia.app.core.network.BackendConfig
import com.albelia.app.service.DreamBoxFirebaseMessagingService
import com.albelia.stubs.PaymentsStub
import com.albelia.stubs.StubBackend
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** From Home through the passcode screen to the payment screens, as a person would; nothing gets paid. */
@RunWith(RobolectricTestRunner::class)
class PaymentScreenTest {
    /** A fresh stand-in for each test, up before the activity starts. */
    @get:Rule(order = 0)
    val backend = object : ExternalResource() {
        // Order 0 makes this rule wrap the compose rule, so before() runs ahead of the activity
        // launch and after() runs once the activity has closed.
        override fun before() {
            System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start())
            val context = ApplicationProvider.getApplicationContext<Context>()
            Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "screen-device")
        }
        override fun after() = StubBackend.stop()
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Matches substrings, so a label only has to appear somewhere inside a node's text; the wait
     * gives up after 30 seconds.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(30_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) {
        waitForText(text)
        val node = rule.onNodeWithText(text, substring = true)
        // A failed scroll is swallowed and the click is still attempted.
        runCatching { node.performScrollTo() } // dialogs don't scroll
        node.performClick()
    }

    /**
     * The language choice and Skip come first; the plan list counts as ready once "Channels 30
     * days" shows.
     */
    private fun openPayments() {
        rule.onNodeWithText("English").performClick()
        rule.onNodeWithText("Skip").performClick()
        click("Passcode")
        click("Buy a package")
        waitForText("Channels 30 days")
    }

    @Test
    fun mobileMoneyPaymentShowsItIsPendingAndSupportOpensWhatsApp() {
        openPayments()
        click("Channels 30 days")
        click("M-Pesa")
        rule.onNode(hasText("Phone number") and hasSetTextAction()).performTextInput("255712345678")
        click("Pay 8000")
        // The payment stays pending because nothing marks it paid, and PaymentsStub confirms
        // exactly one payment with that status.
        waitForText("not paid yet")
        assertEquals("pending", PaymentsStub.payments().single().status)
        click("Close")

        click("WhatsApp support: +255 700 000 000")
        // The support link is checked through the next activity start Robolectric recorded: a VIEW
        // intent whose host is wa.me.
        val opened = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("wa.me", opened.data?.host)
    }

    @Test
    fun offlinePaymentIsSentForReviewAndAPushedRejectionShowsItsDialog() {
        openPayments()
        click("Packages")
        click("Full package 30 days")
        click("Bank transfer")
        click("Pay offline")
        waitForText("Transaction reference")
        rule.onNode(hasText("Transaction reference") and hasSetTextAction()).performTextInput("TXN777")
        // Waiting for "6/500" confirms that all six characters of TXN777 reached the field before
        // the form is submitted.
        waitForText("6/500")
        click("Submit payment")
        waitForText("pending review")
        assertEquals("TXN777", PaymentsStub.payments().single().reference)

        // The push is delivered by calling onMessageReceived on a created service, with the type
        // and the reason carried in the message's data bundle.
        val service = Robolectric.buildService(DreamBoxFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("type", "payment_rejected"); putString("reason", "Reference not found")
        }))
        waitForText("Payment rejected")
        waitForText("Reference not found")
        click("OK")
    }

}
