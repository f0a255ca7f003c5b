package player

import com.albelia.app.data.dto.YoutubeQualityOption
import com.albelia.app.data.dto.YoutubeVideo

/** The download-options sheet of a YouTube list: the video, whether its formats are loading, the formats, the failure. */
data class DownloadState(
    val isVisible: Boolean = false,
    val video: YoutubeVideo? = null,
    val isLoading: Boolean = false,
    val options: List<YoutubeQualityOption> = emptyList(),
    @JvmField val error: String? = null,
)
