package app.sheet

import com.albelia.app.data.dto.YoutubeQualityOption

/** A format chosen in the download sheet: the video stream and its height label, or (audio) the audio URL as the label. */
data class DownloadRequest(
    val stream: YoutubeQualityOption?,
    val label: String?,
    val audioOnly: Boolean,
)
