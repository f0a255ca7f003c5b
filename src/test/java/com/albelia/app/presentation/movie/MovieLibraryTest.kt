/*
 * Tests the library screens: watch history ordered by update time, a staff member's detail and
 * filmography, and saved shorts. Rows are written to storage first, through the continue-watching
 * repository or a Room ShortsDatabase opened on the same file name. The view models Hilt builds
 * are then expected to show those rows. History and saved shorts are read as flows, so each test
 * launches an empty collector in viewModelScope before polling the value.
 */
package com.albelia.app.presentation.movie

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import app.data.cache.Album
import app.data.cache.ContinueWatchingEntry
import com.albelia.app.MainActivity
import com.albelia.app.core.network.BackendConfig
import com.albelia.app.data.local.ShortsDatabase
import com.albelia.app.waitFor
import com.albelia.stubs.StubBackend
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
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

/** Watch history, staff detail and saved shorts, through the view models Hilt builds, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class MovieLibraryTest {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start())
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = StubBackend.stop()

    /**
     * updatedAt fills both of the last two arguments; the larger value lists first, so Coastline
     * at 2 comes before Safari Night at 1.
     */
    private fun entry(id: String, title: String, updatedAt: Long) =
        ContinueWatchingEntry(id, title, "", null, 2, 1, 2, null, 30_000, 60_000, 360, 3, updatedAt, updatedAt)

    @Test
    fun watchHistoryListsNewestFirstAndRemoves() {
        // Reached through MovieHomeViewModel, which exposes the repository; WatchHistoryViewModel
        // then reads the same stored rows.
        val repo = ViewModelProvider(activity)[MovieHomeViewModel::class.java].continueWatchingRepository
        runBlocking { repo.save(entry("m1", "Safari Night", 1)); repo.save(entry("s1", "Coastline", 2)) }
        val vm = ViewModelProvider(activity)[WatchHistoryViewModel::class.java]
        // A collector is started so history keeps updating while the test polls its value.
        vm.viewModelScope.launch { vm.history.collect {} }
        waitFor("history") { vm.history.value.map { it.title } == listOf("Coastline", "Safari Night") }
        vm.remove("s1")
        waitFor("removed") { vm.history.value.map { it.title } == listOf("Safari Night") }
        vm.clearAll()
        waitFor("cleared") { vm.history.value.isEmpty() }
    }

    @Test
    fun staffDetailShowsInfoAndFilmography() {
        val vm = ViewModelProvider(activity)[StaffDetailViewModel::class.java]
        // The stub answers person p1 with three subjects on a single page, so hasMore ends false.
        vm.load("p1")
        waitFor("staff") { vm.uiState.value.staffInfo != null && vm.uiState.value.filmography.isNotEmpty() }
        assertEquals("Amina Otieno", vm.uiState.value.staffInfo?.name)
        assertEquals(3, vm.uiState.value.staffInfo?.subjectNum)
        assertEquals(listOf("Safari Night", "Lagos Heat", "Coastline"), vm.uiState.value.filmography.map { it.title })
        assertFalse(vm.uiState.value.hasMore)
    }

    @Test
    fun savedShortsListAndRemove() {
        // Opened under the name shorts.db so MyShortsListViewModel reads the row inserted here; it
        // is closed before that view model is built.
        val db = Room.databaseBuilder(activity.application, ShortsDatabase::class.java, "shorts.db").build()
        runBlocking { db.savedShortsDao().insert(Album("d1", "Hidden Bride", "", null, 6, 3, 12_000, 480, 1, 1)) }
        db.close()
        val vm = ViewModelProvider(activity)[MyShortsListViewModel::class.java]
        vm.viewModelScope.launch { vm.savedShorts.collect {} }
        // lastEpisode is the sixth Album argument, 3, so matching on it shows the row came back
        // from the database intact.
        waitFor("saved") { vm.savedShorts.value.map { it.lastEpisode } == listOf(3) }
        vm.remove("d1")
        waitFor("removed") { vm.savedShorts.value.isEmpty() }
    }
}
