/*
 * Drives the payment view model, obtained through the activity's ViewModelProvider, against
 * StubBackend. PaymentsStub's records show what the backend received. Each test waits for methods
 * and plans to load, then sends PaymentViewEvents and polls vm.state with waitFor. The view model
 * follows mobile-money payments by polling on the main looper's clock, so tests advance that clock
 * and mark a payment paid with PaymentsStub.markPaid. A reflective read of SessionManager's
 * preferences confirms that a completed payment is recorded.
 */
package com.albelia.app.presentation.payments

import android.content.Context
import android.os.Looper
import android.provider.Settings
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import app.catalog.PaymentContext
import com.albelia.app.MainActivity
import com.albelia.app.R
import com.albelia.app.core.datastore.SessionManager
import com.albelia.app.core.network.BackendConfig
import com.albelia.app.waitFor
import com.albelia.stubs.PaymentsStub
import com.albelia.stubs.StubBackend
import java.io.File
import java.time.Duration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import payments.PaymentEvent
import payments.PaymentViewEvent

/** PaymentViewModel as Hilt builds it for the activity, against the stand-in backend (which never marks a payment paid itself). */
@RunWith(RobolectricTestRunner::class)
class PaymentViewModelTest {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start())
        val context = ApplicationProvider.getApplicationContext<Context>()
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, DEVICE)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = StubBackend.stop()

    /**
     * Both lists must be non-empty before a test acts, since the payment events rely on them.
     */
    private fun loadedViewModel(): PaymentViewModel =
        ViewModelProvider(activity)[PaymentViewModel::class.java].also { vm ->
            waitFor("methods and plans") { vm.state.value.methods.isNotEmpty() && vm.state.value.plans.isNotEmpty() }
        }

    /** Runs the main looper (and its clock: the polls' delays) until [cond] holds. */
    @Test
    fun methodsAndPlansLoadForEitherContextAndAPlanIsSelected() {
        val vm = loadedViewModel()
        assertEquals(listOf("M-Pesa", "Airtel Money", "Bank transfer"), vm.state.value.methods.map { it.name })
        assertEquals(listOf(11L, 12L, 21L), vm.state.value.plans.map { it.id })
        vm.setContext(PaymentContext.PACKAGES)
        // Changing the context alone does not refetch; LoadData reloads, and the reload is
        // finished once isRefreshing clears.
        vm.onEvent(PaymentViewEvent.LoadData)
        waitFor("the reload") { !vm.state.value.isRefreshing }
        assertEquals(PaymentContext.PACKAGES, vm.state.value.context)
        assertEquals(3, vm.state.value.methods.size)
        val plan = vm.state.value.plans.first { it.id == 21L }
        vm.onEvent(PaymentViewEvent.SelectPlan(plan))
        // Selection is asserted at once: it changes the state without any wait.
        assertEquals(plan, vm.state.value.selectedPlan)
    }

    @Test
    fun mobileMoneyStaysPendingUntilMarkedPaidThenTheSessionRecordsIt() {
        val vm = loadedViewModel()
        vm.onEvent(PaymentViewEvent.InitiatePayment(1, 8000, "255712345678", 11L))
        // A mobile-money payment also fills pendingOfflinePaymentRequestId, and that id is what
        // PaymentsStub.markPaid needs later.
        waitFor("the payment request") { vm.state.value.pendingOfflinePaymentRequestId != null }
        val id = vm.state.value.pendingOfflinePaymentRequestId!!
        assertEquals("pending", vm.state.value.currentTransaction?.status)
        // ten polls later it is still unpaid: the stand-in never pays by itself
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); Thread.sleep(50) }
        assertTrue(vm.state.value.showProcessingDialog)
        assertFalse(vm.state.value.shouldNavigateToProfile)
        assertEquals("pending", PaymentsStub.payments().single().status)

        PaymentsStub.markPaid(id)
        // Once the poll sees the payment paid, the processing dialog closes and navigation to the
        // profile is requested.
        waitFor("the poll to see it paid", 500) { vm.state.value.shouldNavigateToProfile }
        assertFalse(vm.state.value.showProcessingDialog)
        waitFor("the session to record it") { paymentCompleted() }
    }

    /** The session's payment_completed flag (SessionManager writes it and has no reader). */
    @Suppress("UNCHECKED_CAST")
    private fun paymentCompleted(): Boolean = runBlocking {
        val sessionManager = SessionManager(activity)
        // getData is private, so it is looked up by reflection and made accessible; only the first
        // emitted Preferences are read, and a missing payment_completed key counts as false
        // because of the == true comparison.
        val data = SessionManager::class.java.getDeclaredMethod("getData").apply { isAccessible = true }
        (data.invoke(sessionManager) as Flow<Preferences>).first()[booleanPreferencesKey("payment_completed")] == true
    }

    @Test
    fun offlinePaymentSendsReferenceAndScreenshotAndIsPendingReview() {
        val vm = loadedViewModel()
        // Exactly 300 bytes are written so that the size PaymentsStub records can be compared
        // exactly.
        val shot = File(activity.cacheDir, "shot.png").apply { writeBytes(ByteArray(300) { it.toByte() }) }
        vm.onEvent(PaymentViewEvent.SubmitOffline(3, 15000, "TXN12345", shot, 21L))
        waitFor("the submission") { vm.state.value.shouldNavigateToProfile }
        val payment = PaymentsStub.payments().single()
        assertEquals("pending_review", payment.status)
        assertEquals("TXN12345", payment.reference)
        assertEquals(300, payment.screenshotBytes)

        // a blank reference is refused with the server's message
        vm.onEvent(PaymentEvent)
        // A null reference and no screenshot are still sent; the server refuses them, and its
        // message is shown unchanged in error.
        vm.onEvent(PaymentViewEvent.SubmitOffline(3, 15000, null, null, 21L))
        waitFor("the refusal") { vm.state.value.error != null }
        assertEquals("Weka namba ya muamala. The transaction reference is required.", vm.state.value.error)
    }

    @Test
    fun refusedInitiateShowsTheServersMessageAndAMissingPlanIsRefusedLocally() {
        val vm = loadedViewModel()
        // "12ab" is sent and refused by the server, so the error is the server's own text and no
        // processing dialog opens.
        vm.onEvent(PaymentViewEvent.InitiatePayment(1, 8000, "12ab", 11L))
        waitFor("the refusal") { vm.state.value.error != null }
        assertEquals("Namba ya simu si sahihi. Enter a mobile number of 9 to 15 digits.", vm.state.value.error)
        assertFalse(vm.state.value.showProcessingDialog)

        // A null plan id is refused inside the view model, and neither refusal leaves any payment
        // in PaymentsStub.
        vm.onEvent(PaymentViewEvent.InitiatePayment(1, 8000, "255712345678", null))
        waitFor("the local refusal") { vm.state.value.error == "Plan ID is required" }
        assertTrue(PaymentsStub.payments().isEmpty())
    }

    @Test
    fun pollGivesUpAfterSixtyChecks() {
        val vm = loadedViewModel()
        vm.onEvent(PaymentViewEvent.InitiatePayment(2, 3000, "+255712345678", 12L))
        waitFor("the payment request") { vm.state.value.pendingOfflinePaymentRequestId != null }
        // Nothing marks this payment paid, so the polling runs out; the timeout clears the
        // transaction and shows payment_timeout.
        waitFor("the timeout", 2_000) { !vm.state.value.showProcessingDialog }
        assertEquals(activity.getString(R.string.payment_timeout), vm.state.value.error)
        assertNull(vm.state.value.currentTransaction)
    }

    @Test
    fun whatsappSupportNumberAndMessageComeFromTheBackend() {
        val vm = loadedViewModel()
        // The support config loads only when requested, not together with methods and plans.
        vm.loadWhatsappSupportConfig()
        waitFor("the support config") { vm.whatsappSupportConfig.value != null }
        assertEquals("+255 700 000 000", vm.whatsappSupportConfig.value?.whatsappNumber)
        assertEquals("Habari, nahitaji msaada. Hello, I need help.", vm.whatsappSupportConfig.value?.message)
    }

    companion object {
        const val DEVICE = "payments-device"
    }
}
