/*
 * Tests lyrics and liking against the stubbed services. Playing a song loads its lyrics: LRCLIB's
 * synced lines, else LRCLIB's plain lines spread over the song, else the backend's lyrics. The
 * backend's lyrics can also be translated. A like is shown in the state at once, handed to the
 * player service by an intent, sent to the backend and stored on the device. The notification's
 * favourite command undoes it.
 */
package com.albelia.app.music

import android.content.Intent
import android.os.Bundle
import androidx.media3.session.SessionCommand
import androidx.test.core.app.ApplicationProvider
import com.albelia.app.data.dto.LyricsData
import com.albelia.app.data.local.db.LocalSongRepository
import com.albelia.app.music.MusicApp.Companion.NYOTA
import com.albelia.app.music.MusicApp.Companion.PWANI
import com.albelia.app.music.MusicApp.Companion.SAFARI
import com.albelia.app.service.MusicPlayerService
import com.albelia.stubs.MusicStub
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Lyrics (LRCLIB synced, then plain, then the backend with its translation) and liking a song. */
@RunWith(RobolectricTestRunner::class)
class MusicLyricsAndLikeTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own MusicApp, closed in
     * tearDown.
     */
    private val music = MusicApp()

    @After fun tearDown() = music.close()

    @Test
    fun syncedLyricsFromLrclibFollowTheirTimestamps() {
        music.vm.playSong(NYOTA)
        music.waitFor("the lyrics") { music.state.lyricsLines.isNotEmpty() }
        // The synced timestamps become milliseconds: 1 s, 5.5 s and 10.25 s.
        assertEquals(listOf(1_000L, 5_500L, 10_250L), music.state.lyricsLines.map { it.timeMs })
        assertEquals("Nyota njema angani", music.state.lyricsLines.first().text)
    }

    @Test
    fun lrclibWithoutSyncedLyricsFallsBackToPlainLinesSpreadOverTheSong() {
        music.vm.playSong(PWANI)
        music.waitFor("the lyrics") { music.state.lyricsLines.isNotEmpty() }
        val lines = music.state.lyricsLines
        assertEquals(listOf("Upepo wa pwani", "Unavuma taratibu", "Mawimbi yanacheza", "Jua linazama"), lines.map { it.text })
        assertEquals(0L, lines.first().timeMs)
        // Plain lines start at 0, and each later line starts strictly after the one before it.
        assertTrue(lines.zipWithNext().all { (a, b) -> b.timeMs > a.timeMs })
        // A blank line between verses takes no share of the song.
        val verses = music.vm.parseLyricsToLines(LyricsData("Upepo wa pwani\nUnavuma taratibu\n\nMawimbi yanacheza\nJua linazama"))
        // The blank line is dropped, and the four lines sit at 0, t, 2t and 3t, where t is the
        // second line's time.
        assertEquals((0L..3L).map { it * verses[1].timeMs }, verses.map { it.timeMs })
    }

    @Test
    fun backendLyricsWhenLrclibHasNoneAndTheirTranslation() {
        music.vm.playSong(SAFARI)
        music.waitFor("the lyrics") { music.state.lyricsLines.isNotEmpty() }
        assertEquals(listOf("Barabara ya safari", "Milima mbele yetu"), music.state.lyricsLines.map { it.text })
        // Asks for an English translation, which fills translatedText on each line.
        music.vm.toggleLyricsTranslation(true, "en")
        music.waitFor("the translation") { music.state.lyricsLines.firstOrNull()?.translatedText != null }
        assertEquals("The road of the journey", music.state.lyricsLines.first().translatedText)
        assertTrue(music.state.lyricsTranslationEnabled)
    }

    /**
     * Reads the first value from the repository's local liked-songs flow.
     */
    private fun likedOnTheDevice() = runBlocking { music.vm.repository.getLikedSongsLocal()!!.first() }.map { it.videoId }

    @Test
    fun likeIsShownAtOnceStoredAndSentAndTheNotificationButtonTakesItBack() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        music.vm.playSong(NYOTA)
        music.waitFor("the song in the library") { runBlocking { LocalSongRepository.localSongDao().getCachedSongs(10) }.any { it.videoId == "msc00001" } }
        // Drains the service starts queued so far, so the next one read comes from rateSong.
        while (shadowOf(app).nextStartedService != null) Unit

        music.vm.rateSong("msc00001", "LIKE")
        assertEquals("LIKE", music.state.isLiked)
        // rateSong started the player service with an intent carrying the song's id.
        val told = shadowOf(app).nextStartedService
        assertEquals("msc00001", told.getStringExtra(MusicPlayerService.EXTRA_VIDEO_ID))
        // Robolectric does not deliver started intents, so it is passed to the service by hand,
        // with flags 0 and start id 1.
        music.service.withIntent(told).startCommand(0, 1)
        assertTrue(music.service.get().isFavorite)
        music.waitFor("the backend like") { MusicStub.ratings["msc00001"] == "LIKE" }
        music.waitFor("the stored favourite") { runBlocking { LocalSongRepository.localSongDao().getCachedSongs(10) }.first { it.videoId == "msc00001" }.isLiked }
        music.waitFor("the liked list on the device") { likedOnTheDevice() == listOf("msc00001") }

        // the notification's heart: the service broadcasts the toggle to the view model
        music.vm.mediaController!!.sendCustomCommand(SessionCommand(MusicPlayerService.ACTION_FAVORITE, Bundle.EMPTY), Bundle.EMPTY)
        music.waitFor("the like taken back") { music.state.isLiked == "INDIFFERENT" }
        // Taking the like back sends DISLIKE to the backend and removes the song from the local
        // liked list.
        music.waitFor("the backend dislike") { MusicStub.ratings["msc00001"] == "DISLIKE" }
        music.waitFor("the liked list without it") { likedOnTheDevice().isEmpty() }

        // the next song shows its own state, not the one liked before it
        music.vm.rateSong("msc00001", "LIKE")
        music.vm.playSong(PWANI)
        // Playing the next song resets the like state at once: isLiked is null and isFavorite is
        // INDIFFERENT.
        assertEquals(null, music.state.isLiked)
        assertEquals("INDIFFERENT", music.state.isFavorite)
    }
}
