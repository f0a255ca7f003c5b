/*
 * Drives the passcode view model, obtained through the activity's ViewModelProvider, against
 * StubBackend. Each test starts StubBackend, fixes the device's ANDROID_ID, builds a fresh
 * MainActivity and wipes the stored session. It then sets up server state with StubBackend calls
 * and sends PasscodeEvents. Results are read from vm.state, polled with waitFor while background
 * work finishes, and from SessionManager's isLoggedIn and logout-reason flows. The backend URL
 * property and ANDROID_ID must be set before the activity is built, and StubBackend is stopped
 * after every test.
 */
package com.albelia.app.presentation.passcode

import android.content.Context
import android.os.Looper
import android.provider.Settings
import java.time.Duration
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.albelia.app.MainActivity
import com.albelia.app.R
import com.albelia.app.core.datastore.SessionManager
import com.albelia.app.core.network.BackendConfig
import com.albelia.app.waitFor
import com.albelia.stubs.StubBackend
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import passcode.PasscodeEvent

/** PasscodeViewModel as Hilt builds it for the activity, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class PasscodeViewModelTest {
    private lateinit var activity: MainActivity
    private lateinit var sessionManager: SessionManager

    @Before
    fun setUp() = runBlocking {
        // The backend address is set first, so the activity and everything it creates during setup
        // are built after the property already points at StubBackend.
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start())
        val context = ApplicationProvider.getApplicationContext<Context>()
        // ANDROID_ID is the same DEVICE value the tests pass to StubBackend, so challenges opened
        // for DEVICE concern this very device.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, DEVICE)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        sessionManager = SessionManager(activity)
        // DataStore outlives a test in this process: start logged out with no stored reason
        sessionManager.clearSession()
        sessionManager.clearLogoutReason()
    }

    @After
    fun tearDown() = StubBackend.stop()

    /**
     * Repeated calls within one test return the same view model instance, because the activity
     * stays the same ViewModelStoreOwner.
     */
    private fun viewModel() = ViewModelProvider(activity)[PasscodeViewModel::class.java]

    @Test
    fun challengeFromAnotherDeviceLoadsAndNeedsAPasscodeToAnswer() {
        val id = StubBackend.openChallenge(DEVICE)
        val vm = viewModel()
        vm.loadPendingChallenge()
        // The challenge arrives asynchronously; matching on its id ties it to the one StubBackend
        // just opened.
        waitFor("the challenge") { vm.state.value.pendingChallenge?.challengeId == id }
        assertEquals("Test device", vm.state.value.pendingChallenge?.deviceName)

        // This device holds no passcode, so its answer is refused before it is sent
        vm.onEvent(PasscodeEvent.RespondToChallenge(id, "accept"))
        waitFor("the refusal") { !vm.state.value.isLoading }
        // Cancelling and reloading shows that the refused answer left the challenge open: the same
        // id comes back and nothing is validated.
        vm.onEvent(PasscodeEvent.CancelChallenge)
        vm.loadPendingChallenge()
        waitFor("the reload") { !vm.state.value.isLoading }
        assertEquals(id, vm.state.value.pendingChallenge?.challengeId)
        assertFalse(vm.state.value.isValidated)
    }

    @Test
    fun passcodeInUseElsewhereWaitsForThatDeviceThenShowsItsRejection() = runBlocking {
        StubBackend.holdPasscodeElsewhere("654321")
        val vm = viewModel()
        vm.onEvent(PasscodeEvent.VerifyPasscode("654321"))
        waitFor("the pending challenge") { vm.state.value.isPending }
        // Waiting until fewer than 60 seconds remain proves the countdown ticks, and during that
        // time the device is still logged out.
        vm.startCountdown(60)
        waitFor("the countdown") { vm.state.value.pendingRemainingSeconds < 60 }
        assertFalse(sessionManager.isLoggedIn.first())

        StubBackend.rejectChallenge(1)
        // The view model sees the rejection only through its polling, so the test waits until the
        // pending flag clears.
        waitFor("the poll to see the rejection") { !vm.state.value.isPending }
        assertEquals(activity.getString(R.string.error_challenge_rejected), vm.state.value.error)
        assertFalse(vm.state.value.isValidated)
    }

    @Test
    fun blankPasscodeAndRefusedRevokeLeaveTheDeviceLoggedOut() = runBlocking {
        val vm = viewModel()
        vm.onEvent(PasscodeEvent.VerifyPasscode("   "))
        // Asserted without waiting: a blank passcode is refused locally and synchronously, and no
        // loading starts.
        assertEquals(activity.getString(R.string.error_passcode_required), vm.state.value.error)
        assertFalse(vm.state.value.isLoading)

        vm.onEvent(PasscodeEvent.RevokePasscode("123456"))
        // Idling the main looper and then sleeping gives the revoke's background call time to
        // finish before the session is checked.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(500)
        assertFalse(sessionManager.isLoggedIn.first())
        assertFalse(vm.state.value.isValidated)
    }

    @Test
    fun logoutReasonIsShownOnceAndDismissed() = runBlocking {
        // The reason is stored before the view model exists, so it is what the view model finds
        // when it reads the stored reason.
        sessionManager.saveLogoutReason("passcode_revoked_by_owner")
        val vm = viewModel()
        waitFor("the alert") { vm.state.value.logoutAlert != null }
        assertEquals("passcode_revoked_by_owner", vm.state.value.logoutAlert?.message)

        // Dismissal clears both the alert in the state and the stored reason, so the alert is
        // shown only once.
        vm.onEvent(PasscodeEvent.DismissLogoutAlert)
        waitFor("the dismissal") { vm.state.value.logoutAlert == null }
        assertNull(sessionManager.getLogoutReason().first())
    }

    private companion object {
        const val DEVICE = "device-test-1"
    }
}
