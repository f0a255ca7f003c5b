/*
 * Drives the app's Compose UI under Robolectric: each test gets past the language and skip screens
 * into Music, then checks a screen reached from the music home. Every test builds its own
 * MusicApp, which tearDown closes. The first test creates a playlist and its song through the view
 * model before it touches the UI. waitFor polls the semantics tree for up to 20 s, and click waits
 * that way before it clicks the first match.
 */
package com.albelia.app.music

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.albelia.app.music.MusicApp.Companion.PWANI
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Music screens from the music home: a local playlist's search and the back arrow that closes it; a mood's page. */
@RunWith(RobolectricTestRunner::class)
class LocalPlaylistScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Each test must assign this first, because tearDown reads it after every test.
     */
    private lateinit var music: MusicApp

    @After fun tearDown() = music.close()

    /**
     * Compose's waitUntil throws when the 20,000 ms run out, so a missing node fails the test
     * instead of hanging it.
     */
    private fun waitFor(matcher: SemanticsMatcher) = rule.waitUntil(20_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    private fun click(matcher: SemanticsMatcher) {
        waitFor(matcher)
        // A text can match several nodes, such as a list row and a heading; the first one is
        // clicked.
        rule.onAllNodes(matcher)[0].performClick()
    }

    @Test
    fun theBackArrowFirstClosesTheSearchThenLeaves() {
        music = MusicApp()
        // This stays 0 until createPlaylist's callback delivers the new playlist's id, which is
        // what music.waitFor polls for.
        var id = 0L
        music.vm.createPlaylist("Road trip") { id = it }
        music.waitFor("the new playlist") { id != 0L }
        // The song goes in before the playlist is opened, so its detail lists exactly "Pwani
        // Breeze".
        music.vm.addSongToLocalPlaylist(id, PWANI) {}
        click(hasText("English"))
        click(hasText("Skip"))
        click(hasText("Music"))
        waitFor(hasText("Library"))
        // The playlist can sit below the fold, so the first scrollable container is scrolled until
        // "Road trip" is composed.
        rule.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText("Road trip"))
        click(hasText("Road trip"))
        waitFor(hasText("Pwani Breeze"))

        // "safari" matches no song in this playlist, which holds only Pwani Breeze, so the list
        // empties to "No songs".
        rule.onNode(hasText("Search in playlist") and hasSetTextAction()).performTextInput("safari")
        waitFor(hasText("No songs"))
        click(hasContentDescription("Close Search"))
        waitFor(hasText("Pwani Breeze"))
        // Once the search is closed and the song is back, this Back press is expected to leave the
        // playlist for the Library.
        click(hasContentDescription("Back"))
        waitFor(hasText("Library"))
    }

    @Test
    fun aMoodPageShowsItsTitleAsGiven() {
        music = MusicApp()
        click(hasText("English"))
        click(hasText("Skip"))
        click(hasText("Music"))
        click(hasText("Party 100% + Dance"))
        click(hasText("All in Party 100% + Dance"))
        // the page's heading, the home's button gone
        rule.waitUntil(20_000) { rule.onAllNodes(hasText("All in Party 100% + Dance")).fetchSemanticsNodes().isEmpty() }
        // The title has to appear exactly as the mood is named, with "100%" and "+" unaltered.
        waitFor(hasText("Party 100% + Dance"))
    }
}
