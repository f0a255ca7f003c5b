/*
 * Drives the music view model against a running MusicPlayerService through MusicApp. Each test
 * checks the UI state the view model exposes and, where it matters, the media controller, the
 * service's player or its audio engine. Calls that reach the service travel through the controller
 * on the main looper, so results are polled with music.waitFor rather than read straight after the
 * call. Every test gets a fresh MusicApp, and tearDown closes its backend, service, activity and
 * database singleton.
 */
package com.albelia.app.music

import androidx.media3.common.Player
import app.cache.StreamCacheEntry
import com.albelia.app.data.cache.MusicDatabase
import com.albelia.app.music.MusicApp.Companion.LOST
import com.albelia.app.music.MusicApp.Companion.NYOTA
import com.albelia.app.music.MusicApp.Companion.PWANI
import com.albelia.app.music.MusicApp.Companion.SAFARI
import com.albelia.stubs.MusicStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import overlay.VideoOverlayState

/** Playback through MusicPlayerService, the queue, repeat and shuffle, the sleep timer, the audio effects and music video mode. */
@RunWith(RobolectricTestRunner::class)
class MusicPlaybackTest {
    /**
     * JUnit builds one instance per test method, so this gives each test its own backend, service
     * and activity.
     */
    private val music = MusicApp()

    @After fun tearDown() = music.close()

    /**
     * A null anywhere in the chain, such as no controller yet or nothing queued, gives null, so
     * waitFor conditions stay false instead of throwing.
     */
    private fun currentUri() = music.vm.mediaController?.currentMediaItem?.localConfiguration?.uri?.toString()

    @Test
    fun songPlaysFromTheBackendStreamWhenNewPipeHasNone() {
        music.vm.playSong(NYOTA)
        // The URL is matched by its ending because the base part is whatever StubBackend.start
        // returned for this run.
        music.waitFor("the stream") { currentUri()?.endsWith("/media/music/msc00001.wav") == true }
        // A count of exactly one shows that resolving the stream asked the backend once.
        assertEquals(1, MusicStub.streamRequests["msc00001"])
        assertEquals("audio/wav", music.state.currentFormat)
        // READY and ENDED both count, because the short song can finish before a poll sees READY.
        music.waitFor("playback") { music.vm.mediaController!!.playbackState in listOf(Player.STATE_READY, Player.STATE_ENDED) }
        assertEquals(listOf("msc00001"), music.state.queue.map { it.videoId })
        // the tiny stream may already have ended on a slow machine: the toggle pauses only a playing song
        val wasPlaying = music.vm.mediaController!!.isPlaying
        music.vm.togglePlayPause()
        // playWhenReady must be the opposite of what isPlaying showed: a playing song goes to
        // false, and an ended one goes to true.
        assertEquals(!wasPlaying, music.vm.mediaController!!.playWhenReady)
        music.vm.mediaController!!.pause() // the seek is read on a paused song (a second toggle would play an ended one again)
        music.vm.seekTo(1_000)
        // read on the service's player: the controller's copy of a paused position may stay at the one before the seek
        val player = music.service.get().sessions.first().player
        // The test accepts a 100 ms window above the 1 000 ms target rather than one exact value.
        music.waitFor("the seek") { player.currentPosition in 1_000..1_100 }
    }

    @Test
    fun backendStreamUrlIsCachedForSixHours() = runBlocking {
        val first = music.vm.resolveStreamUrl("msc00001")
        // The second resolve within the cache span reuses the stored URL, so the request count
        // stays at 1.
        assertEquals(first?.url, music.vm.resolveStreamUrl("msc00001")?.url)
        assertEquals(1, MusicStub.streamRequests["msc00001"])
        val sevenHoursAgo = System.currentTimeMillis() - 7 * 60 * 60 * 1000L
        // This overwrites the row with one stamped seven hours back and a six-hour span (21 600
        // 000 ms). The next resolve returns the first URL, not the row's, and the count reaches 2,
        // so an entry older than its span is fetched again.
        MusicDatabase.INSTANCE!!.streamCacheDao().putStreamCache(StreamCacheEntry("msc00001", sevenHoursAgo, 6 * 60 * 60 * 1000L, "http://expired", null))
        assertEquals(first?.url, music.vm.resolveStreamUrl("msc00001")?.url)
        assertEquals(2, MusicStub.streamRequests["msc00001"])
    }

    @Test
    fun failedStreamRollsBackToThePreviousSongWithItsError() {
        music.vm.playSong(NYOTA)
        music.waitFor("the first stream") { currentUri()?.contains("msc00001") == true }
        // LOST's stream fails on the backend, and the view model must put NYOTA back as the
        // current song instead of leaving the failed one.
        music.vm.playSong(LOST)
        music.waitFor("the failure") { music.state.streamError != null }
        // The error message quotes the title of the song that failed, not its id.
        assertEquals("\"Lost Signal\" is unavailable", music.state.streamError)
        assertEquals("msc00001", music.state.currentVideoId)
        assertEquals("Nyota Njema", music.state.currentSong?.title)
        music.vm.clearStreamError()
        assertEquals(null, music.state.streamError)
    }

    @Test
    fun queueEditsAreSavedAndComeBackOnTheNextStart() {
        music.vm.playQueue(listOf(NYOTA, PWANI), 0)
        music.waitFor("the first song") { currentUri()?.contains("msc00001") == true }
        // addToQueue appends at the end, while playNext inserts right after the current item. From
        // [1, 2], SAFARI makes [1, 2, 3] and LOST then makes [1, 4, 2, 3].
        music.vm.addToQueue(SAFARI)
        music.vm.playNext(LOST)
        assertEquals(listOf("msc00001", "msc00004", "msc00002", "msc00003"), music.state.queue.map { it.videoId })
        // Moving index 3 (msc00003) to 1 turns [1, 4, 2, 3] into [1, 3, 4, 2]. Removing index 2
        // (msc00004) then leaves [1, 3, 2].
        music.vm.moveQueueItem(3, 1)
        music.vm.removeFromQueue(2)
        assertEquals(listOf("msc00001", "msc00003", "msc00002"), music.state.queue.map { it.videoId })
        music.vm.skipToNext()
        music.waitFor("the next song") { currentUri()?.contains("msc00003") == true }
        music.vm.skipToPrevious()
        music.waitFor("the previous song") { music.state.currentVideoId == "msc00001" }
        music.vm.seekToQueueIndex(2)
        music.waitFor("the chosen song") { currentUri()?.contains("msc00002") == true }
        // Half a second of looper time lets the edited queue be saved before the activity is torn
        // down.
        music.idle(500)

        // restart keeps the service but rebuilds the activity and view model, so the queue seen
        // next is the one read back from storage.
        music.restart()
        music.waitFor("the saved queue") { music.state.queue.isNotEmpty() }
        assertEquals(listOf("msc00001", "msc00003", "msc00002"), music.state.queue.map { it.videoId })
        music.vm.stopPlayback()
        assertTrue(music.state.queue.isEmpty())
        assertEquals(null, music.state.currentSong)
    }

    @Test
    fun repeatCyclesOffAllOneAndShuffleToggles() {
        val controller = music.vm.mediaController!!
        music.waitFor("the player's repeat mode shown") { music.state.repeatMode == controller.repeatMode }
        // Each cycleRepeat is recorded as a (state, controller) pair, so the state and the player
        // must change together. Starting from off, the order is ALL, ONE, then back to OFF.
        val seen = (1..3).map { music.vm.cycleRepeat(); music.state.repeatMode to controller.repeatMode }
        assertEquals(listOf(Player.REPEAT_MODE_ALL, Player.REPEAT_MODE_ONE, Player.REPEAT_MODE_OFF).map { it to it }, seen)
        music.vm.toggleShuffle()
        assertTrue(controller.shuffleModeEnabled)
        assertTrue(music.state.isShuffleEnabled)
    }

    @Test
    fun sleepTimerPausesWhenItEndsAndCanBeCancelled() {
        music.vm.playSong(NYOTA)
        music.waitFor("playback") { music.vm.mediaController!!.playWhenReady && currentUri() != null }
        // With a two-minute timer, 61 s later the remaining value is between 1 and 60 000 ms, so
        // it counts down instead of holding 120 000. Another 60 s passes the 120 s mark, so the
        // timer has ended and playback is paused.
        music.vm.startSleepTimer(2)
        assertTrue(music.state.sleepTimerActive)
        music.idle(61_000)
        assertTrue(music.state.sleepTimerDurationMs in 1..60_000)
        music.idle(60_000)
        assertFalse(music.state.sleepTimerActive)
        assertFalse(music.vm.mediaController!!.playWhenReady)

        music.vm.startSleepTimer(1)
        music.vm.cancelSleepTimer()
        assertFalse(music.state.sleepTimerActive)
    }

    @Test
    fun audioEffectsReachThePlayer() {
        // The engine is taken from the running service, so these assertions see what the player
        // received and not only the UI state.
        val engine = music.service.get().audioEngine
        music.vm.setEqualizerEnabled(true)
        music.vm.setEqualizerBand(1, 600)
        music.vm.setTempo(1.5f)
        music.vm.setSkipSilence(true)
        music.vm.setNormalization(true)
        assertTrue(engine.equalizerEnabled)
        assertEquals(600.toShort(), engine.bandLevels[1])
        assertEquals(600.toShort(), music.state.eqBands[1])
        assertTrue(engine.skipSilenceEnabled && engine.normalizationEnabled)
        // The speed reaches the controller's playback parameters asynchronously, hence the wait.
        music.waitFor("the tempo") { music.vm.mediaController!!.playbackParameters.speed == 1.5f }
        music.vm.setPitch(12f)
        // A pitch of 12 stays 12 in the state, while the engine gets 2.0, which matches 2^(12/12):
        // twelve semitones doubles the pitch.
        assertEquals(2.0f, engine.pitch)
        assertEquals(12f, music.state.pitch)
    }

    @Test
    fun musicVideoTakesOverFullThenMiniAndClosingResumesTheSong() {
        music.vm.loadStreamFormats("vidNews0001")
        music.waitFor("the video stream") { music.state.currentVideoUrl != null }
        // The URL chosen for the video id is its 360p file.
        assertTrue(music.state.currentVideoUrl!!.endsWith("/youtube/media/vidNews0001/360p.mp4"))
        music.vm.mediaController!!.repeatMode = Player.REPEAT_MODE_ONE // the tone keeps playing
        music.vm.playSong(NYOTA)
        music.waitFor("the song playing") { music.state.isPlaying }
        music.vm.setVideoOverlayState(VideoOverlayState.FULLSCREEN)
        // Switching the overlay to full screen pauses the song, both in the controller and in the
        // state.
        music.waitFor("the song paused") { !music.vm.mediaController!!.playWhenReady && !music.state.isPlaying }
        music.vm.initVideoPlayer(music.state.currentVideoUrl!!, null)
        val video = music.vm.getSharedExoPlayer()!!
        music.vm.videoSeekTo(1_000)
        // videoSeekTo acts on the shared video player at once, so the position is read without a
        // wait.
        assertEquals(1_000L, video.currentPosition)
        music.vm.setVideoOverlayState(VideoOverlayState.MINI)
        // Shrinking to the mini overlay keeps the very same player instance, so the video is not
        // rebuilt.
        assertSame(video, music.vm.getSharedExoPlayer())
        music.vm.setVideoOverlayState(VideoOverlayState.NONE)
        // Closing the overlay releases the shared player, and the song then resumes.
        assertNull(music.vm.getSharedExoPlayer())
        music.waitFor("the song playing again") { music.state.isPlaying }

        // A local video goes straight to full screen with its content URI as the player's item,
        // and the song is paused for it.
        music.vm.playLocalVideoFullscreen("content://media/external/video/media/8")
        assertEquals(VideoOverlayState.FULLSCREEN, music.state.videoOverlayState)
        assertEquals("content://media/external/video/media/8", music.vm.getSharedExoPlayer()!!.currentMediaItem!!.localConfiguration!!.uri.toString())
        music.waitFor("the song paused for the video") { !music.state.isPlaying }
    }
}
