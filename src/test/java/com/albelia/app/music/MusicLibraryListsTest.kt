/*
 * Covers the library lists: account history and albums, library songs and playlists, and liked
 * songs. Liked songs must survive a restart. It also covers which queue plays reach the recent
 * items, the 100-item cap on recent items, and the refresh that marks downloaded songs. played()
 * treats a song as played only once it is both current and written to the play history table.
 * Downloads are simulated by writing a completed record straight into the media3 download index.
 */
package com.albelia.app.music

import android.net.Uri
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.offline.WritableDownloadIndex
import com.albelia.app.data.dto.MusicData
import com.albelia.app.data.local.db.LocalSongRepository
import com.albelia.app.music.MusicApp.Companion.NYOTA
import com.albelia.app.presentation.music.DownloadUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The library lists: history, albums, liked songs, library songs and playlists, recent items, refresh. */
@RunWith(RobolectricTestRunner::class)
class MusicLibraryListsTest {
    private lateinit var music: MusicApp

    @After fun tearDown() = music.close()

    /**
     * Both conditions are needed: the player may switch songs before the play history row is
     * written.
     */
    private fun played() = music.state.currentVideoId == "msc00001" &&
        kotlinx.coroutines.runBlocking { LocalSongRepository.playHistoryDao().getRecentPlays(10) }.any { it.videoId == "msc00001" }

    @Test
    fun libraryListsLoadAndLikedSongsStayOnTheDevice() {
        music = MusicApp()
        var history: List<MusicData>? = null
        var albums: List<MusicData>? = null
        music.vm.loadHistory { history = it }
        music.vm.loadLibraryAlbums { albums = it }
        music.waitFor("the account history and albums") { history != null && albums != null }
        assertEquals(listOf("Safari Road", "Nyota Njema"), history!!.map { it.title })
        assertEquals(listOf("Pwani Sessions"), albums!!.map { it.title })
        // Both are suspend calls, run one after the other before the library state is read.
        kotlinx.coroutines.runBlocking { music.vm.fetchLibrarySongs(); music.vm.fetchPlaylists() }
        assertEquals(listOf("msc00002", "msc00003"), music.state.librarySongs.map { it.videoId })
        assertEquals(listOf("Road Mix", "Chill Pwani"), music.state.libraryPlaylists.map { it.title })

        music.vm.playSong(NYOTA)
        music.waitFor("the recorded play") { played() }
        music.vm.updateFavoriteStatus("msc00001", true)
        music.vm.loadHistoryData()
        music.waitFor("the play history") { music.state.historyQueue.any { it.videoId == "msc00001" } }
        // restart() brings the app up again, so the liked song is only found if it was kept on the
        // device.
        music.restart()
        music.waitFor("the liked song after a restart") { music.state.likedSongs.map { it.videoId } == listOf("msc00001") }
        // The liked song keeps its artist names across the restart.
        assertEquals(listOf("Zuhura Band"), music.state.likedSongs[0].artists.map { it.name })
        music.vm.updateFavoriteStatus("msc00001", false)
        music.waitFor("the like taken back") { music.state.likedSongs.isEmpty() }
    }

    @Test
    fun keepListeningHasTheStandInsSongsOfTwoMinutesOrMore() {
        music = MusicApp()
        music.waitFor("the recommendations") { music.state.recommendations.isNotEmpty() }
        val songs = music.state.recommendations
        // Two songs from the same list are played in turn; only Safari Road reaches the recent
        // items, and Nyota Njema never does.
        music.vm.playQueue(songs, songs.indexOfFirst { it.title == "Safari Road" })
        music.vm.playQueue(songs, songs.indexOfFirst { it.title == "Nyota Njema" })
        // (an earlier test's saved items may follow)
        assertEquals("Safari Road", music.state.recentlyPlayed.first().title)
        assertTrue(music.state.recentlyPlayed.none { it.title == "Nyota Njema" })
    }

    @Test
    fun recentItemsKeepTheNewestHundredAndRefreshMarksDownloads() {
        music = MusicApp()
        (1..101).forEach { music.vm.addRecentItem(MusicApp.song("r%05d".format(it), "Song $it", "Band", 30)) }
        assertEquals(100, music.state.recentlyPlayed.size)
        assertEquals("Song 101", music.state.recentlyPlayed.first().title)
        // The cap is 100: Song 1, the oldest, was dropped, so Song 2 is now last.
        assertEquals("Song 2", music.state.recentlyPlayed.last().title)
        music.vm.addRecentItem(MusicApp.song("r00050", "Song 50", "Band", 30))
        // Re-adding an id already in the list moves it to the front instead of adding a copy, so
        // the size stays 100.
        assertEquals(listOf("Song 50", "Song 101"), music.state.recentlyPlayed.take(2).map { it.title })
        assertEquals(100, music.state.recentlyPlayed.size)

        music.vm.playSong(NYOTA)
        music.waitFor("the recorded play") { played() }
        // The writable index lets the test insert a download record without running a real
        // download.
        val index = DownloadUtil.getInstance(music.vm.context).getDownloadManager().downloadIndex as WritableDownloadIndex
        val request = DownloadRequest.Builder("msc00001", Uri.parse(music.url + "media/music/msc00001.wav")).setData("Nyota Njema".toByteArray()).build()
        // A completed download with start and update times of 1, 100 bytes long, and no stop or
        // failure reason.
        index.putDownload(Download(request, Download.STATE_COMPLETED, 1L, 1L, 100L, 0, 0))
        music.vm.refreshLibraryContent()
        music.waitFor("the refreshed library") { music.state.recentVideos.any { it.video_id == "msc00001" && it.hasDownload } }
        music.waitFor("the downloaded song") { music.state.downloadedSongs.map { it.title } == listOf("Nyota Njema") }
        index.removeDownload("msc00001")
        music.restart()
        music.waitFor("the recent items after a restart") { music.state.recentlyPlayed.size == 100 }
        // Either the re-added Song 50 or the played Nyota Njema may lead after the restart; both
        // are accepted.
        assertTrue(music.state.recentlyPlayed.first().title in listOf("Song 50", "Nyota Njema"))
    }
}
