/*
 * Builds MainActivity with Robolectric against a fresh StubBackend for each test and checks the
 * work the activity starts by itself. It covers the resume sync of privilege and server theme, the
 * update offer, download and install flow, update snoozing, the draining of queued analytics and
 * the heartbeat worker. Each test drives the activity lifecycle, then polls state with waitFor
 * while the main looper runs.
 */
package com.albelia.app

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.albelia.app.core.analytics.AnalyticsTracker
import com.albelia.app.core.analytics.HeartbeatWorker
import com.albelia.app.core.network.BackendConfig
import com.albelia.app.service.AppUpdateDownloadService
import com.albelia.stubs.StubBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import theme.ThemeState
import update.UpdateDialogState

/** MainActivity's own jobs against the stand-in backend: resume sync, update, heartbeat, analytics. */
@RunWith(RobolectricTestRunner::class)
class MainActivityJobsTest {
    private val app get() = ApplicationProvider.getApplicationContext<App>()

    @Before
    fun startBackend() { System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start()) }

    @After
    fun stopBackend() = StubBackend.stop()

    /**
     * stepMs 0 runs only tasks that are already due and leaves the looper clock where it is, so
     * scheduled delays stay in the future.
     */
    private fun waitFor(what: String, cond: () -> Boolean) = com.albelia.app.waitFor(what, stepMs = 0, condition = cond)

    @Test
    fun resumeAppliesServerThemeAndKeepsPrivilegeFree() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        runBlocking { controller.get().sessionManager.savePasscodeSession("device-token", "123456", "2030-01-01 00:00:00") }
        // Presets PREMIUM and clears the banner, so the wait below sees a value written by the
        // resume sync and the FREE check cannot pass on the starting state.
        AppPrivilege.current.value = AppPrivilege.PREMIUM
        AppPrivilege.bannerText.value = null
        controller.pause().resume()
        waitFor("the banner text") { AppPrivilege.bannerText.value != null }
        assertEquals(AppPrivilege.FREE, AppPrivilege.current.value)
        assertEquals("You are using the free version.", AppPrivilege.bannerText.value)
        // "midnight" is one of AppTheme's palettes, so applyTheme stores it unchanged.
        waitFor("the server theme") { ThemeState.themeName.value == "midnight" }
    }

    @Test
    fun updateDownloadsThenAsksForInstallPermissionThenInstalls() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("the update offer") { activity.updateDialogState is UpdateDialogState.Available }
        assertEquals("2.4.0", (activity.updateDialogState as UpdateDialogState.Available).dto.versionName)

        activity.handleUpdateNow()
        assertTrue(activity.updateDialogState is UpdateDialogState.Downloading)
        val start = shadowOf(activity).nextStartedService
        // Robolectric only records the started service, so the test builds the service from that
        // intent and runs its start command.
        Robolectric.buildService(AppUpdateDownloadService::class.java, start).create().startCommand(0, 1)
        waitFor("the finished download") { activity.updateDialogState is UpdateDialogState.ReadyToInstall }
        // The download also saves the cached APK's version code, which the restart below relies
        // on.
        assertEquals(240, activity.appUpdateManager.prefs().getInt("cached_apk_version_code", -1))

        // Without the install-sources permission, the first call only moves to
        // WaitingForPermission; the second call, made after the permission is granted, starts the
        // install activity.
        activity.handleInstall()
        assertTrue(activity.updateDialogState is UpdateDialogState.WaitingForPermission)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        activity.handleInstall()
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(activity.updateDialogState is UpdateDialogState.Idle)

        // After a restart the kept APK of the same version is offered for install at once.
        val restarted = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("the cached APK") { restarted.updateDialogState is UpdateDialogState.ReadyToInstall }
    }

    @Test
    fun snoozedOptionalUpdateIsNotOffered() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("the update offer") { activity.updateDialogState is UpdateDialogState.Available }
        activity.appUpdateManager.snooze(240)
        // Resets to Idle so that only resolveUpdateState could bring back Available.
        activity.updateDialogState = UpdateDialogState.Idle
        runBlocking { activity.resolveUpdateState() }
        assertTrue(activity.updateDialogState is UpdateDialogState.Idle)
    }

    @Test
    fun startupDrainsQueuedAnalyticsAndHeartbeatReachesServer() {
        // Queues two events as JSON lines before startup, so a batch count of 2 shows that both
        // were sent.
        app.filesDir.resolve(AnalyticsTracker.QUEUE_FILE).writeText("{\"event\":\"open\"}\n{\"event\":\"play\"}\n")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("the analytics batch") { StubBackend.analyticsEventCount() == 2 }
        waitFor("the emptied queue") { app.filesDir.resolve(AnalyticsTracker.QUEUE_FILE).readText().isEmpty() }

        val workManager = WorkManager.getInstance(activity)
        assertEquals(WorkInfo.State.ENQUEUED, workManager.getWorkInfosForUniqueWork("dreambox_heartbeat").get().single().state)
        // Sets ANDROID_ID before the worker runs, so the heartbeat reports this id.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        // Runs a one-time HeartbeatWorker instead of waiting on the enqueued unique work.
        workManager.enqueue(OneTimeWorkRequestBuilder<HeartbeatWorker>().build())
        waitFor("the heartbeat") { StubBackend.heartbeatDevices() == setOf("device-1") }
    }
}
