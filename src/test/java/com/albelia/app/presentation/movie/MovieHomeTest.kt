/*
 * Tests MovieHomeViewModel: the home tabs and their block content, trending pagination, tab
 * switching, subject selection, the continue-watching row, cached tab content kept when its
 * refresh fails, and the bounded auto-retry. Each test builds MainActivity against StubBackend and
 * polls uiState through waitFor. MoviesStub is shared static state: failUpstream makes upstream
 * requests fail and calls records the requested paths. Tests therefore clear calls right before
 * the step whose requests they count.
 */
package com.albelia.app.presentation.movie

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import app.data.cache.ContinueWatchingEntry
import com.albelia.app.MainActivity
import com.albelia.app.core.network.BackendConfig
import com.albelia.stubs.MoviesStub
import com.albelia.stubs.StubBackend
import androidx.lifecycle.viewModelScope
import com.albelia.app.waitFor
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** MovieHomeViewModel as Hilt builds it for the activity, against the stand-in upstream movie API. */
@RunWith(RobolectricTestRunner::class)
class MovieHomeTest {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start())
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = StubBackend.stop()

    /**
     * ViewModelProvider returns the same instance for the same activity, so every call in a test
     * shares one view model's state.
     */
    private fun viewModel() = ViewModelProvider(activity)[MovieHomeViewModel::class.java]

    /**
     * Flattens the subject titles of every block that has a script, skipping blocks without one,
     * so a tab's content compares as one ordered list.
     */
    private fun titles(vm: MovieHomeViewModel) = vm.uiState.value.blocks.flatMap { b -> b.script?.subjects.orEmpty().map { it.title } }

    @Test
    fun homeLoadsTabsContentTrendingAndContinueWatching() {
        val vm = viewModel()
        waitFor("tab content") { vm.uiState.value.blocks.isNotEmpty() }
        val state = vm.uiState.value
        // "Live TV" is a hidden tab; the TrenTab is the default
        assertEquals(listOf("Trending", "Movies", "Short Dramas", "Nollywood"), state.tabs.map { it.name })
        assertEquals("Trending", state.selectedTab?.name)
        assertEquals(listOf("Safari Night", "Coastline"), titles(vm))
        assertTrue(state.hasMore)

        // On the Trending tab the next page goes into subjects, kept apart from blocks; that page
        // starts at Coastline.
        vm.loadNextPage()
        waitFor("trending page") { vm.uiState.value.subjects.isNotEmpty() }
        assertEquals(listOf("Coastline", "Hidden Bride"), vm.uiState.value.subjects.map { it.title })

        vm.onTabSelected(state.tabs[1])
        waitFor("movies tab") { titles(vm) == listOf("Lagos Heat", "Safari Night") }

        vm.onTabSelected(state.tabs[2])
        waitFor("type list") { vm.uiState.value.blocks.firstOrNull()?.blockName == "Short dramas" }
        assertEquals(listOf("Hidden Bride"), titles(vm))

        // Asserted without waiting, so onSubjectClick updates selectedSubjectId at once.
        vm.onSubjectClick("s1")
        assertEquals("s1", vm.uiState.value.selectedSubjectId)

        runBlocking {
            // Written through the repository the view model exposes, so the row reaches
            // continueWatching through its flow rather than through a call on the view model.
            vm.continueWatchingRepository.save(
                ContinueWatchingEntry("s1", "Coastline", "", "Drama", 2, 2, 1, "Coastline S2E1", 42_000, 90_000, 720, 5, 1, 1)
            )
        }
        val rows = mutableListOf<List<ContinueWatchingEntry>>()
        // Collected in viewModelScope so every emission lands in rows; the job is cancelled at the
        // end so the collector does not keep running.
        val job = vm.viewModelScope.launch { vm.continueWatching.collect { rows.add(it) } }
        waitFor("continue watching row") { rows.lastOrNull()?.map { it.subjectId } == listOf("s1") }
        vm.clearContinueWatching()
        waitFor("cleared") { rows.lastOrNull()?.isEmpty() == true }
        job.cancel()
    }

    @Test
    fun cachedTabContentStaysWhenItsRefreshFails() {
        val vm = viewModel()
        waitFor("tab content") { vm.uiState.value.blocks.isNotEmpty() }
        val tabs = vm.uiState.value.tabs
        vm.onTabSelected(tabs[1])
        waitFor("movies tab") { titles(vm) == listOf("Lagos Heat", "Safari Night") }
        vm.onTabSelected(tabs[0])
        waitFor("trending tab") { titles(vm) == listOf("Safari Night", "Coastline") }

        // Set only after both tabs have loaded once, so the Movies tab already has cached content
        // to fall back on.
        MoviesStub.failUpstream = true
        MoviesStub.calls.clear()
        vm.onTabSelected(tabs[1])
        // Checked without waiting: the cached blocks appear as soon as the tab is selected.
        assertEquals(listOf("Lagos Heat", "Safari Night"), titles(vm))
        // the silent refresh behind it may fail (the cache is fresh, so it is served again)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The real-time sleep between the two looper idles lets the background refresh reach the
        // failing stub, so the checks below see its outcome: same content and no error.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("Lagos Heat", "Safari Night"), titles(vm))
        assertEquals(null, vm.uiState.value.error)
    }

    @Test
    fun autoRetryStopsAfterThreeAttempts() {
        val vm = viewModel()
        waitFor("tab content") { vm.uiState.value.blocks.isNotEmpty() }
        // the Home feed behind loads its movie blocks from the same upstream: let it finish first
        var seen = -1
        // Passes only when the count of recorded calls is unchanged across two polls half a second
        // apart, so the other feed's upstream calls are over and cannot be counted as retries.
        waitFor("the Home feed's movie calls") { MoviesStub.calls.size.let { n -> (n == seen).also { seen = n; Thread.sleep(500) } } }
        MoviesStub.failUpstream = true
        MoviesStub.calls.clear()
        vm.refresh()
        // 1 failed load, then retries after 4, 12 and 30 s
        // only the tab loads count: the Home feed behind may call the upstream too
        fun tabLoads() = MoviesStub.calls.count { it.endsWith("/tab-operating") }
        // Four tab loads are the first failure plus three retries; retryDelay back at 0 means no
        // further retry is pending.
        waitFor("three retries", stepMs = 500) { vm.uiState.value.retryAttempt == 3 && tabLoads() == 4 && vm.uiState.value.retryDelay == 0 }
        // Advancing the main looper 60 s, past the longest 30 s delay, shows no fourth retry
        // fires: the tab-load count stays 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        Thread.sleep(200)
        assertEquals(4, tabLoads())
        assertEquals(0, vm.uiState.value.retryDelay)
    }
}
