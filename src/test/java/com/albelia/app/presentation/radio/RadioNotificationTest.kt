/*
 * Starts the recorder service, takes the content intent of the foreground notification it posts,
 * and launches MainActivity with that intent. After the language and Skip steps, the radio
 * screen's "Country: Kenya" text must appear within 20 seconds. Both services are bound when the
 * test instance is constructed and destroyed after the test.
 */
package com.albelia.app.presentation.radio

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.albelia.app.MainActivity
import com.albelia.app.core.network.BackendConfig
import com.albelia.stubs.StubBackend
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A radio notification's tap (the OPEN_RADIO intent) opens the radio screen from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class RadioNotificationTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Built as a field, so both services exist before the test body runs; the pair's second member
     * is the recorder.
     */
    private val services = RadioServiceBinding.install(ApplicationProvider.getApplicationContext())

    @After
    fun tearDown() {
        // The session is released (media3 keeps session ids process-wide).
        services.first.destroy()
        services.second.destroy()
        StubBackend.stop()
    }

    @Test
    fun recordersNotificationOpensTheRadioScreen() {
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start())
        // Starting the recorder makes it post the foreground notification that is read next.
        val recorder = services.second.startCommand(0, 1).get()
        // savedIntent unwraps the PendingIntent into the intent a tap would deliver.
        val open = shadowOf(shadowOf(recorder).lastForegroundNotification.contentIntent).savedIntent
        ActivityScenario.launch<MainActivity>(open).use {
            rule.onNodeWithText("English").performClick()
            rule.onNodeWithText("Skip").performClick()
            rule.waitUntil(20_000) { rule.onAllNodes(hasText("Country: Kenya")).fetchSemanticsNodes().isNotEmpty() }
        }
    }
}
