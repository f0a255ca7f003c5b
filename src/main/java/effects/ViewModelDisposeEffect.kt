/*
 * Compose calls dispose once when this effect leaves composition or its keys change, and that call
 * goes straight to releaseIfNotBackground on the held view model.
 */
package effects

import androidx.compose.runtime.DisposableEffectResult
import com.albelia.app.presentation.player.PlayerViewModel

/** The player screen's dispose effect ([kind] 3, from PlayerActionHandler): leaving the screen releases the player unless it plays on in the background. */
class ViewModelDisposeEffect(private val viewModel: PlayerViewModel, private val kind: Int) : DisposableEffectResult {
    override fun dispose() {
        viewModel.releaseIfNotBackground()
    }
}
