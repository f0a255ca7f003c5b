/*
 * Checks the live TV view models as Hilt builds them for MainActivity: channels, the home feed
 * with its cache, live events, global search and adding an Xtream server. Each test starts the
 * StubBackend server, points BackendConfig at it and fixes the device id before the activity is
 * built. Results come asynchronously, so every check waits on a state flow's current value. Some
 * failure paths are forced by flags on LiveTvStub or by stopping the server partway through.
 */
package com.albelia.app.presentation.livetv

import android.content.Context
import android.os.Looper
import android.provider.Settings
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import channel.ChannelViewMode
import com.albelia.app.MainActivity
import com.albelia.app.core.network.BackendConfig
import com.albelia.app.presentation.channels.ChannelViewModel
import com.albelia.app.presentation.events.EventViewModel
import com.albelia.app.presentation.home.HomeViewModel
import com.albelia.app.data.local.HomeContentCache
import com.albelia.app.presentation.search.SearchViewModel
import com.albelia.app.presentation.xtream.XtreamViewModel
import com.albelia.app.waitFor
import com.albelia.stubs.LiveTvStub
import com.albelia.stubs.StubBackend
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import xtream.AddServerEvent

/** The live TV view models as Hilt builds them for the activity, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class LiveTvJobsTest {
    private lateinit var activity: MainActivity
    /**
     * Collectors on the main dispatcher keep a subscriber on a state flow for the whole test.
     * tearDown cancels them so none outlive it.
     */
    private val collectors = CoroutineScope(Dispatchers.Main)

    @Before
    fun setUp() {
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start())
        val context = ApplicationProvider.getApplicationContext<Context>()
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "livetv-test-device")
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        collectors.cancel()
        StubBackend.stop()
    }

    /**
     * The activity's ViewModelProvider returns the Hilt-built instance, the same one on each call
     * for a given type.
     */
    private inline fun <reified T : ViewModel> viewModel(): T = ViewModelProvider(activity)[T::class.java]

    @Test
    fun channelsOfACategoryTheirSourcesAndTheViewModeKept() {
        val vm = viewModel<ChannelViewModel>()
        vm.loadChannelsByCategory(1)
        waitFor("the channels") { vm.listState.value.channels.isNotEmpty() }
        assertEquals(listOf("Azam Sports 1", "Sports Arena"), vm.listState.value.channels.map { it.title })
        assertTrue(vm.listState.value.channels[0].isFree)

        vm.loadChannelSources(101)
        waitFor("the sources") { vm.detailState.value.sources != null }
        assertEquals(listOf(1001, 1002, 1003), vm.detailState.value.sources!!.sources.map { it.id })

        // Once loading ends, viewMode holds the stored value, so the toggle below is measured from
        // it and not from a default.
        waitFor("the stored mode") { !vm.listState.value.isLoading }
        val before = vm.listState.value.viewMode
        vm.toggleViewMode()
        // The toggle flips between the two modes: GRID becomes LIST and anything else becomes
        // GRID.
        val after = if (before == ChannelViewMode.GRID) ChannelViewMode.LIST else ChannelViewMode.GRID
        assertEquals(after, vm.listState.value.viewMode)
        // a new screen reads the mode back from the store
        val again = ChannelViewModel(
            com.albelia.app.data.repository.ContentRepositoryImpl(com.albelia.app.Retrofit.apiService),
            com.albelia.app.data.local.ChannelViewModeStore(activity),
            androidx.lifecycle.SavedStateHandle(),
        )
        waitFor("the kept mode") { again.listState.value.viewMode == after }
    }

    @Test
    fun homeFeedFromTheBackendThenFromItsCacheWhenTheBackendFails() {
        val vm = viewModel<HomeViewModel>()
        // The backend's feed has 3 categories, some sliders and 2 featured items. All three must
        // arrive before the cache is checked.
        waitFor("the home feed") { vm.state.value.run { categories.size == 3 && sliders.isNotEmpty() && featured.size == 2 } }
        assertEquals(listOf("Sports", "News", "Kids"), vm.state.value.categories.map { it.name })
        assertEquals("Featured", vm.state.value.featuredTitle)
        // the YouTube movies row: the backend's movies for the home feed's country (TZ), most viewed first
        waitFor("the YouTube movies") { vm.state.value.youtubeMovies.isNotEmpty() }
        assertEquals(listOf("Safari ya Moyo", "Mwanamke Shujaa Full Movie", "Kiumeni Full Movie"), vm.state.value.youtubeMovies.map { it.title })
        val cache = HomeContentCache(activity)
        // the Home screen's own view model writes the same cache: both finish before the backend goes down
        val full = { runBlocking { cache.getCategoriesCached().first().size == 3 && cache.getFeaturedCached().first().size == 2 } }
        waitFor("the cache", condition = full)
        // Runs the main looper 2 seconds ahead and waits a further real second, then rechecks. A
        // late write from either view model would show as a cache no longer full.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        Thread.sleep(1_000)
        waitFor("the cache still full", condition = full)

        // With the catalogue failing, a new activity's HomeViewModel reports an error but still
        // fills categories, featured and sliders from the cache.
        LiveTvStub.catalogueDown = true
        val offline = ViewModelProvider(Robolectric.buildActivity(MainActivity::class.java).setup().get())[HomeViewModel::class.java]
        waitFor("the error") { offline.state.value.error != null }
        assertEquals(listOf("Sports", "News", "Kids"), offline.state.value.categories.map { it.name })
        assertEquals(listOf("Azam Sports 1", "Habari Leo"), offline.state.value.featured.map { it.title })
        assertEquals(listOf("Derby Live Tonight"), offline.state.value.sliders.map { it.title })
    }

    @Test
    fun liveEventsFilterClearDetailAndTitle() {
        val vm = viewModel<EventViewModel>()
        // Subscribes to listState so its value keeps updating while the test reads it.
        collectors.launch { vm.listState.collect {} }
        waitFor("the events") { vm.listState.value.events.size == 3 }
        waitFor("the title") { vm.pageTitle.value == "Matukio Mubashara" }

        // The query is trimmed and matched regardless of case, so "  SIMBA " leaves one of the 3
        // events.
        vm.onSearchQueryChange("  SIMBA ")
        waitFor("the filter") { vm.listState.value.events.size == 1 }
        assertEquals("Simba vs Yanga", vm.listState.value.events[0].title)
        vm.onSearchQueryChange("no such match")
        waitFor("the empty filter") { vm.listState.value.events.isEmpty() }
        // Clearing the search restores all 3 events.
        vm.clearSearch()
        waitFor("the cleared filter") { vm.listState.value.events.size == 3 }

        vm.loadEventDetail(501)
        waitFor("the detail") { vm.detailState.value.detail != null }
        assertEquals(listOf(1002, 1003), vm.detailState.value.detail!!.sources.map { it.id })
    }

    @Test
    fun eventsNotAvailableIsShownOtherFailuresAreNot() {
        // With this flag set, the events call fails in the way that shows the "not available"
        // message.
        LiveTvStub.eventsUnavailable = true
        val vm = viewModel<EventViewModel>()
        collectors.launch { vm.listState.collect {} }
        waitFor("the error") { vm.listState.value.error != null }
        assertEquals("Live events are not available right now", vm.listState.value.error)

        vm.loadEventDetail(501)
        waitFor("the detail error") { vm.detailState.value.error != null }
        assertNull(vm.detailState.value.detail)

        // With the server gone, the reload fails differently: loading ends and no error is shown.
        StubBackend.stop()
        vm.loadEvents()
        waitFor("the failed reload") { !vm.listState.value.isLoading }
        assertNull(vm.listState.value.error)
    }

    @Test
    fun globalSearchRoutesResultsByTypeWithSuggestionsAndHistory() {
        val vm = viewModel<SearchViewModel>()
        // Clearing history first means the history checked below holds only this test's searches.
        vm.clearSearchHistory()
        vm.onSearchQueryChange("simba")
        waitFor("the suggestions") { vm.state.value.suggestionResults.isNotEmpty() }
        assertEquals(listOf("Simba", "Simba vs Yanga"), vm.state.value.suggestionResults)

        vm.performServerSearch("simba")
        // Waiting for users and for isSearching to be false means every result list is final
        // before the counts are read.
        waitFor("the results") { vm.state.value.users.isNotEmpty() && !vm.state.value.isSearching }
        assertEquals(1, vm.state.value.users.size)
        assertEquals(1, vm.state.value.themes.size)
        // videos come grouped: only sub-type 56 (music) is kept, as its whole searchInfo
        assertEquals(1, vm.state.value.sounds.size)
        assertTrue(vm.state.value.sounds[0].item.containsKey("videoInfo"))
        // The nickname value's string form is stripped of its surrounding quotes before comparing.
        assertEquals("Simba Fan Club", vm.state.value.users[0].item["nickname"].toString().trim('"'))

        waitFor("the history") { vm.state.value.cachedHistory == listOf("simba") }
        vm.performServerSearch("bongo")
        // the search saves its query again with its results: done once it is no longer searching
        waitFor("two entries") { vm.state.value.cachedHistory == listOf("bongo", "simba") && !vm.state.value.isSearching }
        vm.removeSearchHistory("simba")
        waitFor("one removed") { vm.state.value.cachedHistory == listOf("bongo") }
        vm.clearSearchHistory()
        waitFor("cleared") { vm.state.value.cachedHistory.isEmpty() }

        // A blank query leaves no results and no search in progress.
        vm.onSearchQueryChange(" ")
        assertTrue(vm.state.value.users.isEmpty())
        assertFalse(vm.state.value.isSearching)
    }

    @Test
    fun xtreamAddServerKeepsTheServer() {
        val vm = viewModel<XtreamViewModel>()
        vm.onEvent(AddServerEvent("Home", "http://xtream.example", "user", "pass"))
        // Adding the server lists it by name once it is kept, with loading finished.
        waitFor("the server") { vm.state.value.servers == listOf("Home") }
        assertFalse(vm.state.value.isLoading)
    }
}
