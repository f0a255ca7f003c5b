package app.presentation.movie

import com.albelia.app.data.dto.MovieSubject

/** A genre's top list, paged. */
data class GenreTopUiState(
    val type: String,
    val title: String,
    val isLoading: Boolean,
    val error: String?,
    val items: List<MovieSubject>,
    val page: Int,
    val hasMore: Boolean,
)
