package uistate

import com.albelia.app.data.dto.MovieChannelType
import com.albelia.app.data.dto.MovieSubject

/** Regional browse: a channel with genre, country and year ("All" when unset), paged. */
data class NollywoodUiState(
    val isInitialized: Boolean = false,
    val tabId: String = "",
    val channels: List<MovieChannelType> = emptyList(),
    val selectedChannel: MovieChannelType? = null,
    val genre: String = "All",
    val country: String = "All",
    val year: String = "All",
    val items: List<MovieSubject> = emptyList(),
    val page: Int = 1,
    val hasMore: Boolean = true,
    val isLoadingMore: Boolean = false,
    val error: String? = null,
)
