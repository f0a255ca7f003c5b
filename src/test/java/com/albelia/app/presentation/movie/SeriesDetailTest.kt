/*
 * Drives the series detail screen's view model, the series player and the download and
 * continue-watching stores against a StubBackend. Each test points the backend URL property at the
 * server, resets WorkManager, builds MainActivity under Robolectric and takes the
 * SeriesDetailViewModel scoped to that activity. openSeasonOne loads subject "s1" and its first
 * season. The tests then poll the view model's state flow with waitFor, because loading, playback,
 * saving and downloading all finish asynchronously.
 */
package com.albelia.app.presentation.movie

import com.albelia.app.resetWorkManager
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.albelia.app.MainActivity
import com.albelia.app.core.network.BackendConfig
import com.albelia.app.player.SeriesPlayerManager
import com.albelia.app.player.SeriesPlayerManagerEntryPoint
import com.albelia.app.presentation.youtube.DownloadManagerEntryPoint
import com.albelia.app.waitFor
import com.albelia.stubs.StubBackend
import dagger.hilt.EntryPoints
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Series detail and playback through the view model and player Hilt builds, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SeriesDetailTest {
    private lateinit var activity: MainActivity
    private lateinit var vm: SeriesDetailViewModel

    @Before
    fun setUp() {
        // Set before the activity is built, so anything that reads BackendConfig.BASE_URL_PROPERTY
        // during setup gets the address returned by StubBackend.start().
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start())
        resetWorkManager()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // ViewModelProvider keyed on the activity returns the same instance on every call for that
        // activity, so vm is the view model the screen would use.
        vm = ViewModelProvider(activity)[SeriesDetailViewModel::class.java]
    }

    @After
    fun tearDown() = StubBackend.stop()

    private fun openSeasonOne() {
        vm.loadDetail("s1")
        // Waits until both seasons are in before selecting one, so selectSeason(1) has a loaded
        // season list to act on.
        waitFor("detail and seasons") { vm.uiState.value.detail != null && vm.uiState.value.seasons.size == 2 }
        vm.selectSeason(1)
        // Also requires isLoadingEpisodes to be false, so the three episodes are the finished list
        // rather than one caught mid-load.
        waitFor("episodes") { vm.uiState.value.episodes.size == 3 && !vm.uiState.value.isLoadingEpisodes }
    }

    @Test
    fun seasonEpisodesAtThePreferredResolutionPlayMinimiseAndDownload() {
        openSeasonOne()
        // The default quality (360) is one the season has, so its episodes come at 360p.
        assertEquals(360, vm.uiState.value.resolution)
        assertEquals(listOf("Drama", "Lagos Heat"), listOf(vm.uiState.value.detail?.genre, vm.uiState.value.related?.first()?.title))
        val second = vm.uiState.value.episodes.first { it.ep == 2 }
        vm.selectEpisode(second)
        assertEquals(second, vm.uiState.value.selectedEpisode)

        // The player manager comes from the application's Hilt graph through an entry point, not
        // from the view model.
        val manager = EntryPoints.get(activity.application, SeriesPlayerManagerEntryPoint::class.java).seriesPlayerManager()
        manager.play(second, "s1")
        // play completes asynchronously; the mode changes below are only tried once playback has
        // started.
        waitFor("playing") { manager.isPlaying.value }
        manager.minimizePlayer()
        assertEquals(SeriesPlayerManager.PlayerMode.MINI, manager.mode.value)
        manager.restoreActive()
        assertEquals(SeriesPlayerManager.PlayerMode.ACTIVE, manager.mode.value)
        manager.releasePlayer()

        // Uses the same episode as above, so the expected title is "Coastline S1E2" at the 360p
        // resolution asserted earlier.
        vm.downloadEpisodes(listOf(second))
        val downloads = EntryPoints.get(activity.application, DownloadManagerEntryPoint::class.java).downloadManager()
        // observeDownloads().first() takes one snapshot per poll, and waitFor repeats it until the
        // queued entry appears.
        waitFor("the download") { runBlocking { downloads.observeDownloads().first() }.any { it.title == "Coastline S1E2" && it.resolution == "360p" } }
    }

    @Test
    fun aResolutionTheSeasonLacksKeepsTheEpisodeBeingWatched() {
        openSeasonOne()
        vm.selectEpisode(vm.uiState.value.episodes.first { it.ep == 2 })
        // Coastline has 360p and 720p: the 1080p fetch answers at 720p, without the 1080p episode
        vm.selectResolution(1080)
        // Waits for 720, the highest resolution the season offers that is below the requested
        // 1080, and then checks that episode 2 is still selected.
        waitFor("the episode at 720p") { vm.uiState.value.selectedEpisode?.resolution == 720 }
        assertEquals(2, vm.uiState.value.selectedEpisode?.ep)
    }

    @Test
    fun continueWatchingKeepsTheLastPosition() {
        openSeasonOne()
        vm.selectEpisode(vm.uiState.value.episodes.first { it.ep == 3 })
        // The continue-watching repository is read through MovieHomeViewModel, taken from the same
        // activity.
        val repo = ViewModelProvider(activity)[MovieHomeViewModel::class.java].continueWatchingRepository
        vm.saveProgress(5_000, 20_000)
        // Waits for the first save to land, so the later saves update an existing entry for "s1".
        waitFor("first save") { runBlocking { repo.getBySubjectId("s1") }?.lastPositionMs == 5_000L }
        vm.saveProgress(9_000, 20_000)
        // A zero position (a player not started yet) does not overwrite the last one.
        vm.saveProgress(0, 20_000)
        waitFor("last save") { runBlocking { repo.getBySubjectId("s1") }?.lastPositionMs == 9_000L }
        // Runs main-looper work posted up to 300 ms ahead, so any delayed write fires before the
        // final read, and the 9000 position must still hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val entry = runBlocking { repo.getBySubjectId("s1") }!!
        // The fields are compared as one string, so a failure shows season, episode, position and
        // resolution together.
        assertEquals("S1 E3 at 9000 ms, 360p", "S${entry.lastSeason} E${entry.lastEpisode} at ${entry.lastPositionMs} ms, ${entry.lastResolution}p")
    }
}
