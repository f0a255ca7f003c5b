/*
 * Loads a local playlist's detail once, then keeps the view model's UI state updated with that
 * playlist's songs as they arrive.
 */
package app.dispatch

import com.albelia.app.presentation.music.MusicPlayerViewModel
import kotlinx.coroutines.flow.update

class LoadPlaylistSongsAction(val viewModel: MusicPlayerViewModel, val playlistId: Long) {
    suspend operator fun invoke(){
        val detail = viewModel.localPlaylistRepository.getPlaylist(playlistId)
        viewModel._uiState.update { it.copy(playlistDetail = detail) }
        // invoke stays suspended here while the flow is active, so callers should run it in its
        // own coroutine.
        viewModel.localPlaylistRepository.observeSongs(playlistId).collect { songs ->
            viewModel._uiState.update { it.copy(playlistSongs = songs) }
        }
    }
}
