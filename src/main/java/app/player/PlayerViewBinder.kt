/*
 * Binds a PlayerView to the view model's player and sets its resize mode. Fullscreen or PiP always
 * gets mode 4. Otherwise the user's ResizeMode is mapped: FIT to 0, FILL to 3, any other value to
 * 4.
 */
package app.player

import androidx.compose.runtime.MutableState
import androidx.media3.ui.PlayerView
import com.albelia.app.presentation.player.PlayerViewModel
import ui.ResizeMode

/** Attaches the view model's player to the [PlayerView] and applies the resize mode. */
class PlayerViewBinder(
    private val viewModel: PlayerViewModel,
    private val isFullscreen: Boolean,
    private val isPipMode: Boolean,
    private val resizeModeState: MutableState<ResizeMode>,
) : Function1<PlayerView, Unit> {
    override fun invoke(playerView: PlayerView) {
        // The player is reassigned only when it differs, so repeated calls keep the existing
        // binding.
        if (playerView.getPlayer() != viewModel.player) {
            playerView.setPlayer(viewModel.player)
        }
        playerView.setResizeMode(
            if (isFullscreen || isPipMode) {
                4
            } else {
                val mode = resizeModeState.value
                // If neither fullscreen nor PiP holds and the mode is FILL, the view gets 3.
                when (mode) {
                    ResizeMode.FIT -> 0
                    ResizeMode.FILL -> 3
                    else -> 4
                }
            }
        )
    }
}
