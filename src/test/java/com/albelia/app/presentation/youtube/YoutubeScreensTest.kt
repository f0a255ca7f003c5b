/*
 * Walks the YouTube screens from Home through the Compose UI, with both the backend and NewPipe's
 * YouTube address pointed at the stub backend. start launches MainActivity, passes the language
 * step, and opens the YouTube screen. It then waits until both the feed header and the shorts row
 * have loaded. Each test taps visible text or content descriptions and waits for the text it
 * expects. stop closes the scenario before it stops the backend.
 */
package com.albelia.app.presentation.youtube

import android.content.Context
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.albelia.app.MainActivity
import com.albelia.app.core.network.BackendConfig
import com.albelia.stubs.StubBackend
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.schabi.newpipe.extractor.NewPipe

/** The YouTube screens from Home, as a person uses them, against the stand-in backend and YouTube. */
@RunWith(RobolectricTestRunner::class)
class YoutubeScreensTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun start() {
        val base = StubBackend.start()
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, base)
        // NewPipe's YouTube requests go under the stub's youtube path.
        System.setProperty(NewPipe.YOUTUBE_URL_PROPERTY, base + "youtube")
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText("English").performClick()
        rule.onNodeWithText("Skip").performClick()
        waitFor("YouTube")
        // The YouTube entry may lie below the fold on Home, so it is scrolled into view before the
        // tap.
        rule.onNodeWithText("YouTube").performScrollTo().performClick()
        // The first feed page shows four videos; the paging test expects seven after one Load
        // more.
        waitFor("Feed: all (4)")
        waitFor("Refresh shorts") // the shorts row loads on its own above the feed: clicks wait until it has pushed the rows down
    }

    @After
    fun stop() {
        scenario.close()
        StubBackend.stop()
    }

    /**
     * Matches by substring, so a partial label such as a page counter's prefix passes once any
     * node contains it.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(30_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Takes the first node whose text matches; substring defaults to false, so the exact label is
     * needed unless the caller asks otherwise.
     */
    private fun click(text: String, substring: Boolean = false) {
        val node = rule.onAllNodes(hasText(text, substring))[0]
        runCatching { node.performScrollTo() } // nothing to scroll in a dialog
        node.performClick()
    }

    @Test
    fun homeFeedPagesAndSwitchesTopic() {
        // One Load more grows the all topic from 4 to 7 videos, and the music topic then shows a
        // single video.
        click("Load more")
        waitFor("Feed: all (7)")
        click("music")
        waitFor("Feed: music (1)")
        waitFor("Bongo")
    }

    @Test
    fun searchSavesHistoryAndShowsRelated() {
        click("Search YouTube")
        // The search field is the only node that takes text input; typing brings up suggestions
        // before the search runs.
        rule.onNode(hasSetTextAction()).performTextInput("bongo")
        waitFor("bongo flava")
        click("Search")
        waitFor("Results: 1")
        // Opens the related list of the first result through its content description.
        rule.onAllNodes(hasContentDescription("Related to", substring = true))[0].performScrollTo().performClick()
        waitFor("Related videos")
        click("Back")
        click("Search YouTube")
        waitFor("Recent searches")
        // Removing the only saved search makes the Recent searches heading disappear.
        rule.onNode(hasContentDescription("Remove bongo")).performClick()
        rule.waitUntil(30_000) { rule.onAllNodes(hasText("Recent searches")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun channelSubscribeAndPlaylistPages() {
        click("Albelia TV", substring = true)
        waitFor("Subscribe")
        // The button's label turns into Unsubscribe once the subscription is saved.
        click("Subscribe")
        waitFor("Unsubscribe")
        click("playlists")
        waitFor("Best of Albelia TV")
        click("Best of Albelia TV", substring = true)
        waitFor("Load more")
        click("Load more")
        // Load more disappears once the playlist's last page has loaded.
        rule.waitUntil(30_000) { rule.onAllNodes(hasText("Load more")).fetchSemanticsNodes().isEmpty() }
        waitFor("Bongo")
    }

    @Test
    fun shortsPageStreamAndWatchLater() {
        // the first short depends on the shuffled shorts queries, so comments (seeded for one short) are not asserted here
        click("Shorts")
        // Only the counter's prefix is matched, since the total after it is not fixed.
        waitFor("1 / ")
        waitFor("Stream ready")
        click("Watch later")
        // Next moves the counter on to the second short.
        click("Next")
        waitFor("2 / ")
    }

    @Test
    fun downloadOptionHandedToDownloads() {
        // Opens the download options of the first video whose content description contains
        // Download.
        rule.onAllNodes(hasContentDescription("Download ", substring = true))[0].performScrollTo().performClick()
        waitFor("720p (mp4)")
        click("720p (mp4)")
        // Gets the download manager from the application's Hilt component through
        // DownloadManagerEntryPoint, to see what the tap handed over.
        val manager = EntryPointAccessors.fromApplication(ApplicationProvider.getApplicationContext<Context>(), DownloadManagerEntryPoint::class.java).downloadManager()
        // Polls the first value of observeDownloads until an entry at resolution 720 appears,
        // matching the 720p choice.
        rule.waitUntil(30_000) { runBlocking { manager.observeDownloads().first() }.any { it.resolution == "720" } }
        assertTrue(runBlocking { manager.observeDownloads().first() }.first().title.isNotBlank())
    }
}
