/*
 * Runs the download manager under Robolectric against media served by StubBackend and checks the
 * stored record, the files on disk and the progress notification. The cases are a full fetch, a
 * failure and its retry, cancel, pause and resume, and separate video and audio fetched and muxed
 * into one file. Each test gets a fresh backend and a reset WorkManager. It then polls the record
 * through task(), which reads the manager's private repository by reflection. A download writes to
 * filePath + ".part" until it finishes. The tests expect that file gone after completion or cancel
 * and kept after a pause.
 */
package com.albelia.app.service

import com.albelia.app.resetWorkManager
import android.media.MediaFormat
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.download.DownloadStatus
import app.download.DownloadTask
import com.albelia.app.App
import com.albelia.app.presentation.youtube.DownloadManagerEntryPoint
import com.albelia.stubs.DownloadsStub
import com.albelia.stubs.StubBackend
import dagger.hilt.EntryPoints
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

/** DownloadManager and DownloadWorker through the app's component, fetching from the stand-in. */
@RunWith(RobolectricTestRunner::class)
class DownloadManagerTest {
    private val app get() = ApplicationProvider.getApplicationContext<App>()
    private val manager get() = EntryPoints.get(app, DownloadManagerEntryPoint::class.java).downloadManager()
    /**
     * The URL StubBackend.start returned for this test. Media paths such as "media/dl/video.mp4"
     * are appended to it with no separator.
     */
    private lateinit var base: String

    @Before
    fun startBackend() {
        base = StubBackend.start()
        resetWorkManager()
    }

    @After
    fun stopBackend() = StubBackend.stop()

    /**
     * Calls observeDownloads() and then reads the record by id. It gives null while no record with
     * that id exists, which every wait's ?. chain treats as not yet.
     */
    private fun task(id: String): DownloadTask? = runBlocking { manager.observeDownloads(); repoTask(id) }

    /**
     * Reaches DownloadManager's private field named "repo" by reflection. Renaming that field or
     * changing it from a DownloadRepository breaks every test here.
     */
    private suspend fun repoTask(id: String): DownloadTask? =
        EntryPoints.get(app, DownloadManagerEntryPoint::class.java).downloadManager().let { m ->
            val field = DownloadManager::class.java.getDeclaredField("repo").apply { isAccessible = true }
            (field.get(m) as com.albelia.app.data.download.DownloadRepository).getDownloadTask(id)
        }

    /**
     * Polls cond with no pause between checks; what names the awaited state.
     */
    private fun waitFor(what: String, cond: () -> Boolean) = com.albelia.app.waitFor(what, stepMs = 0, condition = cond)

    /** The worker's progress notification of [id] is posted. */
    private fun progressShown(id: String) = app.getSystemService(android.app.NotificationManager::class.java)!!.activeNotifications.any { it.id == id.hashCode() + 9000 }

    /**
     * The tests find a record under "yt_", the video id, "_" and the quality: "vid1" with "720p"
     * gives "yt_vid1_720p".
     */
    @Test
    fun youtubeVideoIsFetchedAndItsRecordCompleted() {
        // STARTED comes back at once; the fetch itself goes on in the worker, so the record is
        // polled until COMPLETED.
        val result = runBlocking { manager.startYoutubeDownload("vid1", "First video", "", base + "media/dl/video.mp4", "720p", "mp4") }
        assertEquals(DownloadResult.STARTED, result)
        waitFor("the finished download") { task("yt_vid1_720p")?.status == DownloadStatus.COMPLETED }
        val done = task("yt_vid1_720p")!!
        // Completion means progress 100, the whole 196608 bytes at filePath and no ".part" file
        // left.
        assertEquals(100, done.progress)
        assertEquals(196608L, File(done.filePath).length())
        assertFalse(File(done.filePath + ".part").exists())
        // Starting the same video at the same quality again gives ALREADY_EXISTS rather than a
        // second download.
        assertEquals(DownloadResult.ALREADY_EXISTS, runBlocking { manager.startYoutubeDownload("vid1", "First video", "", base + "media/dl/video.mp4", "720p", "mp4") })
    }

    @Test
    fun failedStreamLeavesARetryableRecord() {
        // This stream cannot be fetched to the end, so the record ends in ERROR with a non-empty
        // errorMessage.
        runBlocking { manager.startYoutubeDownload("bad", "Broken", "", base + "media/dl/broken-video.mp4", "360p", "mp4") }
        waitFor("the failure") { task("yt_bad_360p")?.status == DownloadStatus.ERROR }
        assertTrue(task("yt_bad_360p")!!.errorMessage!!.isNotEmpty())
        // retry's effects are checked with no wait. retryCount goes from 0 to 1 and errorMessage
        // is cleared before the record fails a second time.
        runBlocking { manager.retry("yt_bad_360p") }
        val retried = task("yt_bad_360p")!!
        assertEquals(1, retried.retryCount)
        assertNull(retried.errorMessage)
        waitFor("the second failure") { task("yt_bad_360p")?.status == DownloadStatus.ERROR }
    }

    @Test
    fun cancelRemovesThePartialFile() {
        runBlocking { manager.startYoutubeDownload("long", "Long one", "", base + "media/dl/long.mp4", "1080p", "mp4") }
        // The test waits for written bytes and the progress notification, so the cancel meets a
        // download that is already under way.
        waitFor("some bytes") { task("yt_long_1080p")?.let { File(it.filePath + ".part").length() > 0 } == true }
        waitFor("the progress notification") { progressShown("yt_long_1080p") }
        runBlocking { manager.cancel("yt_long_1080p") }
        val cancelled = task("yt_long_1080p")!!
        assertEquals(DownloadStatus.CANCELLED, cancelled.status)
        // The status is CANCELLED as soon as cancel returns. The files are only checked after this
        // 300 ms sleep, which leaves time for the partial file to be removed.
        Thread.sleep(300)
        assertFalse(File(cancelled.filePath + ".part").exists())
        assertFalse(File(cancelled.filePath).exists())
        waitFor("no progress notification") { !progressShown("yt_long_1080p") }
    }

    @Test
    fun pausedDownloadResumesToCompletionFromWhereItStopped() {
        runBlocking { manager.startYoutubeDownload("long", "Long one", "", base + "media/dl/long.mp4", "1080p", "mp4") }
        // 131072 × 3 = 393216, the full size of long.mp4, so the pause comes after more than a
        // third has been written.
        waitFor("a third of the bytes") { task("yt_long_1080p")?.let { File(it.filePath + ".part").length() > 131072 } == true }
        waitFor("the progress notification") { progressShown("yt_long_1080p") }
        runBlocking { manager.pause("yt_long_1080p") }
        assertEquals(DownloadStatus.PAUSED, task("yt_long_1080p")!!.status)
        waitFor("no progress notification") { !progressShown("yt_long_1080p") }
        // The sleep lets writing stop, so kept is the size the resume continues from.
        Thread.sleep(300)
        val kept = File(task("yt_long_1080p")!!.filePath + ".part").length()
        assertTrue(kept > 0)
        runBlocking { manager.resume("yt_long_1080p") }
        waitFor("the resumed download") { task("yt_long_1080p")?.status == DownloadStatus.COMPLETED }
        // The served-bytes bound below proves a ranged resume. With kept = 150000 the bound is
        // 468000, while refetching from byte 0 would serve at least 150000 + 393216 = 543216.
        assertEquals(393216L, File(task("yt_long_1080p")!!.filePath).length())
        // the second request asked only for the rest
        assertTrue(DownloadsStub.servedBytes("long.mp4") < 393216L + kept / 2)
    }

    @Test
    fun videoAndAudioStreamsAreFetchedThenMuxedIntoOneFile() {
        // audioUrl adds a second stream, fetched alongside the video and then joined with it into
        // filePath.
        runBlocking { manager.startYoutubeDownload("mux", "Joined", "", base + "media/dl/video.mp4", "720p", "mp4", audioUrl = base + "media/dl/audio.m4a") }
        val target = task("yt_mux_720p")!!.filePath
        // The platform's extractor reads the fetched parts as one H.264 and one AAC track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("$target.video.tmp"), MediaFormat.createVideoFormat("video/avc", 640, 360), ByteArray(3000) { 1 })
        // The tracks are keyed by target + ".video.tmp" and target + ".audio.tmp", where the
        // fetched parts are written. Their 3000 and 1000 sample bytes add up to the 4000 bytes
        // checked below.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("$target.audio.tmp"), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), ByteArray(1000) { 2 })
        waitFor("the muxed download") { task("yt_mux_720p")?.status == DownloadStatus.COMPLETED }
        // Each stream is served exactly once in full: 196608 bytes of video and 65536 of audio.
        assertEquals(196608L, DownloadsStub.servedBytes("video.mp4"))
        assertEquals(65536L, DownloadsStub.servedBytes("audio.m4a"))
        // both tracks' samples joined in the one file, the parts gone
        assertEquals(4000L, File(target).length())
        assertFalse(File("$target.video.tmp").exists())
        assertFalse(File("$target.audio.tmp").exists())
        assertEquals(100, task("yt_mux_720p")!!.progress)
    }
}
