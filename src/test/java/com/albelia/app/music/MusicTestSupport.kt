/*
 * Sets up one test run of the music app. It starts the backend, points every base URL property at
 * it, installs the service, runs the before hook, builds MainActivity and waits for the view
 * model's media controller. Property initializers run in declaration order, so the URLs are set
 * before the service and activity read them. close undoes all of this, including the session flag
 * and the database singleton, so the next test starts without leftovers.
 */
package com.albelia.app.music

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.albelia.app.MainActivity
import com.albelia.app.core.network.BackendConfig
import com.albelia.app.data.dto.ArtistData
import com.albelia.app.data.dto.MusicData
import com.albelia.app.presentation.music.MusicPlayerViewModel
import com.albelia.stubs.StubBackend
import org.robolectric.Robolectric
import org.schabi.newpipe.extractor.NewPipe
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Starts the stand-in, the music service and the app (on [intent], if given); the music view model comes from the app's own factory. */
class MusicApp(intent: android.content.Intent? = null, before: (android.app.Application) -> Unit = {}) {
    // Each service URL is the backend's base URL with a path appended.
    val url: String = StubBackend.start().also {
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, it)
        System.setProperty("albelia.lrclib.url", it + "lrclib")
        System.setProperty("albelia.innertube.url", it + "youtubei/v1")
        System.setProperty("albelia.ytm.signin.url", it + "ytm/signin")
        System.setProperty("albelia.ytm.music.url", it + "ytm/music")
        System.setProperty(NewPipe.YOUTUBE_URL_PROPERTY, it + "youtube")
    }
    private val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
    val service = MusicServiceBinding.install(app).also { before(app) }
    var activity: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    // Construction returns only once vm.mediaController is set, and throws if that takes longer
    // than the timeout.
    var vm: MusicPlayerViewModel = open()

    private fun open(): MusicPlayerViewModel =
        ViewModelProvider(activity.get())[MusicPlayerViewModel::class.java].also { vm -> waitFor("the media controller") { vm.mediaController != null } }

    /** The app closed and started again (the service keeps running). */
    fun restart() {
        activity.pause().stop().destroy()
        // The new activity gets no intent. Its view model is new, since destroying the old
        // activity cleared its ViewModelStore.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        vm = open()
    }

    val state get() = vm.uiState.value

    // Each round advances the paused main looper by 20 ms and sleeps 10 ms of real time so
    // background threads can progress. The timeout is in wall-clock time, and check then throws
    // with the current song, queue and error to show where it stuck.
    fun waitFor(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what (state: ${vm.uiState.value.let { "current=${it.currentVideoId} queue=${it.queue.map { q -> q.videoId }} error=${it.streamError}" }})" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    // Runs whatever falls due on the main looper within ms of looper time, without sleeping in
    // real time.
    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun close() {
        activity.pause().stop().destroy()
        service.destroy()
        StubBackend.stop()
        // Cleared so the next MusicApp does not find a session already marked as started.
        com.albelia.app.presentation.music.MusicSession.started = false
        // the database singleton belongs to this test's application
        com.albelia.app.data.cache.MusicDatabase.INSTANCE?.close()
        com.albelia.app.data.cache.MusicDatabase.INSTANCE = null
    }

    companion object {
        /**
         * The duration is formatted as m:ss, so 142 s gives 2:22 and 30 s gives 0:30.
         */
        fun song(id: String, title: String, artist: String, seconds: Int) = MusicData(
            videoId = id, title = title, artists = listOf(ArtistData(artist)), duration = "%d:%02d".format(seconds / 60, seconds % 60),
            durationSeconds = seconds, type = "song"
        )
        val NYOTA = song("msc00001", "Nyota Njema", "Zuhura Band", 30)
        val PWANI = song("msc00002", "Pwani Breeze", "Bahari Collective", 142)
        val SAFARI = song("msc00003", "Safari Road", "Kilima Sound", 136)
        val LOST = song("msc00004", "Lost Signal", "Zuhura Band", 28)
    }
}
