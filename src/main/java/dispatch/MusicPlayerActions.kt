/*
 * Small helpers that act on MusicPlayerViewModel's state. They are a receiver for the like
 * broadcast, a player listener that copies playback state into the UI state, and actions that
 * record a play, promote an artist, resolve a stream and report a video stream. Each one reads or
 * updates the view model's state flow directly and keeps no state of its own.
 */
package dispatch

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.media3.common.Player
import com.albelia.app.data.db.SearchHistoryDataType
import com.albelia.app.data.dto.MusicData
import com.albelia.app.data.local.db.LocalSongRepository
import com.albelia.app.presentation.music.MusicPlayerViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withTimeoutOrNull

/** The notification's favourite button: likes the current song, or takes the like back. */
class FavoriteToggleReceiver(private val viewModel: MusicPlayerViewModel) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val state = viewModel.uiState.value
        val videoId = state.currentVideoId ?: return
        // If either flag is "LIKE" the song is rated INDIFFERENT, otherwise LIKE; with no current
        // song the broadcast is ignored.
        viewModel.rateSong(videoId, if (state.isLiked == "LIKE" || state.isFavorite == "LIKE") "INDIFFERENT" else "LIKE")
    }
}

/** Registers a receiver for the app's own broadcasts (API 33 asks whether it is exported). */
object ReceiverCompat {
    fun registerReceiver(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
        // Not exported, so only this app and the system can deliver broadcasts to the receiver.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }
}

/** Mirrors the music service's player into the UI state, and moves on when a song ends. */
class PlayerListener(private val viewModel: MusicPlayerViewModel) : Player.Listener {
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        viewModel._uiState.update { it.copy(isPlaying = isPlaying) }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        viewModel._uiState.update { it.copy(isBuffering = playbackState == Player.STATE_BUFFERING) }
        // Auto-advance happens only with repeat off. With repeat on, or with no controller
        // (repeatMode is then null), the view model does not skip.
        if (playbackState == Player.STATE_ENDED && viewModel.mediaController?.repeatMode == Player.REPEAT_MODE_OFF) viewModel.skipToNext()
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        viewModel._uiState.update { it.copy(repeatMode = repeatMode) }
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        viewModel._uiState.update { it.copy(isShuffleEnabled = shuffleModeEnabled) }
    }
}

/** Records a play: the song becomes the saved current song, enters the local cache and the history. */
class PlaySongAction(private val viewModel: MusicPlayerViewModel, private val videoId: String) {
    /**
     * Gives up after 5 s and records nothing if this id never becomes the current song.
     */
    suspend fun execute() {
        // launched before playSong sets the song as current: wait for it (a quick switch drops it)
        val song = withTimeoutOrNull(5_000) { viewModel.uiState.map { it.currentSong }.first { it?.videoId == videoId } } ?: return
        viewModel.musicPrefs.saveCurrentSong(song)
        // Local songs are saved as the current song but kept out of the cache and the history.
        if (viewModel.isLocalVideoId(videoId)) return
        try {
            LocalSongRepository.localSongDao().upsert(song)
            // Videos and songs go into the history under different types.
            LocalSongRepository.playHistoryDao().add(song, if (song.type == "video") SearchHistoryDataType.YT_VIDEO else SearchHistoryDataType.YT_SONG)
        } catch (e: Exception) {
            Log.w("MusicVM", "play not recorded: ${e.message}")
        }
    }
}

/** Puts the artist of a played song among the suggested artists (once). */
class PromoteArtistAction(private val viewModel: MusicPlayerViewModel, private val artistId: String, private val artistName: String) {
    suspend fun execute(unit: Unit) {
        // Duplicates are matched by artistId; a new artist is added at the end of the list.
        viewModel.suggestedArtists.update { list ->
            if (list.any { it.artistId == artistId }) list else list + MusicData(title = artistName, artistId = artistId, type = "artist")
        }
    }
}

/**
 * Resolves the song's stream and hands it to the player; when none is found, the song is rolled
 * back to the one before with its error. A result for a song no longer current is dropped.
 */
class ResolveStreamAction(private val viewModel: MusicPlayerViewModel, private val videoId: String, private val song: MusicData) {
    suspend fun execute(oldVideoId: String?, oldSong: MusicData?) {
        viewModel._uiState.update { it.copy(isStreamLoading = true) }
        val stream = viewModel.resolveStreamUrl(videoId)
        // If the user switched songs during the lookup, this result is dropped.
        if (viewModel.uiState.value.currentVideoId != videoId) return
        if (stream == null) {
            viewModel.handleStreamFailure(song, oldSong, oldVideoId)
            // After the failure is handled, the previous song's stream is looked up again and
            // played if found; a second failure passes silently.
            if (oldSong != null) oldSong.videoId?.let { id -> viewModel.resolveStreamUrl(id)?.let { viewModel.playStreamUrl(id, it) } }
            return
        }
        viewModel._uiState.update { it.copy(isStreamLoading = false, currentStreamUrl = stream.url, currentFormat = stream.mimeType) }
        viewModel.playStreamUrl(videoId, stream)
    }
}

/** Hands the music video's stream to the video overlay. */
class LoadStreamFormatsAction(private val viewModel: MusicPlayerViewModel) {
    fun onResultReceived(videoUrl: String?) {
        viewModel._uiState.update {
            // A null URL sets the error, while a found URL keeps whatever error was already there.
            it.copy(isLoadingFormats = false, currentVideoUrl = videoUrl, error = if (videoUrl == null) "Video unavailable" else it.error)
        }
    }
}
