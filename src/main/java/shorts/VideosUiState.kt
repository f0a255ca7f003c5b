package shorts

import com.albelia.app.data.dto.YoutubeVideo

/** The shorts pager: the videos, whether more can load, a load in flight, each video's resolved (video, audio) URLs. */
data class VideosUiState(
    val videos: List<YoutubeVideo> = emptyList(),
    val hasMore: Boolean = true,
    val isLoading: Boolean = false,
    val resolvedStreams: Map<String, Pair<String?, String?>> = emptyMap(),
)
