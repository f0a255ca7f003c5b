package com.albelia.app.presentation.radio

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import com.albelia.app.App
import com.albelia.app.MainActivity
import com.albelia.app.core.network.BackendConfig
import com.albelia.app.data.repository.LocalSearchHistoryStore
import com.albelia.app.service.RadioPlaybackService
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

    @Before
    fun setUp() {
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start())
        // As the system would, each bound service answers binds with its own binder.
        bindable(RadioPlaybackService::class.java, MediaSessionService.SERVICE_INTERFACE)
        recorder = bindable(RadioRecorderService::class.java, null)
    }

    private val services = mutableListOf<ServiceController<*>>()

    @After
    fun tearDown() {
        // The service releases its session (media3 keeps session ids process-wide).
        services.forEach { it.destroy() }
        StubBackend.stop()
    }

    private fun <T : Service> bindable(cls: Class<T>, action: String?): T {
        val service = Robolectric.buildService(cls).create().also { services.add(it) }.get()
        val name = ComponentName(app, cls)
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(Intent(action).setComponent(name)))
        return service
    }

    private fun viewModel(): RadioViewModel {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return ViewModelProvider(activity)[RadioViewModel::class.java]
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // media3 and the player post delayed work on the main looper's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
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

    private fun recordAndStop(vm: RadioViewModel): String {
        playFirstStation(vm)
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
        assertFalse(vm.state.value.hasMore)

        vm.loadCountries()
        waitFor("the countries") { vm.state.value.countries.isNotEmpty() }
        assertEquals(60, vm.state.value.countries.single { it.name == "Tanzania" }.stationCount)

        vm.selectCountry("Tanzania")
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
        assertTrue(vm.state.value.searchResults.isEmpty())
        assertTrue(RadioStub.searchQueries.isEmpty())

        vm.onSearchQueryChanged("zanz")
        waitFor("the results") { vm.state.value.searchResults.isNotEmpty() }
        assertEquals(listOf("Zanzibar Waves"), vm.state.value.searchResults.map { it.title })
        vm.onSearchQueryChanged("tanzania")
        waitFor("the capped results") { vm.state.value.searchResults.size == 40 }
        vm.clearSearch()
        assertEquals("", vm.state.value.searchQuery)
        assertTrue(vm.state.value.searchResults.isEmpty())
    }

    @Test
    fun searchHistoryRemovesOneAndClears() {
        val vm = viewModel()
        runBlocking {
            vm.localSearchHistory.add(LocalSearchHistoryStore.CATEGORY_RADIO, "jazz")
            vm.localSearchHistory.add(LocalSearchHistoryStore.CATEGORY_RADIO, "taarab")
        }
        waitFor("the history") { vm.state.value.searchHistory.containsAll(listOf("taarab", "jazz")) }
        vm.removeSearchHistory("jazz")
        waitFor("the removal") { "jazz" !in vm.state.value.searchHistory }
        assertTrue("taarab" in vm.state.value.searchHistory)
        vm.clearSearchHistory()
        waitFor("the cleared history") { vm.state.value.searchHistory.isEmpty() }
    }
}
