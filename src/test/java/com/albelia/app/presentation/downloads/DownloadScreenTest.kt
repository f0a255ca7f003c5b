/*
 * Tests downloads driven through the Hilt-provided download manager, from two sides. One is
 * DownloadActivity's view model, whose list and pause, cancel and delete actions are checked. The
 * other is DownloadActionReceiver, which handles the notification's pause and resume intents. Each
 * download fetches a file from the server started by StubBackend. Progress is seen by polling
 * either the view model's downloads flow or the first emission of the manager's observeDownloads.
 */
package com.albelia.app.presentation.downloads

import com.albelia.app.resetWorkManager
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.albelia.app.App
import com.albelia.app.presentation.youtube.DownloadManagerEntryPoint
import com.albelia.app.service.DownloadActionReceiver
import com.albelia.app.service.DownloadResult
import com.albelia.stubs.StubBackend
import dagger.hilt.EntryPoints
import java.io.File
import kotlinx.coroutines.flow.first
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

/** The downloads screen's list and actions, and the notification's actions through DownloadActionReceiver. */
@RunWith(RobolectricTestRunner::class)
class DownloadScreenTest {
    private val app get() = ApplicationProvider.getApplicationContext<App>()
    /**
     * Looked up through a Hilt entry point on every access, so tests reach the same manager the
     * app uses without injecting the test class.
     */
    private val manager get() = EntryPoints.get(app, DownloadManagerEntryPoint::class.java).downloadManager()
    private lateinit var base: String

    @Before
    fun startBackend() {
        base = StubBackend.start()
        resetWorkManager()
    }

    @After
    fun stopBackend() = StubBackend.stop()

    /**
     * Every wait in this class goes through the shared waitFor with stepMs set to 0.
     */
    private fun waitFor(what: String, cond: () -> Boolean) = com.albelia.app.waitFor(what, stepMs = 0, condition = cond)

    @Test
    fun listShowsProgressAndTheScreensActionsPauseAndDelete() {
        val activity = Robolectric.buildActivity(DownloadActivity::class.java).setup().get()
        val vm = activity.downloadViewModel
        assertEquals(DownloadResult.STARTED, runBlocking { manager.startYoutubeDownload("long", "Long one", "", base + "media/dl/long.mp4", "1080p", "mp4") })
        // The id the test expects the started download to carry: "yt", the video id and the
        // quality, joined by underscores.
        val id = "yt_long_1080p"
        waitFor("progress in the list") { vm.downloads.value.singleOrNull()?.let { it.status == "downloading" && it.progress > 0 } == true }
        vm.pause(id)
        // Draining the main looper lets the view model's pause reach its list before the assert.
        // The stored record is checked separately just after.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("paused", vm.downloads.value.single().status)
        waitFor("the stored pause") { runBlocking { manager.observeDownloads().first() }.single().status == "paused" }
        vm.cancel(id)
        waitFor("the paused download shown cancelled") { vm.downloads.value.single().status == "cancelled" }
        // The path is read before the delete, because the record it comes from disappears with it.
        val path = vm.downloads.value.single().filePath
        vm.delete(id)
        waitFor("the emptied list") { vm.downloads.value.isEmpty() }
        // Deleting removes the downloaded file as well as the list entry.
        assertFalse(File(path).exists())
    }

    @Test
    fun openListFollowsADownloadToItsCompletion() {
        val vm = Robolectric.buildActivity(DownloadActivity::class.java).setup().get().downloadViewModel
        runBlocking { manager.startYoutubeDownload("vid", "Video", "", base + "media/dl/video.mp4", "720p", "mp4") }
        // the record's insert and its completing save reach the open list, with no other write behind them
        waitFor("the finished download in the open list") { vm.downloads.value.singleOrNull()?.status == "downloaded" }
    }

    @Test
    fun notificationActionsPauseAndResumeThroughTheReceiver() {
        runBlocking { manager.startYoutubeDownload("long", "Long one", "", base + "media/dl/long.mp4", "1080p", "mp4") }
        val id = "yt_long_1080p"
        // Reads the current stored status of this one download from the first value
        // observeDownloads emits.
        val status = { runBlocking { manager.observeDownloads().first().single { it.songId == id }.status } }
        waitFor("the download running") { status() == "downloading" }
        // Pause is addressed by EXTRA_DOWNLOAD_ID.
        DownloadActionReceiver().onReceive(app, Intent(DownloadActionReceiver.ACTION_PAUSE).putExtra(DownloadActionReceiver.EXTRA_DOWNLOAD_ID, id))
        waitFor("the pause") { status() == "paused" }
        // Resume takes the same id under EXTRA_VIDEO_ID.
        DownloadActionReceiver().onReceive(app, Intent(DownloadActionReceiver.ACTION_RESUME).putExtra(DownloadActionReceiver.EXTRA_VIDEO_ID, id))
        // The resumed download runs to "downloaded", and its file is on disk.
        waitFor("the resumed download") { status() == "downloaded" }
        assertTrue(File(runBlocking { manager.observeDownloads().first() }.single().filePath).exists())
    }
}
