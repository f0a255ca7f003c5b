package app.player

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** Hides the controls after 5 seconds if they are visible. */
suspend fun autoHideControls(visibleState: MutableState<Boolean>) {
    // Hidden controls return at once. The hide skips the five-second wait.
    if (visibleState.value) {
        delay(5000L)
        visibleState.value = false
    }
}
