package app.dispatch

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import app.theme.AppColors

class ShuffleIcon(@JvmField val playerState: State<PlayerUiState>) {
    /**
     * The tint follows the shuffle flag and recomposes whenever the player state changes.
     */
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = R.I1_2.a(),
            contentDescription = "Shuffle",
            tint = if (playerState.value.isShuffleEnabled) {
                AppColors.accent
            } else {
                // When shuffle is off, the icon is half-transparent white.
                Color.White.copy(alpha = 0.5f)
            },
        )
    }
}
