package app.presentation.movie

import com.albelia.app.data.dto.MovieChannelType
import com.albelia.app.data.dto.MovieSubject

/** A top tab of the filter browse (Movie, TV, Anime). */
data class MovieTopTab(val id: String, val name: String)

/**
 * Filter browse: the top tab, its channels (filter items), the chosen channel with one value per
 * filter type and a rate range, and the subjects found, paged.
 */
data class MovieFilterUiState(
    val tabSelected: Boolean,
    val selectedTabId: String,
    val topTabs: List<MovieTopTab>,
    val filterItems: List<MovieChannelType>,
    val channel: MovieChannelType?,
    val selections: Map<String, String>,
    val rateRange: Pair<Int, Int>,
    val subjects: List<MovieSubject>,
    val page: Int,
    val hasMore: Boolean,
    val isLoading: Boolean,
    val isFilterLoading: Boolean,
    val error: String?,
)
