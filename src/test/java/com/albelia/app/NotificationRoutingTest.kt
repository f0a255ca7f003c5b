/*
 * Launches MainActivity with each notification and deep-link intent and waits for text that only
 * the target screen shows. Push intents come from the real messaging service: it receives a
 * RemoteMessage built from data pairs and posts a notification, and the test takes the saved
 * intent of that notification's content PendingIntent. The music service is installed before each
 * test and destroyed afterwards, together with the shared session flag and the database instance,
 * so every test starts cold.
 */
package com.albelia.app

import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.albelia.app.core.network.BackendConfig
import com.albelia.app.data.cache.MusicDatabase
import com.albelia.app.data.remote.UpstreamMovieService
import com.albelia.app.music.MusicServiceBinding
import com.albelia.app.presentation.music.MusicSession
import com.albelia.app.service.DreamBoxFirebaseMessagingService
import com.albelia.app.service.MusicPlayerService
import com.albelia.stubs.StubBackend
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.schabi.newpipe.extractor.NewPipe

/** Notification and deep-link intents open their screens: each kind from a cold start, and a new intent in the running app. */
@RunWith(RobolectricTestRunner::class)
class NotificationRoutingTest {
    /**
     * An empty rule launches no activity; ActivityScenario and Robolectric start the activities,
     * and the rule only finds nodes and waits.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<App>()
    // the music service answers the music screens' MediaController, as the system would bind it
    private lateinit var music: ServiceController<MusicPlayerService>

    @Before
    fun start() {
        // One StubBackend address serves the app backend, the movie service and, under the youtube
        // path, the extractor.
        val base = StubBackend.start()
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, base)
        System.setProperty(UpstreamMovieService.BASE_URL_PROPERTY, base)
        System.setProperty(NewPipe.YOUTUBE_URL_PROPERTY, base + "youtube")
        music = MusicServiceBinding.install(app)
    }

    @After
    fun stop() {
        // Destroys the service, then resets process-wide state left by the music screens: the
        // MusicSession flag and the open MusicDatabase instance.
        music.destroy()
        StubBackend.stop()
        MusicSession.started = false
        MusicDatabase.INSTANCE?.close()
        MusicDatabase.INSTANCE = null
    }

    private fun intent(action: String? = null, extras: Bundle.() -> Unit = {}) =
        Intent(app, MainActivity::class.java).setAction(action).putExtras(Bundle().apply(extras))

    /** The tap intent of the notification [id] that the messaging service posts for a push of [data]. */
    private fun pushed(id: Int, vararg data: Pair<String, String>): Intent {
        Robolectric.buildService(DreamBoxFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } }))
        // first throws if the service posted no notification with this id, which fails the test at
        // the push itself.
        val shown = app.getSystemService(NotificationManager::class.java)!!.activeNotifications.first { it.id == id }
        // The shadow exposes the intent that the PendingIntent wraps, and that intent is launched
        // as if the notification were tapped.
        return shadowOf(shown.notification.contentIntent).savedIntent
    }

    private fun waitForText(text: String) =
        rule.waitUntil("the screen showing \"$text\"", 30_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun eachIntentOpensItsScreenFromAColdStart() {
        // Each pair is an intent and a text unique to its screen; use closes every launch before
        // the next one, so each starts cold.
        listOf(
            intent(MainActivity.ACTION_OPEN_MUSIC) to "Quick picks",
            // the live player, audio only: its button offers the video back
            intent { putInt("extra_channel_id", 101); putBoolean("extra_is_audio_only", true) } to "Video",
            intent { putString("extra_yt_video_id", "vidNews0001") } to "Habari za Leo: Evening News",
            intent { putString("extra_series_subject_id", "s1") } to "A fishing town over two seasons.",
            // a portrait series is a short drama: the short-drama player
            intent { putString("extra_series_subject_id", "d1"); putBoolean("extra_series_is_portrait", true) } to "Auto-unlock with coins",
            intent { putString("extra_yt_shorts_seed_id", "shortDnc011") } to "1 / 5: Dance challenge #shorts",
            pushed(DreamBoxFirebaseMessagingService.COINS_NOTIFICATION_ID, "type" to "coins_added", "amount" to "50", "balance" to "120") to "Coin store",
            pushed(9400, "type" to "youtube_video", "video_id" to "vidFoot0002") to "Football Highlights: Derby Goals",
            pushed(9401, "type" to "movie", "subject_id" to "m1") to "A ranger chases poachers through one long night.",
            pushed(9402, "type" to "short", "subject_id" to "d1") to "Auto-unlock with coins",
        ).forEach { (intent, screen) ->
            ActivityScenario.launch<MainActivity>(intent).use { waitForText(screen) }
        }
        // a music push's song on a cold start: it plays once the music controller has connected
        val played = mutableListOf<String?>()
        // Records every media item the session's player moves to, since the song may start only
        // after the controller connects.
        music.get().sessions.first().player.addListener(object : androidx.media3.common.Player.Listener {
            override fun onMediaItemTransition(item: androidx.media3.common.MediaItem?, reason: Int) { played += item?.mediaId }
        })
        ActivityScenario.launch<MainActivity>(pushed(9403, "type" to "music", "video_id" to "msc00003")).use {
            // Idles the main looper on each poll so the controller connection and the play command
            // can run.
            rule.waitUntil("the song playing", 30_000) { shadowOf(android.os.Looper.getMainLooper()).idle(); "msc00003" in played }
        }
    }

    @Test
    fun newIntentsOpenTheirScreensInTheRunningApp() {
        // Starts with a music deep link and waits for the music player before new intents are sent
        // to the same activity.
        val running = Robolectric.buildActivity(MainActivity::class.java, intent { putString("dl_type", "music"); putString("dl_video_id", "msc00002") }).setup()
        waitForText("Add to playlist")
        // the playing music's notification tapped: its session's activity (OPEN_MUSIC)
        running.newIntent(shadowOf(music.get().sessions.first().sessionActivity).savedIntent)
        waitForText("Quick picks")
        // trial granted, with the push's data as the system's notification hands it over
        running.newIntent(intent { putString("type", "trial_granted") })
        waitForText("Karibu! Welcome.")
        running.pause().stop().destroy()
    }
}
