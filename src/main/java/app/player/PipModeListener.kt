/*
 * Mirrors picture-in-picture changes into Compose state. On entering PiP it closes every selector,
 * the channel browser and the controls. On leaving, only the flag is cleared, so those overlays
 * stay closed.
 */
package app.player

import androidx.compose.runtime.MutableState
import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.util.Consumer

class PipModeListener(
    private val isInPipMode: MutableState<Boolean>,
    private val showQualitySelector: MutableState<Boolean>,
    private val showAudioSelector: MutableState<Boolean>,
    private val showSubtitleSelector: MutableState<Boolean>,
    private val showChannelBrowser: MutableState<Boolean>,
    private val showControls: MutableState<Boolean>,
) : Consumer<PictureInPictureModeChangedInfo> {
    override fun accept(info: PictureInPictureModeChangedInfo) {
        isInPipMode.value = info.isInPictureInPictureMode
        // Reads the value written just above, so the reset runs only when entering PiP.
        if (isInPipMode.value) {
            showQualitySelector.value = false
            showAudioSelector.value = false
            showSubtitleSelector.value = false
            showChannelBrowser.value = false
            showControls.value = false
        }
    }
}
