/*
 * Turns one pointer gesture on a mini player into movement, from first touch to release. The
 * gesture's mode comes from the progress value at touch-down: near expanded, a downward drag
 * drives progress; when minimized, the drag moves the offsets freely. On release, an expanded drag
 * settles at 0 or 1, and a short touch on the minimized player counts as a single or double tap.
 * Otherwise the minimized player snaps to a corner or is flung off screen. The MiniPlayerState,
 * the VelocityTracker and the two Ref holders keep state between gestures.
 */
package app.sheet

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.input.pointer.util.VelocityTracker
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import kotlin.math.abs

internal class DragGestureHandler(
    private val minXState: State<Float>,
    private val maxXState: State<Float>,
    private val minYState: State<Float>,
    private val maxYState: State<Float>,
    private val expandedYState: State<Float>,
    private val collapsedXState: State<Float>,
    private val collapsedYState: State<Float>,
    private val screenWidthState: State<Float>,
    private val playerWidthState: State<Float>,
    private val edgePaddingState: State<Float>,
    private val state: MiniPlayerState,
    private val velocityTracker: VelocityTracker,
    private val swipeEnabled: State<Boolean>,
    private val lastTapTime: Ref.LongRef,
    private val pendingTapJob: Ref.ObjectRef<Job?>,
    private val onDismiss: (() -> Unit)?,
    private val onSwipeDismiss: (() -> Unit)?
) {
    /**
     * Each call covers exactly one gesture, so the caller must invoke it repeatedly inside a
     * pointer-input scope.
     */
    suspend fun AwaitPointerEventScope.handle() {
        // Bounds are read once per gesture, so changes made to them during a drag take effect only
        // on the next gesture.
        val minX = minXState.value
        val maxX = maxXState.value
        val minY = minYState.value
        val maxY = maxYState.value
        val expandedY = expandedYState.value
        val collapsedX = collapsedXState.value
        val collapsedY = collapsedYState.value
        val screenWidth = screenWidthState.value
        val playerWidth = playerWidthState.value
        val edgePadding = edgePaddingState.value

        // Downs already consumed by children still start the gesture; wasConsumed records this so
        // such touches are never treated as taps.
        val down = awaitFirstDown(requireUnconsumed = false)
        val wasConsumed = down.isConsumed
        // Progress 0 is expanded and 1 is minimized; between 0.4 and 0.8 neither flag is set, and
        // the gesture does nothing.
        val isExpanded = state.progress.value < 0.4f
        val isMinimized = state.progress.value > 0.8f
        velocityTracker.resetTracking()
        velocityTracker.addPosition(down.uptimeMillis, down.position)
        // Offsets are placed at the collapsed position before progress starts moving, while a
        // minimized player stops any running offset animation so the drag starts where the player
        // is.
        if (isExpanded) {
            state.coroutineScope.launch {
                state.offsetX.snapTo(collapsedX)
                state.offsetY.snapTo(collapsedY)
            }
        } else if (isMinimized) {
            state.coroutineScope.launch {
                state.offsetX.stop()
                state.offsetY.stop()
            }
        }
        val pointerId = down.id
        // A minimized player drags with no touch slop; only the expanded player must pass the slop
        // check below.
        var dragStarted = !isExpanded
        state.isDragging = true
        var initialDrag = 0f
        if (isExpanded) {
            // Only a mostly downward move past the touch slop starts collapsing the player
            val touchSlop = viewConfiguration.touchSlop
            while (!dragStarted) {
                val event = awaitPointerEvent(PointerEventPass.Main)
                val change = event.changes.firstOrNull { it.id == pointerId }
                // A lifted, lost or consumed pointer ends the wait with dragStarted still false.
                if (change == null || !change.pressed || change.isConsumed) break
                velocityTracker.addPosition(change.uptimeMillis, change.position)
                val delta = change.position - down.position
                if (delta.y > touchSlop && delta.y > abs(delta.x)) {
                    initialDrag = delta.y
                    change.consume()
                    dragStarted = true
                } else if (abs(delta.x) > touchSlop) {
                    // A sideways move past the slop abandons the gesture without consuming,
                    // leaving the event to other handlers.
                    break
                }
            }
        }

        var dragOffset = initialDrag
        var totalDrag = 0f
        val startProgress = state.progress.value
        // Clamped to at least 1 so the division below cannot divide by zero; e.g. range 800, start
        // 0.1 and a 200 px drag give progress 0.35.
        val dragRange = (collapsedY - expandedY).coerceAtLeast(1f)
        if (!dragStarted || (!isExpanded && !isMinimized)) {
            state.isDragging = false
        } else {
            try {
                // A cancelled or interrupted drag still reaches the finally block, so isDragging
                // is always cleared.
                drag(pointerId) { change ->
                    velocityTracker.addPosition(change.uptimeMillis, change.position)
                    val delta = change.positionChange()
                    // Path length, not net displacement, so a back-and-forth wiggle adds up and
                    // stops the touch from counting as a tap.
                    totalDrag += delta.getDistance()
                    if (isExpanded) {
                        dragOffset += delta.y
                        val newProgress = (startProgress + dragOffset / dragRange).coerceIn(0f, 1f)
                        state.coroutineScope.launch { state.progress.snapTo(newProgress) }
                    } else if (isMinimized) {
                        state.coroutineScope.launch {
                            state.offsetX.snapTo(state.offsetX.value + delta.x)
                            state.offsetY.snapTo(state.offsetY.value + delta.y)
                        }
                    }
                    change.consume()
                }
            } finally {
                state.isDragging = false
                state.coroutineScope.launch { state.progress.stop() }
            }
        }

        // A minimized player that barely moved was tapped: two taps within 300 ms count as a double tap
        if (isMinimized && totalDrag < 24f) {
            if (!wasConsumed && swipeEnabled.value) {
                val now = System.currentTimeMillis()
                // Resetting lastTapTime to 0 makes a third quick tap start a new pair instead of
                // firing again.
                if (now - lastTapTime.element < 300L) {
                    pendingTapJob.element?.cancel()
                    lastTapTime.element = 0L
                    state.onDoubleTap()
                } else {
                    lastTapTime.element = now
                    // A single tap expands the player only after 300 ms, so that a second tap can
                    // cancel it first.
                    pendingTapJob.element = state.coroutineScope.launch {
                        delay(300L)
                        state.progress.animateTo(0f)
                    }
                }
            }
            return
        }

        if (isExpanded) {
            val velocityY = velocityTracker.calculateVelocity().y
            val progress = state.progress.value
            // Converts px/s into progress units per second; e.g. 1600 px/s over an 800 px range
            // gives 2.
            val normalizedVelocity = velocityY / dragRange.coerceAtLeast(1f)
            // Past halfway, or a downward fling faster than 600 px/s, collapses the player;
            // onDismiss runs before the animation starts.
            if (progress > 0.5f || velocityY > 600f) {
                onDismiss?.invoke()
                state.coroutineScope.launch {
                    state.progress.animateTo(1f, initialVelocity = normalizedVelocity)
                }
            } else {
                // Returning to expanded resets the corner, so the next minimize starts from
                // BottomRight.
                state.corner = PlayerCorner.BottomRight
                state.coroutineScope.launch {
                    state.progress.animateTo(0f, initialVelocity = -normalizedVelocity)
                }
            }
            return
        }

        if (!isMinimized) return

        val velocity = velocityTracker.calculateVelocity()
        val velocityY = velocity.y
        val velocityX = velocity.x
        val currentX = state.offsetX.value
        val currentY = state.offsetY.value
        val anchorX = when (state.corner) {
            PlayerCorner.TopLeft -> minX
            PlayerCorner.TopRight -> maxX
            PlayerCorner.BottomLeft -> minX
            PlayerCorner.BottomRight -> maxX
        }
        val anchorY = when (state.corner) {
            PlayerCorner.TopLeft, PlayerCorner.TopRight -> minY
            PlayerCorner.BottomLeft, PlayerCorner.BottomRight -> maxY
        }
        // Displacement from the anchor of the current corner, which decides whether the player
        // crosses to the other side.
        val dx = currentX - anchorX
        val dy = currentY - anchorY
        val rangeX = maxX - minX
        val width = rangeX.coerceAtLeast(1f)
        val height = (maxY - minY).coerceAtLeast(1f)
        val thresholdX = width * 0.15f
        val thresholdY = height * 0.15f
        // Project the release position a little along the fling velocity
        val projectedX = velocityX * 0.3f + dx
        val projectedY = 0.3f * velocityY + dy
        var isLeft = state.corner == PlayerCorner.TopLeft || state.corner == PlayerCorner.BottomLeft
        var isTop = state.corner == PlayerCorner.TopLeft || state.corner == PlayerCorner.TopRight
        // A fast fling on the dominant axis decides the side outright; e.g. vx -500 and vy 200
        // give 500 > 160, so the player goes left. Otherwise the projection must pass 15% of the
        // range: with width 300, dx 20 and vx 100, projectedX 50 > 45 moves the player right.
        if (abs(velocityX) > 400f && abs(velocityX) > abs(velocityY) * 0.8f) {
            isLeft = velocityX < 0f
        } else if (isLeft && projectedX > thresholdX) {
            isLeft = false
        } else if (!isLeft && projectedX < -thresholdX) {
            isLeft = true
        }
        if (abs(velocityY) > 400f && abs(velocityY) > abs(velocityX) * 0.8f) {
            isTop = velocityY < 0f
        } else if (isTop && projectedY > thresholdY) {
            isTop = false
        } else if (!isTop && projectedY < -thresholdY) {
            isTop = true
        }
        val targetCorner = when {
            isLeft && isTop -> PlayerCorner.TopLeft
            isLeft && !isTop -> PlayerCorner.BottomLeft
            !isLeft && isTop -> PlayerCorner.TopRight
            else -> PlayerCorner.BottomRight
        }

        // A fast horizontal fling towards the near screen edge throws the player off screen
        val isHorizontalFling = abs(velocityX) > abs(velocityY) * 3f
        // A right fling must start past 60% of maxX, and a left fling within 40% of the range from
        // minX.
        if (isHorizontalFling && ((!isLeft && velocityX > 2000f && currentX > 0.6f * maxX) ||
                (isLeft && velocityX < -2000f && currentX < rangeX * 0.4f + minX))
        ) {
            // Both targets place the player fully past the screen edge, and the corner is left
            // unchanged.
            val targetX = if (!isLeft) screenWidth + playerWidth else -(playerWidth + edgePadding)
            state.coroutineScope.launch {
                state.offsetX.animateTo(targetX, initialVelocity = velocityX)
                // Runs only after the off-screen animation ends.
                onSwipeDismiss?.invoke()
            }
        } else {
            state.corner = targetCorner
            state.coroutineScope.launch {
                // The inner launch runs the X animation alongside Y instead of after it.
                launch {
                    state.offsetX.animateTo(if (isLeft) minX else maxX, initialVelocity = velocityX)
                }
                state.offsetY.animateTo(if (isTop) minY else maxY, initialVelocity = velocityY)
            }
        }
    }
}
