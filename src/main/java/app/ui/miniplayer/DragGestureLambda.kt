/*
 * Drives a long-press drag through state the caller owns: dragActive holds the start position only
 * while a drag is running, and the two offsets keep adding up across drags.
 */
package app.ui.miniplayer

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Offsets are never reset here, so moves of (10, 5) then (-4, 0) leave x at 6 and y at 5.
 */
suspend fun PointerInputScope.dragGesture(dragActive: MutableState<Any?>, offsetX: MutableFloatState, offsetY: MutableFloatState) = detectDragGesturesAfterLongPress(
    onDragStart = { dragActive.value = it },
    onDrag = { change, dragAmount ->
        change.consume()
        offsetX.floatValue += dragAmount.x
        offsetY.floatValue += dragAmount.y
    },
    onDragEnd = { dragActive.value = null },
    onDragCancel = { dragActive.value = null }
)
