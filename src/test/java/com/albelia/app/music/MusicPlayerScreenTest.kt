/*
 * Opens MainActivity through MusicApp, with either a music deep link or the open-music action,
 * then finds and clicks Compose nodes by their text by walking the semantics tree. The empty
 * compose rule launches nothing and supplies only its main clock. Every wait and idle here steps
 * that clock and the main looper together in 20 ms slices, so screen updates keep pace with
 * playback in the service. open, or a direct MusicApp assignment, must come first, since every
 * helper reads the lateinit music.
 */
package com.albelia.app.music

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import app.cache.LocalMedia
import com.albelia.app.MainActivity
import com.albelia.app.data.cache.MusicDatabase
import com.albelia.app.music.MusicApp.Companion.NYOTA
import com.albelia.app.music.MusicApp.Companion.SAFARI
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The music player's and video's screens, opened as the music notification's link (dl_ music) or
 * tap (OPEN_MUSIC) opens them; the screen is tall, so that every row shows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MusicPlayerScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private lateinit var music: MusicApp
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @After fun tearDown() = music.close()

    private fun open(videoId: String) {
        // The dl_type and dl_video_id extras route the app to that song's player. Opening is
        // complete only when the song's stream is current and the player shows its Add to playlist
        // row.
        music = MusicApp(Intent(app, MainActivity::class.java).putExtra("dl_type", "music").putExtra("dl_video_id", videoId))
        waitFor("the route's song") { playing(videoId) && shows("Add to playlist") }
    }

    /** Runs the main looper and the screens' clock (the rule's, shared by every test's activity) until [condition] holds. */
    private fun waitFor(what: String, condition: () -> Boolean) = music.waitFor(what, 30_000) { rule.mainClock.advanceTimeBy(20); condition() }

    /**
     * The clock and looper advance together in 20 ms steps, so 100 ms is five steps and anything
     * under 20 ms runs none.
     */
    private fun idle(ms: Long) = repeat((ms / 20).toInt()) { rule.mainClock.advanceTimeBy(20); music.idle(20) }

    /**
     * This is true once the controller's current item URI contains the id, as the backend's stream
     * paths do.
     */
    private fun playing(videoId: String) = music.vm.mediaController?.currentMediaItem?.localConfiguration?.uri?.toString()?.contains(videoId) == true

    /** The screen's nodes, unmerged, laid out as a frame would. */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun nodes(): List<SemanticsNode> {
        // Walks the view tree one level at a time from the decor view, stopping at a level with no
        // children, and takes the first Compose root view found.
        val root = generateSequence(listOf<View>(music.activity.get().window.decorView)) { level -> level.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }.ifEmpty { null } }
            .flatten().filterIsInstance<ViewRootForTest>().first()
        // Measuring and laying out first means node sizes, such as the one theStopButtonShowsWhole
        // reads, are current.
        root.measureAndLayoutForTest()
        // Flattens the unmerged tree breadth-first, so a row's text node and its clickable parent
        // appear as separate entries.
        return generateSequence(listOf(root.semanticsOwner.unmergedRootSemanticsNode)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten().toList()
    }

    /**
     * Joins all of a node's text pieces with spaces; a node with no text gives null.
     */
    private fun text(n: SemanticsNode) = n.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }

    private fun shows(text: String) = nodes().any { text(it)?.contains(text) == true }

    private fun click(text: String) {
        waitFor("\"$text\" shown") { shows(text) }
        // The node holding the text is often not clickable itself, so this climbs its parents to
        // the first one with an OnClick action and invokes that action directly.
        generateSequence(nodes().first { text(it) == text }) { it.parent }.first { it.config.getOrNull(SemanticsActions.OnClick) != null }
            .config[SemanticsActions.OnClick].action!!.invoke()
        idle(100)
    }

    @Test
    fun comingBackToThePlayerShowsWhatPlaysAndTheMiniVideoGoesOn() {
        open("msc00002")
        // Playing another song after opening makes the screen follow what is actually playing, not
        // the song the route named.
        music.vm.playSong(SAFARI)
        waitFor("the other song") { playing("msc00003") }
        click("Video")
        waitFor("the video") { music.vm.getSharedExoPlayer()?.currentMediaItem != null }
        val video = music.vm.getSharedExoPlayer()
        click("Mini")
        // Video, then Mini, then Video again must bring back the same ExoPlayer, which shows the
        // mini video kept going and was not rebuilt.
        click("Video")
        waitFor("the video's URL") { music.state.currentVideoUrl != null }
        idle(500)
        assertSame(video, music.vm.getSharedExoPlayer())
        click("Close")
        waitFor("the player") { shows("Add to playlist") }
        idle(1_000)
        // After Close, msc00003 is still current and is the only queued song, so the video detour
        // did not change the queue.
        assertEquals("msc00003", music.state.currentVideoId)
        assertEquals(listOf("msc00003"), music.state.queue.map { it.videoId })
    }

    @Test
    fun aLocalVideoShowsItsOwnTitle() {
        // The before hook runs after the service is installed but before the activity is built, so
        // the local clip is already in the database when the screen first loads.
        music = MusicApp(Intent(app, MainActivity::class.java).setAction(MainActivity.ACTION_OPEN_MUSIC)) {
            runBlocking { MusicDatabase.getInstance(app).localMediaDao().insertLocalMedia(LocalMedia("8", "clip", "720p", "Camera", 20, true, 2L, 2L, "content://media/external/video/media/8", 90_000L, "video/mp4")) }
        }
        music.vm.playSong(NYOTA)
        click("clip")
        // The video screen's heading uses the local item's own title, clip.
        waitFor("the clip's title") { shows("Video: clip") }
    }

    @Test
    fun lyricsTranslationsShowOnlyWhileTheSwitchIsOn() {
        open("msc00003")
        click("Translate")
        // Each click on Translate flips the switch, so the translated line shows after the first
        // click and is gone after the second.
        waitFor("the translation") { shows("(The road of the journey)") }
        click("Translate")
        waitFor("the translation gone") { !shows("(The road of the journey)") }
    }

    @Test
    fun theStopButtonShowsWhole() {
        open("msc00001")
        val stop = nodes().first { text(it) == "Stop" }
        // Width above height means the label is laid out whole in this 360dp-wide screen.
        assertTrue("Stop is ${stop.size}", stop.size.width > stop.size.height)
    }
}
