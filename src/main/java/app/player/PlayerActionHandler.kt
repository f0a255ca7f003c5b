/*
 * Packs several player-screen callbacks into one function object. The kind fixed at construction
 * picks which view model action runs, and the argument is cast to that action's type. Each
 * branch's result is returned as Any?.
 */
package app.player

import androidx.compose.runtime.DisposableEffectScope
import com.albelia.app.data.dto.AudioTrack
import com.albelia.app.data.dto.QualityOption
import com.albelia.app.data.dto.Subtitle
import com.albelia.app.presentation.player.PlayerViewModel
import effects.ViewModelDisposeEffect

/** Dispatches player screen callbacks to [PlayerViewModel], selected by [kind]. */
class PlayerActionHandler(
    private val viewModel: PlayerViewModel,
    private val kind: Int,
) : Function1<Any?, Any?> {
    /**
     * An argument of the wrong type for the chosen kind throws ClassCastException at its cast.
     */
    override fun invoke(p: Any?): Any? =
        when (kind) {
            0 -> viewModel.selectAudioTrack(p as AudioTrack)
            // Kind 1 casts to a nullable Subtitle, so it accepts null.
            1 -> viewModel.selectSubtitle(p as Subtitle?)
            2 -> viewModel.onChannelSelected(p as Int)
            3 -> {
                p as DisposableEffectScope
                // The scope is only cast; this branch returns the dispose effect built for this
                // view model.
                ViewModelDisposeEffect(viewModel, 3)
            }
            4 -> viewModel.selectExoQuality(p as ExoQualityOption)
            // Kinds 4 and 5 both select an Exo quality. Kind 7 and every unlisted kind select an
            // Exo audio track.
            5 -> viewModel.selectExoQuality(p as ExoQualityOption)
            6 -> viewModel.selectQuality(p as QualityOption)
            7 -> viewModel.selectExoAudioTrack(p as AudioTrackOption)
            else -> viewModel.selectExoAudioTrack(p as AudioTrackOption)
        }
}
