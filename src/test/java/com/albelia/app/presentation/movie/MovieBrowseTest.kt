/*
 * Tests the browse view models against the server StubBackend.start() runs, building MainActivity
 * so Hilt supplies each view model through the activity's ViewModelProvider. Each test calls init,
 * then polls uiState with waitFor until the asynchronous load settles, and only then asserts.
 * Later actions such as resetFilters, setRateRange, selectChannel or selectCountry start new
 * loads, so each is followed by its own wait on the list it should produce. tearDown stops the
 * stub server after every test.
 */
package com.albelia.app.presentation.movie

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.albelia.app.MainActivity
import com.albelia.app.core.network.BackendConfig
import com.albelia.app.waitFor
import com.albelia.stubs.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The browse view models (filter, genre top, ranking, regional) as Hilt builds them, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class MovieBrowseTest {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // Set before the activity is built, so anything created during setup reads the stub
        // server's URL, which StubBackend.start() returns.
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start())
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = StubBackend.stop()

    @Test
    fun filterChannelFiltersRateAndReset() {
        val vm = ViewModelProvider(activity)[MovieFilterViewModel::class.java]
        // The second argument is a JSON preset of channel 1 and genre Drama, which the assertions
        // below see as the selected genre and a single Drama result.
        vm.init("2", """{"channel":"1","genre":"Drama"}""")
        waitFor("preset results") { vm.uiState.value.subjects.isNotEmpty() && !vm.uiState.value.isLoading }
        assertEquals(listOf("Movie", "TV", "Anime"), vm.uiState.value.topTabs.map { it.name })
        assertEquals("Drama", vm.uiState.value.selections["genre"])
        assertEquals(listOf("Lagos Heat"), vm.uiState.value.subjects.map { it.title })

        vm.resetFilters()
        // The preset list holds one title and the reset list two, so waiting on size 2 rules out
        // reading the stale preset result.
        waitFor("all movies") { vm.uiState.value.subjects.size == 2 && !vm.uiState.value.isLoading }
        vm.setRateRange(7, 10)
        waitFor("rated") { vm.uiState.value.subjects.map { it.title } == listOf("Safari Night") }

        // filterItems[1] is the second channel; switching to it puts the rate range back to 0 to
        // 10, and that channel has only Coastline with no further page.
        vm.selectChannel(vm.uiState.value.filterItems[1])
        waitFor("series channel") { vm.uiState.value.subjects.map { it.title } == listOf("Coastline") }
        assertEquals(0 to 10, vm.uiState.value.rateRange)
        assertFalse(vm.uiState.value.hasMore)
    }

    @Test
    fun genreTopRankingAndRegionalPages() {
        // Each init starts its own load; only two Drama titles exist, so the first page is also
        // the last and hasMore is false.
        val top = ViewModelProvider(activity)[GenreTopViewModel::class.java]
        top.init("Drama", "Top Drama")
        waitFor("genre top") { top.uiState.value.items.isNotEmpty() }
        assertEquals(listOf("Coastline", "Lagos Heat"), top.uiState.value.items.map { it.title })
        assertFalse(top.uiState.value.hasMore)

        val ranking = ViewModelProvider(activity)[RankingViewModel::class.java]
        // Channel 1 with the rated category; selecting categories[0] (Hot) reorders the list so
        // Coastline leads and Safari Night follows.
        ranking.init("1", "rated")
        waitFor("ranking") { ranking.uiState.value.items.isNotEmpty() }
        assertEquals(listOf("Hot", "Top rated"), ranking.uiState.value.categories.map { it.name })
        assertEquals(listOf("Coastline", "Hidden Bride", "Safari Night", "Lagos Heat"), ranking.uiState.value.items.map { it.title })
        ranking.selectCategory(ranking.uiState.value.categories[0])
        waitFor("hot") { ranking.uiState.value.items.firstOrNull()?.title == "Coastline" && ranking.uiState.value.items.getOrNull(1)?.title == "Safari Night" }

        val regional = ViewModelProvider(activity)[NollywoodViewModel::class.java]
        // init takes the channel list directly, here a single Movie channel with id 1.
        val channels = listOf(com.albelia.app.data.dto.MovieChannelType(channelId = 1, typeName = "Movie"))
        regional.init("5", channels)
        waitFor("regional") { regional.uiState.value.items.size == 2 }
        regional.selectCountry("Nigeria")
        waitFor("nigeria") { regional.uiState.value.items.map { it.title } == listOf("Lagos Heat") }
        regional.selectYear("2023")
        // Country Nigeria with year 2023 matches nothing, so the wait ends when loading stops with
        // an empty list rather than on a title.
        waitFor("none") { !regional.uiState.value.isLoadingMore && regional.uiState.value.items.isEmpty() }
    }
}
