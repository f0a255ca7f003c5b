package player

import com.albelia.app.data.dto.YoutubeVideo

/** The YouTube home: the list shown and its paging, the shorts row, the topic, country and category, suggestions. */
data class HomeUiState(
    val tab: FeedTab = FeedTab.HOME,
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val isSearching: Boolean = false,
    val videos: List<YoutubeVideo> = emptyList(),
    val shorts: List<YoutubeVideo> = emptyList(),
    val error: String? = null,
    val topic: String = "all",
    val country: String = FeedListUtils.defaultCountry(),
    val nextCursor: Long = 0L,
    val hasMore: Boolean = true,
    val category: String? = null,
    val suggestions: List<String> = emptyList(),
    val isRefreshing: Boolean = false,
    val categories: List<String> = emptyList(),
)
