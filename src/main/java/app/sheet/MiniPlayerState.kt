package app.sheet

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope

/** The corner a minimised player rests in. */
enum class PlayerCorner { TopLeft, TopRight, BottomLeft, BottomRight }

/**
 * A player that collapses from full screen into a corner mini player, as [DragGestureHandler] drags it:
 * [progress] runs from 0 (expanded) to 1 (minimised), [offsetX]/[offsetY] place the mini player, and
 * [corner] is the corner it rests in.
 */
class MiniPlayerState(val coroutineScope: CoroutineScope, val onDoubleTap: () -> Unit) {
    val progress = Animatable(0f)
    val offsetX = Animatable(0f)
    val offsetY = Animatable(0f)
    var isDragging by mutableStateOf(false)
    var corner by mutableStateOf(PlayerCorner.BottomRight)
}
