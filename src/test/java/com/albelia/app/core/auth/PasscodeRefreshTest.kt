/*
 * Checks that starting MainActivity with a stored passcode session the backend does not recognise
 * ends that session. The test publishes StubBackend's URL through the BackendConfig property,
 * saves the session, launches the activity, then polls the logged-in flow while pumping the main
 * looper until the session ends.
 */
package com.albelia.app.core.auth

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.albelia.app.App
import com.albelia.app.MainActivity
import com.albelia.app.core.datastore.SessionManager
import com.albelia.app.core.network.BackendConfig
import com.albelia.app.core.network.UnauthorizedInterceptor
import com.albelia.stubs.StubBackend
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The periodic passcode refresh MainActivity starts runs at once and ends a session the server dropped. */
@RunWith(RobolectricTestRunner::class)
class PasscodeRefreshTest {
    /**
     * The property must be set before the app's client is built, which happens once the activity
     * starts in the test body.
     */
    @Before
    fun startBackend() { System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start()) }

    @After
    fun stopBackend() = StubBackend.stop()

    @Test
    fun refreshAtStartEndsASessionTheServerNoLongerKnows() {
        val session = SessionManager(ApplicationProvider.getApplicationContext<App>())
        // The backend never issued this token, so only a server refusal can end a session that
        // otherwise counts as logged in.
        runBlocking { session.savePasscodeSession("stale-token", "123456", "2030-01-01 00:00:00") }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The refresh's network round trip happens in real time, so the wait is bounded by the
        // wall clock: 10 000 ms from now.
        val end = System.currentTimeMillis() + 10_000
        while (runBlocking { session.isLoggedIn.first() }) {
            check(System.currentTimeMillis() < end) { "timed out waiting for the refresh" }
            // Robolectric's paused main looper holds posted work until it is idled, so results of
            // the refresh land only here.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The session must have ended through the unauthorized path, which records this reason.
        assertEquals(UnauthorizedInterceptor.LOGOUT_REASON, runBlocking { session.getLogoutReason().first() })
    }
}
