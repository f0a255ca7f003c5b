package playlist

import com.albelia.app.data.dto.YoutubeVideo

/** A YouTube playlist screen: its name and cover, the videos loaded so far, paging and the failure. */
data class PlaylistUiState(
    val isLoading: Boolean,
    val title: String,
    val thumbnailUrl: String?,
    val videos: List<YoutubeVideo>,
    val isLoadingMore: Boolean,
    val hasMore: Boolean,
    val error: String?,
)
