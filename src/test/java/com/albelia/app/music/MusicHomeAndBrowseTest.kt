/*
 * Each test starts a MusicApp and drives its view model, polling the shared state with waitFor
 * until the asynchronous loads land. The tests cover the home data, moods, charts and new
 * releases, and quick picks built from a seed song. They also cover the retry without a region,
 * artist promotion after repeated plays, and the album, artist, genre and category pages. The last
 * test covers playlist paging by continuation. InnertubeStub's followed and failedRegions sets are
 * read directly to see what the app sent.
 */
package com.albelia.app.music

import com.albelia.app.data.dto.AlbumDetail
import com.albelia.app.data.dto.ArtistData
import com.albelia.app.music.MusicApp.Companion.LOST
import com.albelia.app.music.MusicApp.Companion.NYOTA
import com.albelia.stubs.InnertubeStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import android.telephony.TelephonyManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner

/** The music home (innertube, the backend's music API and the NewPipe charts) and the browse pages. */
@RunWith(RobolectricTestRunner::class)
class MusicHomeAndBrowseTest {
    private lateinit var music: MusicApp

    @After fun tearDown() = music.close()

    /**
     * Lists are compared by title only, which checks both which songs came back and their order.
     */
    private fun titles(list: List<com.albelia.app.data.dto.MusicData>) = list.map { it.title }

    @Test
    fun homeMoodsChartsNewReleasesAndQuickPicksFromASeedSong() {
        music = MusicApp()
        music.waitFor("the home data") { music.state.homeData != null }
        // The moods and charts load separately from the home data, so each gets its own wait.
        music.waitFor("the moods") { music.state.moods.size == 2 }
        music.waitFor("the charts") { music.state.trending.isNotEmpty() }
        assertEquals(listOf("Safari Road", "Nyota Njema", "Pwani Breeze"), titles(music.state.homeData!!.quickPicks!!))
        assertEquals(listOf("Pwani Breeze", "Nyota Njema", "Lost Signal", "Safari Road"), titles(music.state.trending))

        // Choosing a mood chip replaces the quick picks with that mood's songs.
        music.vm.selectChip("mood_chill")
        music.waitFor("the mood's songs") { music.state.quickPicks.isNotEmpty() }
        assertEquals(listOf("Pwani Breeze", "Safari Road"), titles(music.state.quickPicks))
        // clearMoodSelection returns true here because a mood was selected just before.
        assertTrue(music.vm.clearMoodSelection())
        music.vm.refreshHomeData()
        music.waitFor("the home reloaded") { music.state.isHomeDataLoaded }

        // These view model calls are suspend functions, so runBlocking waits for each to finish
        // before the asserts.
        runBlocking { music.vm.fetchNewReleasesWithFallback(null) }
        assertEquals(listOf("Nyota", "Pwani Nights"), titles(music.state.newReleases))
        // Both new releases are albums, not single songs.
        assertEquals(listOf("album", "album"), music.state.newReleases.map { it.entityType })

        runBlocking { music.vm.refreshQuickPicksFromSeed("msc00001") }
        // the automix after Nyota Njema: its own artist's song first
        assertEquals(listOf("Lost Signal", "Pwani Breeze", "Safari Road"), titles(music.state.quickPicks))
    }

    @Test
    fun recommendationsForAnUnknownRegionAreRetriedWithoutIt() {
        // The setup lambda sets the SIM country to "us" before the view model starts loading.
        music = MusicApp { app -> shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso("us") }
        music.waitFor("the recommendations") { music.state.recommendations.isNotEmpty() }
        // The stub records each region it rejected; "US" appears once, upper-cased. The four
        // recommendations come from the request made without it.
        assertEquals(listOf("US"), InnertubeStub.failedRegions.toList())
        assertEquals(4, music.state.recommendations.size)
    }

    @Test
    fun theThirdPlayOfAnArtistPromotesIt() {
        music = MusicApp()
        // Both songs get the same artist, so their plays count toward one artist.
        val zuhura = listOf(ArtistData("Zuhura Band", "UCzuhura"))
        val nyota = NYOTA.copy(artists = zuhura)
        fun artistInRecent() = music.state.recentlyPlayed.any { it.type == "artist" && it.title == "Zuhura Band" }
        music.vm.playSong(nyota)
        music.vm.playSong(LOST.copy(artists = zuhura))
        // After two plays, given half a second to settle, the artist is not yet among the recent
        // items.
        music.idle(500)
        assertTrue(!artistInRecent())
        music.vm.playSong(nyota)
        music.waitFor("the promoted artist") { artistInRecent() }
        // Promotion also loads the artist's songs into the search results and adds the artist to
        // the suggestions.
        music.waitFor("the artist's songs") { titles(music.state.searchResults) == listOf("Nyota Njema", "Lost Signal") }
        assertEquals(listOf("UCzuhura"), music.vm.suggestedArtists.value.map { it.artistId })
    }

    @Test
    fun albumArtistDiscographyGenreCategoryAndFollow() {
        music = MusicApp()
        music.vm.loadAlbum("MPREb_pwani")
        music.waitFor("the album") { music.state.selectedAlbum != null }
        val album = music.state.selectedAlbum as AlbumDetail
        assertEquals("Pwani Nights", album.title)
        assertEquals(listOf("Pwani Breeze", "Safari Road"), titles(album.tracks))

        music.vm.loadArtist("UCzuhura")
        // The browse id is checked as well as the loading flag, so a state from before this load
        // does not satisfy the wait.
        music.waitFor("the artist") { !music.state.isArtistLoading && music.state.loadedArtistBrowseId == "UCzuhura" }
        assertEquals("Zuhura Band", (music.state.artistData as Map<*, *>)["name"])
        // Each toggle flips the follow, so the second call undoes the first, both in the stub and
        // in followedArtistIds.
        music.vm.toggleFollowArtist("UCzuhura", "Zuhura Band")
        music.waitFor("the follow") { "UCzuhura" in InnertubeStub.followed }
        music.vm.toggleFollowArtist("UCzuhura", "Zuhura Band")
        music.waitFor("the unfollow") { InnertubeStub.followed.isEmpty() }
        assertTrue(music.state.followedArtistIds.isEmpty())

        music.vm.loadArtistDiscography("UCzuhura", null, "Discography")
        music.waitFor("the discography") { !music.state.isBrowseCategoryLoading }
        assertEquals(listOf("Nyota"), titles(music.state.browseCategorySongs))

        music.vm.loadGenrePlaylists("FEmusic_genre_bongo", "Bongo Flava")
        music.waitFor("the genre") { !music.state.isGenreLoading }
        // The genre page yields exactly one section, and its items are these two playlists.
        assertEquals(listOf("Long Drive", "Coast Chill"), titles(music.state.genreSections.single().items))

        music.vm.loadBrowseCategory("mood_party", "Party")
        music.waitFor("the category") { !music.state.isBrowseCategoryLoading }
        assertEquals(listOf("Nyota Njema", "Lost Signal"), titles(music.state.browseCategorySongs))
    }

    @Test
    fun playlistContinuationPagesAreAppendedAfterTheFirst() {
        music = MusicApp()
        music.vm.loadBrowsePlaylist("PLlong_drive", "Long Drive")
        music.waitFor("the first page") { !music.state.isBrowseCategoryLoading }
        // The first page holds 10 of the playlist's 24 tracks; the track count comes back as the
        // string "24".
        assertEquals(10, music.state.browseCategorySongs.size)
        assertEquals("Kilima Sound", music.state.browsePlaylistAuthor)
        assertEquals("24", music.state.browsePlaylistTrackCount)
        val first = music.state.browseCategorySongs
        music.vm.loadMoreBrowsePlaylist("PLlong_drive")
        // The size check keeps the wait from passing before the second load has even started,
        // while the flag is still false.
        music.waitFor("the second page") { !music.state.isLoadingMoreBrowsePlaylist && music.state.browseCategorySongs.size > 10 }
        assertEquals(20, music.state.browseCategorySongs.size)
        // The second page is appended: the first ten songs stay in place and in order.
        assertEquals(first, music.state.browseCategorySongs.take(10))
        music.vm.loadMoreBrowsePlaylist("PLlong_drive")
        // 10 + 10 + 4 makes 24. After the last page there is no continuation left, and the list
        // ends with Lost Signal.
        music.waitFor("the last page") { music.state.browseCategorySongs.size == 24 && !music.state.isLoadingMoreBrowsePlaylist }
        assertNull(music.state.browsePlaylistContinuation)
        assertEquals("Lost Signal", music.state.browseCategorySongs.last().title)
    }
}
