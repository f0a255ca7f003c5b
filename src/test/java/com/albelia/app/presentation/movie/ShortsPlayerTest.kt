/*
 * Tests ShortsPlayerViewModel on drama d1: episode navigation, a resolution change with its resume
 * position, saving to the shorts list, sharing, downloading, and coin-gated unlocking. setUp makes
 * coin calls possible by fixing the device's ANDROID_ID and starting a plan payment through
 * PaymentViewModel. PaymentsStub then marks it paid, and SessionManager stores the resulting
 * session. planPaymentId is kept because the unlock test takes the later coin purchase to be the
 * next request id. opened() is the shared precondition that all six episodes and the free limit of
 * five have loaded.
 */
package com.albelia.app.presentation.movie

import android.content.Context
import android.os.Looper
import android.provider.Settings
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.albelia.app.MainActivity
import com.albelia.app.core.datastore.SessionManager
import com.albelia.app.core.network.BackendConfig
import com.albelia.app.presentation.payments.PaymentViewModel
import com.albelia.app.presentation.youtube.DownloadManagerEntryPoint
import com.albelia.app.resetWorkManager
import com.albelia.stubs.PaymentsStub
import com.albelia.stubs.StubBackend
import dagger.hilt.EntryPoints
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import payments.PaymentViewEvent
import java.time.Duration

/**
 * The short-drama player through the view model Hilt builds, against the stand-in's drama (six
 * episodes, five free) and coin wallet. Coin calls are signed with a session, which this device has
 * once a plan payment of it is paid (a test's own call).
 */
@RunWith(RobolectricTestRunner::class)
class ShortsPlayerTest {
    private lateinit var activity: MainActivity
    /**
     * Id of the plan payment from setUp; the unlock test marks planPaymentId + 1 paid as the coin
     * purchase.
     */
    private var planPaymentId = 0

    @Before
    fun setUp() = runBlocking {
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start())
        resetWorkManager()
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Set before the activity is built, so the app reads this fixed device id from the start.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "shorts-device")
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val payments = ViewModelProvider(activity)[PaymentViewModel::class.java]
        // Starts the plan payment; the wait below ends once the view model holds its pending
        // request id.
        payments.onEvent(PaymentViewEvent.InitiatePayment(1, 8000, "255712345678", 11L))
        waitFor("the plan payment") { payments.state.value.pendingOfflinePaymentRequestId != null }
        planPaymentId = payments.state.value.pendingOfflinePaymentRequestId!!
        // markPaid's result is stored as the session, with a passcode and an expiry, so the coin
        // calls in both tests carry it.
        SessionManager(activity).savePasscodeSession(PaymentsStub.markPaid(planPaymentId), "123456", "2099-01-01T00:00:00Z")
    }

    @After
    fun tearDown() = StubBackend.stop()

    /**
     * Each round advances the main looper 100 ms and sleeps 20 ms of real time for work on other
     * threads, failing with the label after 15 s.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun opened(): ShortsPlayerViewModel {
        val vm = ViewModelProvider(activity)[ShortsPlayerViewModel::class.java]
        vm.loadDetail("d1")
        // Both the episode count and freeEpisodeLimit are awaited, since the drama and the wallet
        // load separately.
        waitFor("the drama and the wallet") { vm.uiState.value.episodes.size == 6 && vm.uiState.value.freeEpisodeLimit == 5 }
        return vm
    }

    @Test
    fun episodesPlayNextAtAResolutionSavedSharedAndDownloaded() {
        val vm = opened()
        assertEquals("Hidden Bride", vm.uiState.value.seriesDetail?.title)
        assertEquals(1, vm.uiState.value.currentEpisode?.ep)
        vm.selectNextEpisode()
        assertEquals(2, vm.uiState.value.currentEpisode?.ep)
        // Moving to the next episode asks the player to start it, which consumeForcePlay reports.
        assertTrue(vm.consumeForcePlay())
        // selectResolution takes the new height and the current position; consumeResumePosition
        // hands that position back, so playback resumes at 4000 ms at 480p.
        vm.selectResolution(480, 4_000)
        assertEquals("480p at 4000 ms", "${vm.uiState.value.resolution}p at ${vm.consumeResumePosition()} ms")

        vm.toggleSaved(7_000)
        // The save is awaited before updateSavedPosition, so that call updates the saved row: 9000
        // replaces the 7000 given to toggleSaved.
        waitFor("saved") { vm.uiState.value.canSavePosition }
        vm.updateSavedPosition(9_000)
        val saved = ViewModelProvider(activity)[MyShortsListViewModel::class.java]
        // The collector keeps savedShorts updating while the test polls its value.
        vm.viewModelScope.launch { saved.savedShorts.collect {} }
        waitFor("the saved position") { saved.savedShorts.value.singleOrNull()?.lastPositionMs == 9_000L }
        assertEquals(2, saved.savedShorts.value.single().lastEpisode)

        var shared = ""
        // Subscribed before triggerShare so the single share event is not missed; first() takes it
        // and ends the coroutine.
        vm.viewModelScope.launch { shared = vm.shareEvent.first() }
        vm.triggerShare()
        waitFor("share") { shared.isNotEmpty() }
        assertEquals("Tazama short hii kwenye Albelia! Watch this short on Albelia.\n\nHidden Bride", shared)

        vm.downloadEpisodes(listOf(vm.uiState.value.currentEpisode!!))
        val downloads = EntryPoints.get(activity.application, DownloadManagerEntryPoint::class.java).downloadManager()
        waitFor("the download") { runBlocking { downloads.observeDownloads().first() }.any { it.title == "Hidden Bride S1E2" } }
    }

    @Test
    fun aLockedEpisodeIsRefusedWithoutCoinsAndUnlocksOncePaidCoinsAreHeld() {
        val vm = opened()
        val sixth = vm.uiState.value.episodes.first { it.ep == 6 }
        // With five free episodes, episode 6 stays locked until coins unlock it.
        assertFalse(vm.isEpisodeAccessible(6))
        vm.selectEpisode(sixth)
        assertTrue(vm.uiState.value.unlockDialogVisible)
        // The session holds no coins yet, so the refusal shows as errorMessage while episode 1
        // stays current and 6 stays pending.
        vm.confirmUnlock()
        waitFor("the refusal") { vm.uiState.value.errorMessage != null }
        assertEquals("Salio la coins halitoshi. Not enough coins.", vm.uiState.value.errorMessage)
        assertEquals(listOf(1, 6), listOf(vm.uiState.value.currentEpisode?.ep, vm.uiState.value.pendingUnlockEpisode))
        vm.dismissUnlockDialog()

        // Auto-unlock from the last free episode: refused too, offering coins; the purchase stays unpaid.
        vm.selectEpisode(vm.uiState.value.episodes.first { it.ep == 5 })
        // With auto-unlock on, selecting locked episode 6 from episode 5 tries the unlock at once
        // and, lacking coins, opens the insufficient-coins sheet.
        vm.toggleAutoUnlock(true)
        vm.selectEpisode(sixth)
        waitFor("the coins sheet") { vm.uiState.value.insufficientCoinsSheetVisible }
        vm.openCoinPlansSheet()
        waitFor("the plans") { vm.uiState.value.coinPlans.size == 2 }
        // The stub leaves this purchase unpaid, so once its status check ends the payment is not
        // complete and episode 6 stays locked.
        vm.purchaseCoinPlan(1, 1, "255712345678")
        waitFor("the status check") { !vm.uiState.value.purchasing }
        assertFalse(vm.uiState.value.coinPaymentCompleted)
        assertFalse(vm.isEpisodeAccessible(6))

        // Paid (the test's own call): the coins held unlock the episode, which then plays.
        PaymentsStub.markCoinPaid(planPaymentId + 1L)
        vm.selectEpisode(sixth)
        // Selecting the episode again now unlocks it with the coins held, so currentEpisode moves
        // to 6.
        waitFor("the unlock") { vm.uiState.value.currentEpisode?.ep == 6 }
        assertTrue(vm.isEpisodeAccessible(6))
    }
}
