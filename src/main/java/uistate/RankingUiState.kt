package uistate

import com.albelia.app.data.dto.MovieRankingCategory
import com.albelia.app.data.dto.MovieSubject

/** A tab's ranking categories and the selected category's subjects, paged. */
data class RankingUiState(
    val categories: List<MovieRankingCategory> = emptyList(),
    val tabId: String = "",
    val selectedCategory: MovieRankingCategory? = null,
    val items: List<MovieSubject> = emptyList(),
    val page: Int = 1,
    val hasMore: Boolean = true,
    val isLoading: Boolean = false,
    val error: String? = null,
)
