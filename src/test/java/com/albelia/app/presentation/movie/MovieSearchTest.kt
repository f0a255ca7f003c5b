/*
 * Tests MovieSearchViewModel: recommendations load by themselves when it is built, a submitted
 * query is trimmed, searched and recorded in recent searches, and typed queries are debounced.
 * setUp builds the activity against StubBackend and keeps one view model for the test. The local
 * waitFor polls every 50 ms.
 */
package com.albelia.app.presentation.movie

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.albelia.app.MainActivity
import com.albelia.app.core.network.BackendConfig
import com.albelia.stubs.MoviesStub
import com.albelia.stubs.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Movie search through the view model Hilt builds, against the stand-in upstream search. */
@RunWith(RobolectricTestRunner::class)
class MovieSearchTest {
    private lateinit var vm: MovieSearchViewModel

    @Before
    fun setUp() {
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        vm = ViewModelProvider(activity)[MovieSearchViewModel::class.java]
    }

    @After
    fun tearDown() = StubBackend.stop()

    /**
     * Delegates to the shared waitFor with a 50 ms polling step.
     */
    private fun waitFor(what: String, cond: () -> Boolean) = com.albelia.app.waitFor(what, stepMs = 50, condition = cond)

    @Test
    fun submitSearchesKeepsRecentSearchesAndClearsThem() {
        waitFor("recommendations") { vm.uiState.value.rankings.map { it.title } == listOf("Coastline", "Safari Night") }
        // The surrounding spaces are trimmed, so the recent search is recorded as drama.
        vm.submitQuery("  drama ")
        waitFor("results") { vm.uiState.value.searchCompleted && !vm.uiState.value.isSearching }
        assertEquals(listOf("Lagos Heat", "Coastline"), vm.uiState.value.searchResults.map { it.title })
        waitFor("history") { vm.recentSearches.value == listOf("drama") }
        vm.clearRecentSearches()
        waitFor("history cleared") { vm.recentSearches.value.isEmpty() }
    }

    @Test
    fun debounceSearchesOnlyTheLastQuery() {
        waitFor("recommendations") { !vm.uiState.value.isLoadingRank }
        // Cleared after recommendations have loaded, so only the search requests from here on are
        // counted.
        MoviesStub.calls.clear()
        vm.onQueryChange("saf")
        // Only 200 ms pass before the next query, short enough that saf is never sent: the
        // assertion below expects exactly one /search/v2 call, for lagos.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        vm.onQueryChange("lagos")
        waitFor("results") { vm.uiState.value.searchCompleted && !vm.uiState.value.isSearching }
        assertEquals(listOf("Lagos Heat"), vm.uiState.value.searchResults.map { it.title })
        assertEquals(1, MoviesStub.calls.count { it.endsWith("/search/v2") })
        // Typed queries are not recorded; only a submitted one is.
        assertEquals(emptyList<String>(), vm.recentSearches.value)
    }
}
