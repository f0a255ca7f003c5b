/*
 * Renders the playlist song at one index as a row that can be swiped from end to start to dismiss
 * it, with the item and the song taken from parallel lists at the same index. The dismiss decision
 * goes to a SongDismissHandler, which the swipe state calls through confirmValueChange.
 */
package app.dispatch

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.cache.LocalPlaylistSong
import com.albelia.app.data.dto.MusicData
import com.albelia.app.presentation.music.MusicPlayerViewModel
import kotlinx.coroutines.CoroutineScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.rememberSwipeToDismissBoxState

class SwipeableSongItems(val items: List<LocalPlaylistSong>, val songs: List<MusicData>, val viewModel: MusicPlayerViewModel, val playlistId: Long, val coroutineScope: CoroutineScope, val snackbarHostState: SnackbarHostState, val selectedState: MutableState<MusicData?>, val itemContent: @Composable (MusicData, (() -> Unit)?) -> Unit, val menuState: MutableState<MusicData?>) {
    @Composable @OptIn(ExperimentalMaterial3Api::class) 
    operator fun LazyItemScope.invoke(index: Int){
        val item = items[index]
        // songs must be at least as long as items and aligned with it, or indexing throws or pairs
        // an item with the wrong song.
        val song = songs[index]

        // selectedState is not a remember key, so a different MutableState passed later would not
        // reach the remembered handler.
        val dismissHandler = remember(item, viewModel, playlistId, coroutineScope, snackbarHostState) { SongDismissHandler(item, viewModel, playlistId, coroutineScope, selectedState, snackbarHostState) }

        val dismissState = rememberSwipeToDismissBoxState(confirmValueChange = dismissHandler)
        SwipeToDismissBox(state = dismissState, backgroundContent = { SwipeBackground(dismissState) }, enableDismissFromStartToEnd = false, enableDismissFromEndToStart = true, content = { SwipeableSongContent(songs, index, itemContent, song, item, menuState) })
    }
}
