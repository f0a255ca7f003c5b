/*
 * Stacks two layers in one full-size box: the player controls fill the area, and a dropdown menu
 * is drawn over them near the top-right corner. All playback and menu state comes in as
 * parameters, so the caller owns it and this layout only turns taps into callback calls. The menu
 * opens when the controls report a menu tap and closes on dismissal, both through
 * onShowMenuChange, and its visibility follows showMenu.
 */
package app.presentation.movie

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.presentation.player.YoutubePlayerControls
import com.albelia.app.data.dto.SeriesEpisode as Episode

/**
 * Arguments to YoutubePlayerControls are positional, so their order must match its parameter list.
 * Mute and fullscreen are sent as toggles of the current values.
 */
@Composable
fun PlayerBoxLayout(
    isPlaying: Boolean,
    isBuffering: Boolean,
    isMuted: Boolean,
    isFullscreen: Boolean,
    positionMs: Long,
    durationMs: Long,
    title: String,
    currentQuality: Int,
    onPlayClick: () -> Unit,
    onPauseClick: () -> Unit,
    onSelectPrevious: () -> Unit,
    onSelectNext: () -> Unit,
    onSeek: (Long) -> Unit,
    onMutedChange: (Boolean) -> Unit,
    onShowMenuChange: (Boolean) -> Unit,
    onFullscreenChange: (Boolean) -> Unit,
    onSettingsClick: () -> Unit,
    episodes: List<Episode>,
    onSelectEpisode: () -> Unit,
    showMenu: Boolean,
    onMenuClick: () -> Unit
) {
    // Later Box children draw on top, so the menu layer sits over the controls. With a single
    // episode the controls get null instead of onSelectEpisode.
    Box(modifier = Modifier.fillMaxSize()) {
        // ═════════════════════════════════════════════════════
        // LAAG 1 – Player-controls
        // ═════════════════════════════════════════════════════
        YoutubePlayerControls(
            isPlaying,
            isBuffering,
            isMuted,
            isFullscreen,
            false,
            positionMs,
            durationMs,
            title,
            false,
            false,
            false,
            currentQuality,
            1.0f,
            onPlayClick,
            onPauseClick,
            onSelectPrevious,
            onSelectNext,
            onSeek,
            { onMutedChange(!isMuted) },
            { onShowMenuChange(true) },
            {},
            { onFullscreenChange(!isFullscreen) },
            onSettingsClick,
            // Afleveringenknop alleen bij meerdere afleveringen
            if (episodes.size > 1) onSelectEpisode else null,
            Modifier.fillMaxSize()
        )

        // ═════════════════════════════════════════════════════
        // LAAG 2 – Menu popup (opent bij menuknop)
        // ═════════════════════════════════════════════════════
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 4.dp, end = 4.dp)
        ) {
            // Anchored to the small TopEnd box, so it opens near the top-right corner; dismissing
            // it reports false so the caller can close it.
            DropdownMenu(
                expanded = showMenu,
                onDismissRequest = { onShowMenuChange(false) }
            ) {
                PlayerMenuContent(onShowMenuChange, onSelectEpisode, onSettingsClick, onMenuClick)
            }
        }
    }
}
