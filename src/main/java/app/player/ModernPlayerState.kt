/*
 * Holds one immutable snapshot of the player screen's state, replaced by copying it with changed
 * fields, as the metadata and category loaders do. The defaults describe a screen that starts
 * loading and paused, shows its controls, and has no metadata, selection or error yet.
 */
package app.player

import com.albelia.app.data.dto.AudioTrack
import com.albelia.app.data.dto.PlayerMetadata
import com.albelia.app.data.dto.QualityOption
import com.albelia.app.data.dto.Subtitle

/**
 * The selector and browser flags are separate booleans, so nothing here prevents several overlays
 * from being open at once.
 */
data class ModernPlayerState(
    val isLoading: Boolean = true,
    val isPlaying: Boolean = false,
    val isBuffering: Boolean = false,
    val hasEnded: Boolean = false,
    val showControls: Boolean = true,
    val isFullscreen: Boolean = false,
    val isAudioOnly: Boolean = false,
    val isPipMode: Boolean = false,
    val metadata: PlayerMetadata? = null,
    val currentQuality: QualityOption? = null,
    val currentAudioTrack: AudioTrack? = null,
    val currentSubtitle: Subtitle? = null,
    val categories: List<ChannelCategory> = emptyList(),
    val showQualitySelector: Boolean = false,
    val showAudioSelector: Boolean = false,
    val showSubtitleSelector: Boolean = false,
    val showChannelBrowser: Boolean = false,
    val error: String? = null,
    val isLoadingChannels: Boolean = false,
)
