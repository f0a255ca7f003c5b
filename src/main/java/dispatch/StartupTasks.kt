/*
 * Each task is a suspend function value that the view model launches in its own scope. One-shot
 * tasks load saved data once and fill a state field only while it is still empty, so fresher data
 * that arrived first wins. The observing tasks collect a flow and keep copying it into the UI
 * state until the scope is cancelled.
 */
package dispatch

import com.albelia.app.data.dto.MusicData
import com.albelia.app.presentation.music.MusicPlayerViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlin.coroutines.Continuation

/**
 * The music view model's start-up work, each launched as its own coroutine in its scope (and
 * cancelled with it). [completion] is the launching continuation; the tasks do not use it.
 */
abstract class StartupTask(val viewModel: MusicPlayerViewModel, val completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit

/** The one-time move of the old preference playlists into the database. */
class StartupTask1(vm: MusicPlayerViewModel, c: Continuation<*>?) : StartupTask(vm, c) {
    /**
     * The task ends when the migration returns.
     */
    override suspend fun invoke(scope: CoroutineScope) = viewModel.migrationService.migrateLocalPlaylists()
}

/** The queue saved by the last run comes back (its current song selected, not playing). */
class StartupTask2(vm: MusicPlayerViewModel, c: Continuation<*>?) : StartupTask(vm, c) {
    override suspend fun invoke(scope: CoroutineScope) {
        val snapshot = viewModel.queueStorage.load() ?: return
        // A queue that is already present wins. Otherwise the saved queue is used, and its current
        // song fills in only an empty current song; an index outside the queue gives null.
        viewModel._uiState.update { state ->
            if (state.queue.isNotEmpty()) state
            else state.copy(queue = snapshot.queue, currentSong = state.currentSong ?: snapshot.queue.getOrNull(snapshot.index),
                currentVideoId = state.currentVideoId ?: snapshot.queue.getOrNull(snapshot.index)?.videoId)
        }
    }
}

/** The quick picks saved by the last run show until fresh ones arrive. */
class StartupTask3(vm: MusicPlayerViewModel, c: Continuation<*>?) : StartupTask(vm, c) {
    override suspend fun invoke(scope: CoroutineScope) {
        val saved = viewModel.queueStorage.loadQuickPicks()
        // Saved picks apply only while quick picks are still empty.
        if (saved.isNotEmpty()) viewModel._uiState.update { if (it.quickPicks.isEmpty()) it.copy(quickPicks = saved) else it }
    }
}

/** Each new current song gets its lyrics. */
class StartupTask4(vm: MusicPlayerViewModel, c: Continuation<*>?) : StartupTask(vm, c) {
    override suspend fun invoke(scope: CoroutineScope) {
        // distinctUntilChanged means the same song repeated fetches nothing. Old lyrics are
        // cleared before each fetch, and also when the current song becomes null.
        viewModel.uiState.map { it.currentSong?.videoId }.distinctUntilChanged().collect { videoId ->
            viewModel._uiState.update { it.copy(lyricsLines = emptyList(), rawLyrics = null, translatedLyrics = null) }
            if (videoId != null) viewModel.fetchLyricsForCurrent(videoId)
        }
    }
}

/** The local playlists, kept current. */
class StartupTask5(vm: MusicPlayerViewModel, c: Continuation<*>?) : StartupTask(vm, c) {
    override suspend fun invoke(scope: CoroutineScope) {
        // Each emitted list replaces localPlaylists as a whole.
        viewModel.localPlaylistRepository.observePlaylists().collect { list -> viewModel._uiState.update { it.copy(localPlaylists = list) } }
    }
}

/** The liked songs kept on the device. */
class StartupTask6(vm: MusicPlayerViewModel, c: Continuation<*>?) : StartupTask(vm, c) {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null flow leaves likedSongs untouched.
        viewModel.repository.getLikedSongsLocal()?.collect { liked -> viewModel._uiState.update { it.copy(likedSongs = liked) } }
    }
}

/** The recent items saved by the last run. */
class StartupTask7(vm: MusicPlayerViewModel, c: Continuation<*>?) : StartupTask(vm, c) {
    override suspend fun invoke(scope: CoroutineScope) {
        // Reads only the first value of list(0); later changes are not followed.
        val recent = viewModel.mapToMusicDataList(viewModel.musicPrefs.list(0).first())
        if (recent.isNotEmpty()) viewModel._uiState.update { if (it.recentlyPlayed.isEmpty()) it.copy(recentlyPlayed = recent) else it }
    }
}

/** The local audio and video files of the library. */
class StartupTask8(vm: MusicPlayerViewModel, c: Continuation<*>?) : StartupTask(vm, c) {
    override suspend fun invoke(scope: CoroutineScope) {
        // Each local file becomes a MusicData: its content URI serves as videoId, its kind picks
        // local_video or local_music, and its row id goes to localVideoId.
        viewModel.localMediaDao.observeLocalMedia().collect { media ->
            viewModel._uiState.update { it.copy(localVideos = media.map { m ->
                MusicData(videoId = m.contentUri, title = m.title, artist = m.artistOrResolution, album = com.albelia.app.data.dto.AlbumData(m.albumOrFolder),
                    durationSeconds = m.durationSeconds, type = if (m.isVideo) "local_video" else "local_music", year = m.mimeType, localVideoId = m.id)
            }) }
        }
    }
}

/** The local library: system playlists, cached songs, played songs. */
class StartupTask9(vm: MusicPlayerViewModel, c: Continuation<*>?) : StartupTask(vm, c) {
    /**
     * A single call; the task ends when it returns.
     */
    override suspend fun invoke(scope: CoroutineScope) = viewModel.refreshLocalSongs()
}

/** The search history, kept current. */
class StartupTask10(vm: MusicPlayerViewModel, c: Continuation<*>?) : StartupTask(vm, c) {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only the "music" history is observed.
        viewModel.localSearchHistory.historyFlow("music").collect { list -> viewModel._uiState.update { it.copy(searchHistory = list) } }
    }
}

/** Recommendations for the device's country (retried without it). */
class StartupTask11(vm: MusicPlayerViewModel, c: Continuation<*>?) : StartupTask(vm, c) {
    /**
     * The country is read once, when the task starts.
     */
    override suspend fun invoke(scope: CoroutineScope) = viewModel.fetchRecommendationsWithFallback(viewModel.getDeviceCountry())
}
