package app.player

import androidx.media3.common.TrackGroup

/**
 * Data class for a playable quality track from ExoPlayer
 */
data class ExoQualityOption(
    val groupIndex: Int,
    val trackIndex: Int,
    val label: String,
    val resolution: String,
    val bitrate: Int,
    val isAuto: Boolean = false,
    val trackGroup: TrackGroup? = null,  // The actual Media3 TrackGroup
    val height: Int = 0,  // Target video height
)
