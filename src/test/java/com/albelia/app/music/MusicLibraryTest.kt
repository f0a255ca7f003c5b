/*
 * Exercises the music view model through MusicApp under Robolectric and checks the results in both
 * its state and the Room daos. The view model's calls finish asynchronously and report through
 * callbacks or state, so music.waitFor polls for each expected outcome before the next step.
 * MusicApp optionally takes a block that gets the application, which two tests use to seed old
 * preferences or local media rows. Soft removal is checked as well: a removed playlist song keeps
 * its row with removedAt set until it is reinserted or the playlist is deleted.
 */
package com.albelia.app.music

import com.albelia.app.resetWorkManager
import android.content.Context
import android.content.Intent
import app.cache.LocalMedia
import com.albelia.app.data.dto.ArtistData
import com.albelia.app.data.dto.DownloadOption
import com.albelia.app.data.dto.MusicData
import com.albelia.app.data.cache.MusicDatabase
import com.albelia.app.data.local.db.LocalSongRepository
import com.albelia.app.music.MusicApp.Companion.NYOTA
import com.albelia.app.music.MusicApp.Companion.PWANI
import com.albelia.app.music.MusicApp.Companion.SAFARI
import com.google.gson.Gson
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Local playlists (with undo and the old-preferences migration), local media and downloads. */
@RunWith(RobolectricTestRunner::class)
class MusicLibraryTest {
    private lateinit var music: MusicApp

    @After fun tearDown() = music.close()

    @Test
    fun localPlaylistsCreateFillOpenRenameRemoveWithUndoAndDelete() {
        music = MusicApp()
        var id = 0L
        music.vm.createPlaylist("Road trip") { id = it }
        // Both the callback's id and the playlist's presence in state are awaited, because either
        // one alone could still leave the other pending.
        music.waitFor("the new playlist") { id != 0L && music.state.localPlaylists.any { it.title == "Road trip" } }
        // a library refresh leaves the new, empty playlist's count at 0
        music.vm.refreshLocalSongs()
        music.waitFor("the refreshed library") { music.state.playlists.any { it.id == id } }
        // No song has been added yet, so the count is 0; a missing row gives null and fails the
        // check.
        assertEquals(0, runBlocking { LocalSongRepository.localPlaylistDao().getById(id) }?.songCount)
        var added = 0
        // the player's add-to-playlist dialog: a playlist chosen, the song goes in and the dialog closes
        music.vm.showAddToPlaylist(PWANI)
        assertTrue(music.state.showPlaylistDialog)
        // The callback closes the dialog itself, so the dialog is shut by the time added reaches
        // 1.
        music.vm.addSongToLocalPlaylist(id, PWANI) { added++; music.vm.dismissAddToPlaylist() }
        music.waitFor("the first song added") { added == 1 }
        assertFalse(music.state.showPlaylistDialog)
        music.vm.addSongToLocalPlaylist(id, SAFARI) { added++ }
        // Waiting between the two adds fixes their order: Pwani Breeze, then Safari Road, as the
        // title check further down expects.
        music.waitFor("the second song added") { added == 2 }
        var withSong = 0L
        music.vm.createPlaylistWithSong("Nyota", NYOTA) { withSong = it }
        music.waitFor("the playlist made with a song") { withSong != 0L }

        music.vm.loadPlaylistDetail(id)
        music.waitFor("the playlist's songs") { music.state.playlistSongs.size == 2 && music.state.playlistDetail != null }
        assertEquals("Road trip", music.state.playlistDetail?.title)
        assertEquals(listOf("Pwani Breeze", "Safari Road"), music.state.playlistSongs.map { it.title })
        // The query is set synchronously, so it is asserted at once with no wait.
        music.vm.setPlaylistSearchQuery("safari")
        assertEquals("safari", music.state.playlistSearchQuery)

        music.vm.renamePlaylist(id, "Weekend") {}
        music.waitFor("the new name") { music.state.localPlaylists.any { it.id == id && it.title == "Weekend" } }

        // The row is kept before removal so that the undo can hand it back. msc00002 is PWANI,
        // since the migration test shows NYOTA and PWANI becoming msc00001 and msc00002.
        val removed = music.state.playlistSongs.first { it.videoId == "msc00002" }
        music.vm.removeSongFromPlaylist(id, "msc00002") {}
        // Removal only stamps removedAt, and the song stays in playlistSongs; the undo clears the
        // stamp again.
        music.waitFor("the removal") { music.state.playlistSongs.first { it.videoId == "msc00002" }.removedAt != null }
        music.vm.reinsertSongToPlaylist(id, removed) {}
        music.waitFor("the undo") { music.state.playlistSongs.first { it.videoId == "msc00002" }.removedAt == null }
        assertEquals(2, runBlocking { MusicDatabase.getInstance(music.vm.context).localPlaylistDao().getPlaylistSongs(id) }.count { it.removedAt == null })

        var deleted = false
        music.vm.deletePlaylist(id) { deleted = it }
        music.waitFor("the deletion") { deleted && music.state.localPlaylists.none { it.id == id } }
        // Deleting the playlist leaves no song rows for it at all, not even soft-removed ones.
        assertEquals(0, runBlocking { MusicDatabase.getInstance(music.vm.context).localPlaylistDao().getPlaylistSongs(id) }.size)
    }

    @Test
    fun oldPreferencePlaylistMovesIntoTheDatabaseOnce() {
        // commit() writes synchronously, so the old list of NYOTA and PWANI is stored under
        // "playlists" before the app reads it.
        music = MusicApp { app ->
            app.getSharedPreferences("local_playlists", Context.MODE_PRIVATE).edit()
                .putString("playlists", Gson().toJson(listOf(NYOTA, PWANI))).commit()
        }
        // The migrated songs land in a playlist named "My Playlist".
        music.waitFor("the migrated playlist") { music.state.localPlaylists.any { it.title == "My Playlist" } }
        val playlist = music.state.localPlaylists.first { it.title == "My Playlist" }
        val songs = { runBlocking { MusicDatabase.getInstance(music.vm.context).localPlaylistDao().getPlaylistSongs(playlist.id) }.map { it.videoId } }
        music.waitFor("the migrated songs") { songs().size == 2 }
        // The order from the old JSON list is kept.
        assertEquals(listOf("msc00001", "msc00002"), songs())
        // The old key has to end up removed from the preferences file.
        music.waitFor("the old list cleared") { music.vm.context.getSharedPreferences("local_playlists", Context.MODE_PRIVATE).getString("playlists", null) == null }
    }

    @Test
    fun localMediaListRenameDeleteAndShare() {
        music = MusicApp { app ->
            runBlocking {
                // One audio row (id "7", audio/mp4) and one video row (id "8", video/mp4), each
                // with a content URI.
                MusicDatabase.getInstance(app).localMediaDao().insertLocalMedia(LocalMedia("7", "voice_note", "", "Recordings", 12, false, 1L, 1L, "content://media/external/audio/media/7", 4_000L, "audio/mp4"))
                MusicDatabase.getInstance(app).localMediaDao().insertLocalMedia(LocalMedia("8", "clip", "720p", "Camera", 20, true, 2L, 2L, "content://media/external/video/media/8", 90_000L, "video/mp4"))
            }
        }
        music.waitFor("the local media") { music.state.localVideos.size == 2 }
        val note = music.state.localVideos.first { it.title == "voice_note" }
        // The audio row appears among localVideos and is typed "local_music".
        assertEquals("local_music", note.type)

        music.vm.renameLocalMedia(note, "Interview") {}
        music.waitFor("the new title") { music.state.localVideos.any { it.title == "Interview" } }

        // The intent is built synchronously from the row captured before the rename, so it carries
        // that row's mime type and URI.
        val share = music.vm.shareLocalMedia(note)
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("audio/mp4", share.type)
        assertEquals("content://media/external/audio/media/7", share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString())

        var gone = false
        music.vm.deleteLocalMedia(music.state.localVideos.first { it.title == "clip" }) { gone = it }
        music.waitFor("the deletion") { gone && music.state.localVideos.none { it.title == "clip" } }
        // Deleting the video must leave the renamed audio row in place.
        assertTrue(music.state.localVideos.any { it.title == "Interview" })
        assertFalse(music.state.localVideos.isEmpty())
        assertNotNull(note.videoId)
    }

    @Test
    fun downloadDialogListsQualitiesAndTheChosenOneEndsInDownloads() {
        resetWorkManager()
        music = MusicApp()
        // Unlike NYOTA, this id yields details and qualities, so it is the song that gets
        // downloaded.
        val song = MusicData(videoId = "vidNews0001", title = "Habari za Leo", artists = listOf(ArtistData("Albelia TV")))
        music.vm.showSongDetailsDialog(song)
        music.waitFor("the song details") { music.state.songDetailsData != null }
        assertEquals("128kbps", music.state.songDetailsData!!.selectedQuality)
        // a song YouTube doesn't know has no details, nor the previous song's
        music.vm.showSongDetailsDialog(NYOTA)
        // The details stay null here, so the loading flag is what gets awaited.
        music.waitFor("no details") { !music.state.isLoadingDownloadQualities }
        assertEquals(null, music.state.songDetailsData)

        music.vm.showDownloadDialog(song)
        music.waitFor("the qualities") { !music.state.isLoadingDownloadQualities && music.state.availableAudioQualities.isNotEmpty() }
        // Two audio qualities, 128 then 160. Index 1 is kept for the download, and its container
        // gives the file its .webm ending.
        assertEquals(listOf("128", "160"), music.state.availableAudioQualities.map { it.quality })
        assertTrue(music.state.availableVideoQualities.isNotEmpty())
        val webm = music.state.availableAudioQualities[1]
        // A dialog for an unknown song empties both quality lists, so the download below uses the
        // entry saved earlier rather than state.
        music.vm.showDownloadDialog(NYOTA)
        music.waitFor("no qualities") { !music.state.isLoadingDownloadQualities }
        assertTrue(music.state.availableAudioQualities.isEmpty() && music.state.availableVideoQualities.isEmpty())
        // The dialog's row hands the song with that quality's stream and format over.
        music.vm.confirmDownload(song.copy(streamUrl = webm.streamUrl), DownloadOption.AUDIO, webm.container)
        // Each poll reloads the downloaded songs itself, for up to 30 s.
        music.waitFor("the downloaded song", 30_000) {
            runBlocking { music.vm.fetchDownloadedSongs() }
            music.state.downloadedSongs.isNotEmpty()
        }
        assertEquals(listOf("vidNews0001"), music.state.downloadedSongs.map { it.videoId })
        assertEquals("Habari za Leo", music.state.downloadedSongs[0].title)
        assertEquals("Albelia TV", music.state.downloadedSongs[0].artist)
        // The download manager is fetched from Hilt through its entry point on the app context.
        val manager = dagger.hilt.EntryPoints.get(music.vm.context, com.albelia.app.presentation.youtube.DownloadManagerEntryPoint::class.java).downloadManager()
        // single() fails unless exactly one download was recorded. Its file name ends with "_",
        // the video id and the chosen container's extension.
        assertTrue(runBlocking { manager.observeDownloads().first() }.single().filePath.endsWith("_vidNews0001.webm"))
    }
}
