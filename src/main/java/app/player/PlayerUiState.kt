package app.player

import app.catalog.Category
import com.albelia.app.core.datastore.PlayerOrientation
import com.albelia.app.data.dto.AudioTrack
import com.albelia.app.data.dto.PlayerMetadata
import com.albelia.app.data.dto.QualityOption
import com.albelia.app.data.dto.SourceDto
import com.albelia.app.data.dto.Subtitle

/** The live player screen's state; PlayerViewModel builds it positionally, in this order. */
data class PlayerUiState(
    val isLoading: Boolean = false,
    val isPlaying: Boolean = false,
    val isBuffering: Boolean = false,
    val isPlayingHls: Boolean = false,
    val errorMessage: String? = null,
    val metadata: PlayerMetadata? = null,
    val selectedSource: SourceDto? = null,
    val selectedQuality: QualityOption? = null,
    val selectedAudioTrack: AudioTrack? = null,
    val selectedSubtitle: Subtitle? = null,
    val sources: List<SourceDto> = emptyList(),
    val orientation: PlayerOrientation = PlayerOrientation.PORTRAIT,
    val isAudioOnly: Boolean = false,
    val categories: List<Category> = emptyList(),
    val webViewSourceUrl: String? = null,
    val isMinimized: Boolean = false,
    val isBackgrounded: Boolean = false,
    val isSwitchingSource: Boolean = false,
    val exoQualityOptions: List<ExoQualityOption> = emptyList(),
    val exoAudioOptions: List<AudioTrackOption> = emptyList(),
    val selectedExoQuality: ExoQualityOption? = null,
    val selectedExoAudio: AudioTrackOption? = null,
    val hasMultipleQualities: Boolean = false,
    val hasMultipleAudioTracks: Boolean = false,
    val isFullscreen: Boolean = false,
)
