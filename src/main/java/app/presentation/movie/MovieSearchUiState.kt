package app.presentation.movie

import com.albelia.app.data.dto.MovieSearchRankData
import com.albelia.app.data.dto.MovieSubject

/**
 * Rank loading starts as false so the view model's first loadRecommendations() runs; currentPage
 * starts at 1 and activeKeyword holds the keyword that the current results belong to.
 */
data class MovieSearchUiState(
    val query: String = "",
    val isLoadingRank: Boolean = false,
    val rank: MovieSearchRankData? = null,
    val rankError: String? = null,
    val rankings: List<MovieSubject> = emptyList(),
    val isSearching: Boolean = false,
    val searchResults: List<MovieSubject> = emptyList(),
    val searchError: String? = null,
    val searchCompleted: Boolean = false,
    val currentPage: Int = 1,
    val hasMore: Boolean = false,
    val isLoadingMore: Boolean = false,
    val activeKeyword: String = ""
)
