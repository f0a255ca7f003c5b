package app.player

import androidx.media3.common.Format
import androidx.media3.common.TrackGroup

/** A selectable audio language of the playing stream; Auto has no track group. */
data class AudioTrackOption(
    val groupIndex: Int,
    val trackIndex: Int,
    val language: String,
    val languageCode: String,
    val isAuto: Boolean = false,
    val trackGroup: TrackGroup? = null,
)

/** One audio track found in the player's tracks, before de-duplication by language. */
data class AudioTrackCandidate(
    val language: String,
    val groupIndex: Int,
    val trackIndex: Int,
    val format: Format,
    val trackGroup: TrackGroup,
)

/** One video track found in the player's tracks, before one is kept per height. */
data class VideoQualityCandidate(
    val height: Int,
    val bitrate: Int,
    val groupIndex: Int,
    val trackIndex: Int,
    val trackGroup: TrackGroup,
)
