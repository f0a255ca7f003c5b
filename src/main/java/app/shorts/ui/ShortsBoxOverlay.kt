/*
 * Draws a tap marker over the Shorts player and feeds pointer input to two gesture handlers that
 * share the player pool and gesture state. ShortsTapGestures is given the offset and speed states.
 * The canvas reads offsetState while drawing, so a change to that state redraws the marker, and
 * null clears it.
 */
package app.shorts.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.d_2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import app.dispatch.PointerGestureBlock
import com.albelia.app.player.youtube.ShortsPlayerPool
import y.z1_2

internal class ShortsBoxOverlay(
    private val pool: ShortsPlayerPool,
    private val state: MutableState<GestureState>,
    private val color: Color,
    private val strokeWidth: Float,
    private val offsetState: MutableState<Offset?>,
    private val speedState: MutableState<Float?>,
) {
    @Composable
    fun BoxWithConstraintsScope.Content() {
        // Both pointerInput blocks are keyed on Unit, so their handlers start once and keep
        // running across recompositions instead of restarting.
        Canvas(
            modifier = d_2.d(Modifier, 1f)
                .pointerInput(Unit) {
                    ShortsTapGestures(offsetState, speedState, pool, state)
                }
                .pointerInput(Unit) {
                    // 18 selects the pointer handler of the shared lambda class.
                    z1_2.e(this, null, null, null, PointerGestureBlock(this, pool, state, 18))
                },
        ) {
            val tap = offsetState.value
            if (tap != null) {
                // The radius reuses strokeWidth, and drawCircle fills by default, so the marker is
                // a solid dot sized by the stroke setting.
                drawCircle(color = color, radius = strokeWidth, center = tap)
            }
        }
    }
}
