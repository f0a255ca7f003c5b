/*
 * Exercises the Hilt-built CoinStoreViewModel against the server from StubBackend. Coin plans and
 * purchases need a session, so most tests first run a plan payment through PaymentViewModel. The
 * server then marks that payment paid, and the returned token is saved with SessionManager. Tests
 * then select a plan, method and phone, purchase, and follow the view model's polling through
 * pending, paid and timed-out states by waiting on uiState.
 */
package com.albelia.app.presentation.coin

import android.app.NotificationManager
import android.content.Context
import android.provider.Settings
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.albelia.app.MainActivity
import com.albelia.app.R
import com.albelia.app.core.datastore.SessionManager
import com.albelia.app.core.network.BackendConfig
import com.albelia.app.presentation.payments.PaymentViewModel
import com.albelia.app.waitFor
import com.albelia.stubs.PaymentsStub
import com.albelia.stubs.StubBackend
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import payments.PaymentViewEvent

/**
 * CoinStoreViewModel as Hilt builds it, against the stand-in. Coin calls are signed with a session,
 * which this device has once a plan payment of it is paid (a test's own call) and the session reaches it.
 */
@RunWith(RobolectricTestRunner::class)
class CoinStoreViewModelTest {
    /**
     * The activity built in setUp. View models are taken from it, so all of a test's calls share
     * one instance per view model class.
     */
    private lateinit var activity: MainActivity

    @Before
    fun setUp() = runBlocking {
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start())
        val context = ApplicationProvider.getApplicationContext<Context>()
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, DEVICE)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Clearing any stored session makes each test begin unactivated. The no-session test
        // depends on this.
        SessionManager(activity).clearSession()
    }

    @After
    fun tearDown() = StubBackend.stop()

    /** Pays a channels plan through the payment screen's view model; the test marks it paid and hands the session over. */
    private fun activatedViaPaidPlan() = runBlocking {
        val payments = ViewModelProvider(activity)[PaymentViewModel::class.java]
        payments.onEvent(PaymentViewEvent.InitiatePayment(1, 8000, "255712345678", 11L))
        // InitiatePayment is asynchronous, so the request id shows up in state only later.
        // markPaid needs that id.
        waitFor("the plan payment") { payments.state.value.pendingOfflinePaymentRequestId != null }
        val token = PaymentsStub.markPaid(payments.state.value.pendingOfflinePaymentRequestId!!)
        // The token from markPaid becomes this device's session, with an expiry timestamp far
        // beyond any test run.
        SessionManager(activity).savePasscodeSession(token, "123456", "2099-01-01T00:00:00Z")
    }

    private fun store(): CoinStoreViewModel = ViewModelProvider(activity)[CoinStoreViewModel::class.java]

    private fun readyToBuy(vm: CoinStoreViewModel) {
        // Plans and payment methods load asynchronously. The first of each is chosen once both
        // lists are non-empty.
        waitFor("plans and methods") { vm.uiState.value.plans.isNotEmpty() && vm.uiState.value.methods.isNotEmpty() }
        vm.selectPlan(vm.uiState.value.plans.first())
        vm.selectMethod(vm.uiState.value.methods.first())
        // The phone is given with spaces and hyphens. The view model keeps only the plus and
        // digits, giving "+255712345678".
        vm.setPhone("+255 712-345-678")
    }

    @Test
    fun purchaseStaysPendingThenPaidAddsCoinsAndNotifies() {
        activatedViaPaidPlan()
        val vm = store()
        readyToBuy(vm)
        assertEquals(0, vm.uiState.value.balance)
        assertEquals("+255712345678", vm.uiState.value.phone)
        vm.purchase()
        // purchase() sets the waiting message at once, before any request id exists.
        assertEquals(activity.getString(R.string.payment_waiting), vm.uiState.value.error)
        waitFor("the purchase request") { vm.uiState.value.pendingRequestId != null }
        // While the server keeps the request pending, repeated polls switch the message to the
        // more detailed waiting text within 4 seconds, and the purchase stays open.
        waitFor("three pending polls", 4_000) { vm.uiState.value.error == activity.getString(R.string.payment_waiting_detail) }
        assertTrue(vm.uiState.value.isPurchasing)
        assertFalse(vm.uiState.value.success)

        PaymentsStub.markCoinPaid(vm.uiState.value.pendingRequestId!!)
        // Once the server marks the coin request paid, the next poll ends it. Balance becomes 100,
        // the error clears, and a notification carries the success title.
        waitFor("the poll to see it paid", 1_000) { vm.uiState.value.success }
        assertEquals(100, vm.uiState.value.balance)
        assertNull(vm.uiState.value.error)
        val notices = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications
        assertTrue(notices.any { it.extras.getString("android.title") == activity.getString(R.string.payment_success_title) })
    }

    @Test
    fun phoneKeepsDigitsAndPlusUpToFifteenAndShortNumbersAreNotSent() {
        activatedViaPaidPlan()
        val vm = store()
        readyToBuy(vm)
        vm.setPhone("tel: +255 7123 456 789 012")
        // Only the plus and digits are kept, capped at 15 characters. "tel: +255 7123 456 789 012"
        // has 16 digits, so "+" plus the first 14 remain.
        assertEquals("+25571234567890", vm.uiState.value.phone)
        vm.setPhone("0712-34")
        // "0712-34" leaves only 6 digits. purchase() then returns without starting and without
        // setting an error.
        vm.purchase()
        assertFalse(vm.uiState.value.isPurchasing)
        assertNull(vm.uiState.value.error)
    }

    @Test
    fun pollGivesUpAfterThirtyChecks() {
        activatedViaPaidPlan()
        val vm = store()
        readyToBuy(vm)
        vm.purchase()
        waitFor("the purchase request") { vm.uiState.value.pendingRequestId != null }
        // With the request never paid, polling stops within 4 seconds. It reports the timeout text
        // and drops the pending id.
        waitFor("the timeout", 4_000) { !vm.uiState.value.isPurchasing }
        assertEquals(activity.getString(R.string.payment_timeout), vm.uiState.value.error)
        assertNull(vm.uiState.value.pendingRequestId)
    }

    @Test
    fun withoutASessionTheSignedCoinCallsAreRefused() {
        // No session is saved here. The methods still load, but the plan call is refused, leaving
        // plans empty and an error set.
        val vm = store()
        waitFor("the methods") { vm.uiState.value.methods.isNotEmpty() }
        waitFor("the refused plans") { !vm.uiState.value.isLoading }
        assertTrue(vm.uiState.value.plans.isEmpty())
        assertNotNull(vm.uiState.value.error)
    }

    companion object {
        /**
         * Used as ANDROID_ID so this device is known by a fixed identity.
         */
        const val DEVICE = "coin-device"
    }
}
