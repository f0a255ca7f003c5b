/*
 * Draws one chart song row and marks it as playing only when the player's current video is this
 * song and playback is running. The click lambda and the VideoActionHandler are remembered against
 * their inputs, so recomposition reuses them instead of making new ones.
 */
package app.dispatch

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import app.cache.PlaylistDetail
import com.albelia.app.data.dto.MusicData
import com.albelia.app.presentation.music.MusicPlayerViewModel

class MusicChartsSongItem(val song: MusicData, val onSongClick: (MusicData) -> Unit, val onMoreClick: () -> Unit, val viewModel: MusicPlayerViewModel, val songs: List<MusicData>, val playlists: List<PlaylistDetail>, val onBack: (MusicData) -> Unit, val playerState: State<MusicUiState>) {
    @Composable
    operator fun LazyItemScope.invoke(){
        // A paused current song, or a different song that is playing, both give false.
        val isCurrent = playerState.value.currentVideoId == song.videoId && playerState.value.isPlaying
        SongRow(
            song = song,
            isPlaying = isCurrent,
            onClick = remember(onSongClick, song) { { onSongClick(song) } },
            onMoreClick = onMoreClick,
            videoActionHandler = remember(viewModel, songs, playlists) { VideoActionHandler(viewModel, songs, playlists) },
            onBackKeyPressed = onBack
        )
    }
}
