package com.albelia.app.presentation.home

import app.catalog.Category
import app.catalog.Channel
import app.catalog.Featured
import app.catalog.Slider
import com.albelia.app.data.dto.MovieSubject
import com.albelia.app.data.dto.YoutubeVideo

/** What the home feed shows; HomeViewModel builds it positionally, in this order. */
data class HomeUiState(
    val isLoading: Boolean = false,
    val categories: List<Category> = emptyList(),
    val sliders: List<Slider> = emptyList(),
    val featured: List<Featured> = emptyList(),
    val channels: List<Channel> = emptyList(),
    val selectedCategoryId: Int? = null,
    val error: String? = null,
    val shorts: List<MovieSubject> = emptyList(),
    val genreBlocks: List<MovieSubject> = emptyList(),
    val genreBlockResults: List<GenreBlockResult> = emptyList(),
    val youtubeMovies: List<YoutubeVideo> = emptyList(),
    val showYoutubeMovies: Boolean = true,
    val showFeatured: Boolean = true,
    val featuredTitle: String = "Featured",
    val youtubeMoviesTitle: String = "YouTube Movies",
)

/** One candidate movie block of the home feed; actionData is the browse filter it opens. */
data class GenreBlockConfig(
    val key: String,
    val label: String,
    val channelId: String,
    val region: String,
    val genreId: String,
    val actionData: String,
)

data class GenreBlockResult(val config: GenreBlockConfig, val entries: List<MovieSubject>)

sealed class HomeEvent {
    data object LoadAllEvent : HomeEvent()
}
