package app.presentation.movie

import com.albelia.app.data.dto.MovieSearchRankData

/**
 * Rank loading starts as true so the first frame shows the rank spinner; currentPage starts at 1
 * and activeKeyword holds the keyword that the current results belong to.
 */
data class MovieSearchUiState(
    val query: String = "",
    val isLoadingRank: Boolean = true,
    val rank: MovieSearchRankData? = null,
    val rankError: String? = null,
    val isSearching: Boolean = false,
    val results: List<SearchResultSubject> = emptyList(),
    val searchError: String? = null,
    val searchCompleted: Boolean = false,
    val currentPage: Int = 1,
    val hasMore: Boolean = false,
    val isLoadingMore: Boolean = false,
    val activeKeyword: String = ""
)
