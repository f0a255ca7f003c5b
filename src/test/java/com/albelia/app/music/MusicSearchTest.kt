/*
 * Runs search, type-ahead suggestions and search history through the music view model against the
 * backend that MusicApp starts, reading results from the UI state. A like is stored by playing a
 * song, which adds it to the local song table, then rating it. A download is set up by writing a
 * completed entry straight into the download manager's index. Each test builds its own MusicApp,
 * which tearDown closes.
 */
package com.albelia.app.music

import android.net.Uri
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.offline.WritableDownloadIndex
import com.albelia.app.data.local.db.LocalSongRepository
import com.albelia.app.music.MusicApp.Companion.NYOTA
import com.albelia.app.presentation.music.DownloadUtil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Music search: a filter, type-ahead suggestions, results marked liked and downloaded, the search history. */
@RunWith(RobolectricTestRunner::class)
class MusicSearchTest {
    private lateinit var music: MusicApp

    @After fun tearDown() = music.close()

    @Test
    fun searchWithFilterSuggestionsAndLikedDownloadedMarks() {
        music = MusicApp()
        music.vm.loadSuggestions("safari")
        music.waitFor("the suggestions") { music.state.suggestions.isNotEmpty() }
        assertTrue("safari documentary" in music.state.suggestions)

        music.vm.search("zuhura", "videos")
        music.waitFor("the videos") { music.state.searchResults.isNotEmpty() }
        // The videos filter returns only the live video for this query.
        assertEquals(listOf("Nyota Njema (Live)"), music.state.searchResults.map { it.title })

        music.vm.playSong(NYOTA)
        // Playing NYOTA must first add msc00001 to the cached songs, since the like is then
        // checked on that row.
        music.waitFor("the song in the library") { runBlocking { LocalSongRepository.localSongDao().getCachedSongs(10) }.any { it.videoId == "msc00001" } }
        music.vm.rateSong("msc00001", "LIKE")
        music.waitFor("the stored favourite") { runBlocking { LocalSongRepository.localSongDao().getCachedSongs(10) }.first { it.videoId == "msc00001" }.isLiked }
        // refreshLocalSongs reloads the table into the state, so the stored like shows in
        // localSongs.
        music.vm.refreshLocalSongs()
        music.waitFor("the liked local song") { music.state.localSongs.any { it.videoId == "msc00001" && it.isLiked } }
        val index = DownloadUtil.getInstance(music.vm.context).getDownloadManager().downloadIndex as WritableDownloadIndex
        // A completed entry for msc00004 in the index is what the songs search must report as
        // hasDownload.
        index.putDownload(Download(DownloadRequest.Builder("msc00004", Uri.parse(music.url + "media/music/msc00004.wav")).build(), Download.STATE_COMPLETED, 1L, 1L, 100L, 0, 0))
        try {
            music.vm.search("zuhura", "songs")
            music.waitFor("the songs") { music.state.searchResults.map { it.videoId } == listOf("msc00001", "msc00004") }
            val (nyota, lost) = music.state.searchResults
            assertTrue(nyota.isLiked); assertFalse(nyota.hasDownload)
            assertFalse(lost.isLiked); assertTrue(lost.hasDownload)
        } finally { index.removeDownload("msc00004") }
    }

    @Test
    fun searchHistoryRemoveOneAndClear() {
        music = MusicApp()
        music.vm.search("nyota")
        music.waitFor("the first search") { music.state.searchResults.isNotEmpty() }
        music.vm.search("safari")
        // History is newest first: searching nyota, then safari, gives [safari, nyota].
        music.waitFor("the history") { music.state.searchHistory == listOf("safari", "nyota") }
        music.vm.removeSearchHistory("nyota")
        music.waitFor("the removed search") { music.state.searchHistory == listOf("safari") }
        // The history read after restart comes from storage, so the removal was persisted and not
        // only held in memory.
        music.restart()
        music.waitFor("the history after a restart") { music.state.searchHistory == listOf("safari") }
        music.vm.clearSearchHistory()
        music.waitFor("the cleared history") { music.state.searchHistory.isEmpty() }
        music.restart()
        // A fixed idle is used here because a wait for an empty history would pass at once, before
        // any stored entries could load.
        music.idle(500)
        assertTrue(music.state.searchHistory.isEmpty())
    }
}
