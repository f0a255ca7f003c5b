/*
 * Covers the live TV player. SourceTypeHandler maps a source's type code to a play action,
 * DrmHelper builds the ClearKey JWK, and VideoPlayerManager, PlayerViewModel and
 * ModernPlayerViewModel handle failover against channel 101 from the backend. The player tests
 * start StubBackend, set the base URL property and a fixed ANDROID_ID before building
 * MainActivity, and tearDown stops the backend after every test. Channel 101's sources come in the
 * order 1001, 1002, 1003: the first fails, the second plays the clip and the third is a web page.
 */
package com.albelia.app.player

import android.content.Context
import android.os.Looper
import android.provider.Settings
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.albelia.app.MainActivity
import com.albelia.app.core.network.BackendConfig
import com.albelia.app.data.dto.SourceDto
import com.albelia.app.presentation.player.ModernPlayerViewModel
import com.albelia.app.presentation.player.PlayerViewModel
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.albelia.app.service.VideoPlaybackService
import com.albelia.app.waitFor
import com.albelia.stubs.LiveTvStub
import com.albelia.stubs.StubBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The live player: each source type's route, ClearKey, and a failing source reported so the next is tried. */
@RunWith(RobolectricTestRunner::class)
class LivePlayerTest {

    @After
    fun tearDown() = StubBackend.stop()

    /**
     * Builds a SourceDto with id 1, setting by name only the fields the routing reads. Headers
     * default to A=1, and the license URL is fixed.
     */
    private fun source(type: String?, url: String = "http://h/a.m3u8", streamUrl: String? = null, headers: Map<String, String>? = mapOf("A" to "1"),
                       licenseHeaders: Map<String, String>? = null, manifestHeaders: Map<String, String>? = null, token: String? = null) =
        SourceDto(1, "s", type, url, headers, false, streamUrl, null, null, "http://lic", licenseHeaders, manifestHeaders, null, null, token)

    @Test
    fun eachSourceTypeRoutesToItsAction() {
        // Type 0 plays the source URL directly with the source's headers.
        assertEquals(PlayAction.DirectPlay("http://h/a.m3u8", mapOf("A" to "1")), SourceTypeHandler.resolve(source("0")))
        // Type 1 plays its stream URL rather than the main URL.
        assertEquals("http://h/s", (SourceTypeHandler.resolve(source("1", streamUrl = "http://h/s")) as PlayAction.DirectPlay).url)
        assertEquals(PlayAction.WebViewPlay("http://h/a.m3u8"), SourceTypeHandler.resolve(source("2")))
        // Type 7 adds license-based DRM and passes the license headers through unchanged.
        val widevine = SourceTypeHandler.resolve(source("7", licenseHeaders = mapOf("A" to "9", "B" to "2"))) as PlayAction.DirectPlay
        assertEquals("widevine", widevine.drmType)
        assertEquals(mapOf("A" to "9", "B" to "2"), widevine.licenseHeaders)
        // Type 8 passes the source's token along as the ClearKey token.
        val clearkey = SourceTypeHandler.resolve(source("8", token = "0a:0b")) as PlayAction.DirectPlay
        assertEquals("clearkey" to "0a:0b", clearkey.drmType to clearkey.clearkeyToken)
        // type 9: a blank stream URL counts as none; manifest headers win when present
        val auto = SourceTypeHandler.resolve(source("9", streamUrl = " ", manifestHeaders = mapOf("M" to "1"))) as PlayAction.DirectPlay
        assertEquals("http://h/a.m3u8" to mapOf("M" to "1"), auto.url to auto.headers)
        // An unknown type such as 5, and a missing type, both give an Error action.
        assertTrue(SourceTypeHandler.resolve(source("5")) is PlayAction.Error)
        assertTrue(SourceTypeHandler.resolve(source(null)) is PlayAction.Error)
    }

    @Test
    fun clearKeyTokenBecomesAJwkAndABadTokenIsRefused() {
        val jwk = DrmHelper.generateClearKeyJwk("00112233445566778899aabbccddeeff:ffeeddccbbaa99887766554433221100")
        // A hex key id and key joined by a colon become a JWK holding both in URL-safe base64
        // without padding, so each 16-byte value is 22 characters.
        assertEquals("""{"keys":[{"kty":"oct","kid":"ABEiM0RVZneImaq7zN3u_w","k":"_-7dzLuqmYh3ZlVEMyIRAA"}],"type":"temporary"}""", jwk)
        // A token with three colon-separated parts fails instead of producing a JWK.
        assertTrue(runCatching { DrmHelper.generateClearKeyJwk("a:b:c") }.isFailure)
        // The item from clearKeyMediaItem carries the ClearKey scheme UUID in its DRM
        // configuration.
        assertEquals(androidx.media3.common.C.CLEARKEY_UUID, VideoPlayerManager.clearKeyMediaItem("http://h/a").localConfiguration!!.drmConfiguration!!.scheme)
    }

    @Test
    fun aFailingSourceIsReportedThenTheNextPlays() = runBlocking {
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start())
        val context = ApplicationProvider.getApplicationContext<Context>()
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "player-test-device")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val manager = VideoPlayerManager(activity.application, DreamBoxPlayerFactory())

        manager.playChannel(101, null)
        // playChannel loads all three sources and selects the first one.
        assertEquals(listOf(1001, 1002, 1003), manager.sources.value.map { it.id })
        assertEquals(1001, manager.currentSourceId.value)
        assertEquals("Azam Sports 1", manager.metadata.value?.title)
        // Source 1001's failure is reported asynchronously through the error flow.
        waitFor("the broken source's error") { manager.error.value != null }

        manager.playSourceAsync(101, manager.sources.value[1])
        // Playing another source clears the previous error at once, before its stream is even
        // requested.
        assertNull(manager.error.value)
        // The backend's record of the clip request shows that source 1002 really started loading.
        waitFor("the clip") { "/media/clip.wav" in LiveTvStub.mediaRequests }
        assertNotNull(manager.player)

        // a web source is no error: the player is released for the WebView player
        manager.playSourceAsync(101, manager.sources.value[2])
        assertNull(manager.error.value)
        assertNull(manager.player)
    }

    @Test
    fun playerViewModelFailsOverPlaysInTheBackgroundAndStopsAfterTheLastSource() {
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start())
        val context = ApplicationProvider.getApplicationContext<Context>()
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "player-test-device")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val vm = ViewModelProvider(activity)[PlayerViewModel::class.java]

        vm.loadAndPlay(101, 1001)
        // the broken first source fails in the player, so the next one plays
        waitFor("the next source") { vm.state.value.selectedSource?.id == 1002 && vm.state.value.isPlayingHls }
        waitFor("the clip") { "/media/clip.wav" in LiveTvStub.mediaRequests }
        val started = shadowOf(activity.application).nextStartedService
        assertEquals(VideoPlaybackService.ACTION_START, started.action)
        // Playing the live stream starts VideoPlaybackService with ACTION_START. Running that same
        // intent by hand gives a service whose single session wraps the view model's own player.
        val service = Robolectric.buildService(VideoPlaybackService::class.java, started).create().startCommand(0, 1).get()
        assertSame(vm.player, service.sessions.single().player)
        // the notification's tap reopens this channel's player
        assertEquals(101, shadowOf(service.sessions.single().sessionActivity).savedIntent.getIntExtra("extra_channel_id", 0))

        vm.tryNextSource()
        // the web source goes to the WebView player, the player released
        assertEquals(1003, vm.state.value.selectedSource?.id)
        assertTrue(vm.state.value.webViewSourceUrl!!.endsWith("/media/player.html"))
        assertNull(vm.player)
        // Past the last source, the error says every source failed, and the selection stays on
        // 1003 rather than wrapping back to the first.
        vm.tryNextSource()
        assertEquals("All available sources have failed. Please try again later.", vm.state.value.errorMessage)
        assertEquals(1003, vm.state.value.selectedSource?.id)
    }

    @Test
    fun aWebSourceOpensTheWebViewPlayerAndAPickFailsOverFromItself() {
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start())
        Settings.Secure.putString(ApplicationProvider.getApplicationContext<Context>().contentResolver, Settings.Secure.ANDROID_ID, "player-test-device")
        val vm = ViewModelProvider(Robolectric.buildActivity(MainActivity::class.java).setup().get())[PlayerViewModel::class.java]

        vm.loadAndPlay(101, 1003)
        waitFor("the web source's page") { vm.state.value.webViewSourceUrl?.endsWith("/media/player.html") == true }
        // Starting at the web source shows its page with no error and no player.
        assertEquals(1003 to null, vm.state.value.selectedSource?.id to vm.state.value.errorMessage)
        assertNull(vm.player)
        // the broken source picked fails over to the one after it
        vm.manuallySelectSource(vm.state.value.sources[0])
        waitFor("the source after the picked one") { vm.state.value.selectedSource?.id == 1002 && vm.state.value.isPlayingHls }
    }

    @Test
    fun modernPlayerControlsSelectorsMetadataAndCategories() {
        val base = StubBackend.start()
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, base)
        Settings.Secure.putString(ApplicationProvider.getApplicationContext<Context>().contentResolver, Settings.Secure.ANDROID_ID, "player-test-device")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val vm = ViewModelProvider(activity)[ModernPlayerViewModel::class.java]
        // The test builds its own ExoPlayer on the clip and passes it in, so the assertions can
        // read that player directly.
        val exo = ExoPlayer.Builder(activity).build().apply { setMediaItem(MediaItem.fromUri(base + "media/clip.wav")); prepare() }
        vm.initializePlayer(exo)
        vm.togglePlayPause()
        assertTrue(exo.playWhenReady)
        vm.seekTo(5_000)
        vm.seekBackward()
        // A backward step from 5 000 ms ends exactly at 0.
        assertEquals(0L, exo.currentPosition)

        vm.toggleControlsVisibility()
        vm.showQualitySelector()
        // Controls start out shown, so one toggle hides them, and the quality selector opens
        // regardless of the controls.
        assertEquals(false to true, vm.state.value.showControls to vm.state.value.showQualitySelector)
        vm.hideQualitySelector()
        assertFalse(vm.state.value.showQualitySelector)

        // Loads metadata for source 1002 of channel 101. Picking the second listed quality then
        // makes 720p current.
        vm.loadPlayerMetadata(1002, 101)
        waitFor("the metadata") { vm.state.value.metadata != null }
        assertEquals("Live · Main HD", vm.state.value.metadata!!.now_playing)
        vm.selectQuality(vm.state.value.metadata!!.qualities[1])
        assertEquals("720p", vm.state.value.currentQuality?.resolution)

        // loading a media picks its default quality and audio track, then fills the channel browser
        vm.loadMedia(1002)
        // The wait needs three categories and both loading flags cleared, because the channel
        // browser fills only after the media has loaded.
        waitFor("the channel browser") { vm.state.value.categories.size == 3 && !vm.state.value.isLoadingChannels && !vm.state.value.isLoading }
        assertEquals("auto" to "sw", vm.state.value.currentQuality?.resolution to vm.state.value.currentAudioTrack?.language)
        assertEquals(listOf("Sports", "News", "Kids"), vm.state.value.categories.map { it.name })
    }

}
