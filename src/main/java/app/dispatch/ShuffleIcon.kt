/*
 * Draws the shuffle icon for a music player, reading shuffle state from the held State during
 * composition so the tint follows changes to it.
 */
package app.dispatch

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import theme.AppColors

class ShuffleIcon(@JvmField val playerState: State<MusicUiState>) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = Icons.Filled.Shuffle,
            contentDescription = "Shuffle",
            tint = if (playerState.value.isShuffleEnabled) {
                AppColors.Accent
            } else {
                Color.White.copy(alpha = 0.5f)
            },
        )
    }
}
