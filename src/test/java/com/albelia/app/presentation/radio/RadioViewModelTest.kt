/*
 * Drives the radio view model through real playback and recorder services, against StubBackend and
 * RadioStub. Before each test both services are created and bound. Each viewModel() call builds a
 * new activity, which stands for a restart while stored data and the running services carry over.
 * A local waitFor steps the main looper's clock and real time together, because media3 and the
 * player schedule work on both. Tests cover country browsing and paging, favourites, search and
 * its history, playback through the session, and recording, renaming, discarding or stopping from
 * the notification.
 */
package com.albelia.app.presentation.radio

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.albelia.app.App
import com.albelia.app.MainActivity
import com.albelia.app.core.network.BackendConfig
import com.albelia.app.service.RadioRecorderService
import com.albelia.stubs.RadioStub
import com.albelia.stubs.StubBackend
import java.io.File
import java.time.Duration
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
import org.robolectric.android.controller.ServiceController

/**
 * RadioViewModel as Hilt builds it for the activity, playing through RadioPlaybackService and
 * recording with RadioRecorderService, against the stand-in backend's radio directory.
 */
@RunWith(RobolectricTestRunner::class)
class RadioViewModelTest {
    private val app get() = ApplicationProvider.getApplicationContext<App>()
    private lateinit var recorder: RadioRecorderService
    private lateinit var recorderService: ServiceController<RadioRecorderService>

    @Before
    fun setUp() {
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start())
        // Both services exist before any view model; both are kept for tearDown, and the recorder
        // is also kept directly so tests can read its state and send intents to it.
        val (playback, recording) = RadioServiceBinding.install(app)
        services += listOf(playback, recording)
        recorderService = recording
        recorder = recording.get()
    }

    /**
     * Initialised when the instance is built, so it already exists when setUp adds to it.
     */
    private val services = mutableListOf<ServiceController<*>>()

    @After
    fun tearDown() {
        // The service releases its session (media3 keeps session ids process-wide).
        services.forEach { it.destroy() }
        StubBackend.stop()
    }

    /**
     * Kept only to add the latest state to the timeout message in waitFor.
     */
    private var lastVm: RadioViewModel? = null

    /**
     * A new activity brings a new ViewModelStore, so every call returns a fresh view model.
     */
    private fun viewModel(): RadioViewModel {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return ViewModelProvider(activity)[RadioViewModel::class.java].also { lastVm = it }
    }

    /**
     * Polls cond for up to 30 seconds, and on timeout the failure message carries the last view
     * model's state.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" + (lastVm?.state?.value ?: "") }
            // media3 and the player post delayed work on the main looper's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // The real sleep lets work on other threads advance between looper steps.
            Thread.sleep(20)
        }
    }

    private fun playFirstStation(vm: RadioViewModel) {
        waitFor("the stations") { vm.state.value.apiStations.isNotEmpty() }
        // Once its controller connects, the view model binds the recorder too.
        waitFor("the player connection") { shadowOf(app).boundServiceConnections.size >= 2 }
        vm.playStation(vm.state.value.apiStations.first())
        waitFor("playback") { vm.state.value.isPlaying }
    }

    /**
     * Pass playing = true when a station already plays, to skip starting it again. The method
     * waits until the recorder's output file has bytes, so there is audio to save, then returns
     * the path the view model saved after stopping.
     */
    private fun recordAndStop(vm: RadioViewModel, playing: Boolean = false): String {
        if (!playing) playFirstStation(vm)
        vm.startRecording()
        waitFor("the recording") { vm.state.value.isRecording && File(recorder.state.value.outputFilePath!!).length() > 0 }
        vm.stopRecording()
        return vm.state.value.savedRecordingPath!!
    }

    @Test
    fun browseShowsTheDetectedCountryThenAnotherCountryInPages() {
        val vm = viewModel()
        waitFor("the detected country's stations") { vm.state.value.apiStations.isNotEmpty() }
        assertEquals("Kenya", vm.state.value.selectedCountry)
        // Kenya's stations fit in one page, so there is nothing more to load.
        assertFalse(vm.state.value.hasMore)

        vm.loadCountries()
        waitFor("the countries") { vm.state.value.countries.isNotEmpty() }
        assertEquals(60, vm.state.value.countries.single { it.name == "Tanzania" }.stationCount)

        vm.selectCountry("Tanzania")
        // Tanzania's 60 stations arrive as 50 on the first page and 10 on the second (50 + 10 =
        // 60), leaving currentPage at 1 and hasMore false.
        waitFor("the first page") { vm.state.value.apiStations.size == 50 }
        assertTrue(vm.state.value.hasMore)
        vm.loadMoreStations()
        waitFor("the second page") { vm.state.value.apiStations.size == 60 }
        assertEquals("Clouds FM", vm.state.value.apiStations.first().title)
        assertEquals(1, vm.state.value.currentPage)
        assertFalse(vm.state.value.hasMore)
    }

    @Test
    fun undetectedCountryFallsBackToTanzania() {
        // With no detected country the view model falls back to Tanzania, whose first page holds
        // 50 stations.
        RadioStub.clientCountries.clear()
        val vm = viewModel()
        waitFor("the fallback country's stations") { vm.state.value.apiStations.isNotEmpty() }
        assertEquals("Tanzania", vm.state.value.selectedCountry)
        assertEquals(50, vm.state.value.apiStations.size)
    }

    @Test
    fun favouritesToggleAndStayAfterARestart() {
        val vm = viewModel()
        waitFor("the stations") { vm.state.value.apiStations.isNotEmpty() }
        val station = vm.state.value.apiStations[2]
        vm.toggleFavourite(station)
        waitFor("the favourite") { station.id in vm.state.value.favouriteIds }

        // The second view model finds the favourite only through storage, and toggling it there
        // removes it.
        val restarted = viewModel()
        waitFor("the kept favourite") { restarted.state.value.favouriteStations.map { it.id } == listOf(station.id) }
        restarted.toggleFavourite(restarted.state.value.favouriteStations.single())
        waitFor("the removal") { restarted.state.value.favouriteIds.isEmpty() }
    }

    @Test
    fun searchNeedsTwoCharactersAndReturnsAtMostForty() {
        val vm = viewModel()
        vm.onSearchQueryChanged("z")
        waitFor("the short query") { vm.state.value.searchQuery == "z" }
        // A one-letter query gives no results and sends no request, so RadioStub.searchQueries
        // stays empty.
        assertTrue(vm.state.value.searchResults.isEmpty())
        assertTrue(RadioStub.searchQueries.isEmpty())

        vm.onSearchQueryChanged("zanz")
        waitFor("the results") { vm.state.value.searchResults.isNotEmpty() }
        assertEquals(listOf("Zanzibar Waves"), vm.state.value.searchResults.map { it.title })
        vm.onSearchQueryChanged("tanzania")
        // "tanzania" matches more stations than are returned, and the results stop at 40.
        waitFor("the capped results") { vm.state.value.searchResults.size == 40 }
        vm.clearSearch()
        // clearSearch takes effect at once, so no wait is needed.
        assertEquals("", vm.state.value.searchQuery)
        assertTrue(vm.state.value.searchResults.isEmpty())
    }

    @Test
    fun searchesWithResultsJoinTheHistoryThatRemovesOneAndClears() {
        val vm = viewModel()
        vm.onSearchQueryChanged("zanz")
        waitFor("the first search recorded") { vm.state.value.searchHistory.firstOrNull() == "zanz" }
        vm.onSearchQueryChanged("nothing like it")
        // Two queries reached RadioStub: the query without results was still sent, but it is not
        // kept in the history.
        waitFor("the search without results") { RadioStub.searchQueries.size == 2 && !vm.state.value.isSearching }
        vm.onSearchQueryChanged("tanzania")
        // The history lists the newest search first, so "tanzania" comes before "zanz".
        waitFor("the history") { vm.state.value.searchHistory.take(2) == listOf("tanzania", "zanz") }
        assertFalse("nothing like it" in vm.state.value.searchHistory)
        // sent to the backend's history too
        waitFor("the tracked searches") { runBlocking { com.albelia.app.Retrofit.apiService.getSearchHistory("radio", 20).body()!!.data } == listOf("tanzania", "zanz") }
        vm.removeSearchHistory("zanz")
        waitFor("the removal") { "zanz" !in vm.state.value.searchHistory }
        assertTrue("tanzania" in vm.state.value.searchHistory)
        vm.clearSearchHistory()
        waitFor("the cleared history") { vm.state.value.searchHistory.isEmpty() }
    }

    @Test
    fun playsThroughThePlaybackServiceAndRestoresTheStationFromTheSession() {
        val vm = viewModel()
        playFirstStation(vm)
        val station = vm.state.value.apiStations.first()
        // The title arrives through the session's metadata once playback starts.
        waitFor("the session's metadata") { vm.state.value.currentTitle == station.title }
        vm.togglePlayPause()
        waitFor("the pause") { !vm.state.value.isPlaying }
        vm.togglePlayPause()
        waitFor("playing again") { vm.state.value.isPlaying }
        vm.showFullPlayer()
        // Full-player visibility changes synchronously.
        assertTrue(vm.state.value.isFullPlayerVisible)
        vm.hideFullPlayer()
        assertFalse(vm.state.value.isFullPlayerVisible)

        // A new screen finds the station the service plays in the session's metadata.
        val restored = viewModel()
        waitFor("the restored station") { restored.state.value.currentStation?.title == station.title }

        restored.stopPlayback()
        // The first view model sees the stop as well, since both control the same playback
        // service.
        waitFor("the stop") { !vm.state.value.isPlaying }
        restored.closeMiniPlayer()
        // closeMiniPlayer clears currentStation at once.
        assertNull(restored.state.value.currentStation)
    }

    @Test
    fun recordsThenRenamesAndSavesInTheSaveDirectory() {
        val vm = viewModel()
        val recorded = recordAndStop(vm)
        assertFalse(vm.state.value.isRecording)
        assertTrue(File(recorded).length() > 0)

        vm.renameAndSaveRecording(recorded, "Evening show!")
        waitFor("the saved recording") { vm.state.value.lastSavedRecordingPath != null }
        val saved = File(vm.state.value.lastSavedRecordingPath!!)
        // "Evening show!" is saved as "Evening show.mp3": the "!" is dropped and the extension
        // added, and the recorded file is gone afterwards.
        assertEquals("Evening show.mp3", saved.name)
        assertTrue(saved.length() > 0)
        assertFalse(File(recorded).exists())
        assertEquals(saved.parent, vm.getSaveDirectory())

        // A second recording given the same name keeps its own file and leaves the first whole.
        val second = recordAndStop(vm, playing = true)
        vm.renameAndSaveRecording(second, "Evening show")
        // The second save ends at its own recorded path instead of replacing "Evening show.mp3",
        // and both files still hold data.
        waitFor("the second saved recording") { vm.state.value.lastSavedRecordingPath == second }
        assertTrue(saved.length() > 0 && File(second).length() > 0)
    }

    @Test
    fun recordingWarningChoiceIsKept() {
        // The choice set through one view model is read back by a new one built from a new
        // activity.
        viewModel().setDontShowRecordingWarning(true)
        val restarted = viewModel()
        waitFor("the kept choice") { restarted.state.value.dontShowRecordingWarning }
    }

    @Test
    fun discardedRecordingLeavesNoFile() {
        val vm = viewModel()
        val recorded = recordAndStop(vm)
        vm.discardRecording(recorded)
        assertFalse(File(recorded).exists())
        assertNull(vm.state.value.savedRecordingPath)
    }

    @Test
    fun recordersStopActionEndsTheRecording() {
        val vm = viewModel()
        playFirstStation(vm)
        vm.startRecording()
        waitFor("the recording") { vm.state.value.isRecording && File(recorder.state.value.outputFilePath!!).length() > 0 }
        val shown = shadowOf(recorder).lastForegroundNotification
        // The notification's single action ends the recording; its intent is delivered to the
        // recorder as a start command, as a tap would deliver it.
        recorderService.withIntent(shadowOf(shown.actions.single().actionIntent).savedIntent).startCommand(0, 1)
        waitFor("the stopped recording") { !vm.state.value.isRecording }
        // The recorder's savedFilePath points at the finished recording.
        assertTrue(File(recorder.state.value.savedFilePath!!).length() > 0)
    }
}
