/*
 * Draws a horizontal row of three circular buttons that forward taps to the VideoPlayerManager:
 * mute, play or pause, and stopTrailers. The buttons only read the caller's isMuted and isPlaying
 * State values, so each read inside invoke makes the row recompose with the right icon when those
 * values change.
 */
package app.ui.miniplayer

import R.B_2
import R.Y0_2
import R.h1_2
import V.Icon
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Headset
import androidx.compose.material.icons.filled.HeadsetOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.albelia.app.player.VideoPlayerManager
import theme.AccentColor

/**
 * Implements the composable function type taking an AnimatedVisibilityScope, so an instance can be
 * passed wherever such a content lambda is expected; invoke never uses the scope.
 */
class MiniPlayerContent(
    val playerManager: VideoPlayerManager,
    val isMuted: State<Boolean>,
    val isPlaying: State<Boolean>
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        // All three buttons use this one shape, and clip comes before background and clickable in
        // each chain, so both the fill and the touch area stay within the circle.
        val shape = CircleShape
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Mute button, highlighted while muted
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(shape)
                    .background(Color.White.copy(alpha = 0.18f))
                    .clickable { playerManager.setMuted(!isMuted.value) },
                contentAlignment = Alignment.Center
            ) {
                // Both the icon and the tint read isMuted.value: HeadsetOff in AccentColor while
                // muted, otherwise a white Headset. The click sends the negation of the value read
                // at tap time, so false becomes setMuted(true).
                Icon(
                    imageVector = if (isMuted.value) Icons.Filled.HeadsetOff else Icons.Filled.Headset,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = if (isMuted.value) AccentColor else Color.White
                )
            }

            // The central button is 48dp against 38dp for the side buttons and is filled with
            // AccentColor. togglePlayPause takes no argument, so the manager decides the next
            // state.
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(shape)
                    .background(AccentColor)
                    .clickable { playerManager.togglePlayPause() },
                contentAlignment = Alignment.Center
            ) {
                // The vector is chosen from isPlaying.value, so it switches between the two
                // drawables as playback starts or stops.
                Icon(
                    imageVector = if (isPlaying.value) Y0_2.a() else h1_2.a(),
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = Color.White
                )
            }

            // The icon on this button never changes, because it reads no State.
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(shape)
                    .background(Color.White.copy(alpha = 0.18f))
                    .clickable { playerManager.stopTrailers() },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = B_2.a(),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = Color.White
                )
            }
        }
    }
}
