/*
 * Holds the home screen's state in one StateFlow, fills it from the local cache first and then
 * refreshes it from the content, movie, settings and YouTube repositories. loadAll runs the
 * sliders, categories, featured and movie-block loads one after another in a single coroutine, and
 * each success updates the state and writes back to the cache. Categories, sliders and featured
 * share one cache save, so each loader passes the other two lists as the state currently holds
 * them. A separate settings coroutine, started at init, decides whether the YouTube movies section
 * is shown and loads it on demand.
 */
package com.albelia.app.presentation.home

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.albelia.app.core.network.ApiResult
import com.albelia.app.data.dto.MovieSubject
import com.albelia.app.data.local.HomeContentCache
import com.albelia.app.domain.repository.ContentRepository
import com.albelia.app.domain.repository.MovieRepository
import com.albelia.app.domain.repository.SettingsRepository
import com.albelia.app.domain.repository.YoutubeRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import feed.HomeFeedDefaults
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import javax.inject.Inject

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val contentRepository: ContentRepository,
    private val homeContentCache: HomeContentCache,
    private val movieRepository: MovieRepository,
    private val settingsRepository: SettingsRepository,
    private val youtubeRepository: YoutubeRepository
) : ViewModel() {

    /**
     * Arguments are positional, so they depend on HomeUiState's parameter order; the two titles
     * match the fallbacks in refreshYoutubeMoviesSectionSetting, so the UI shows the same titles
     * before and after settings arrive.
     */
    private val _state = MutableStateFlow(
        HomeUiState(
            false, emptyList(), emptyList(), emptyList(), emptyList(), null, null,
            emptyList(), emptyList(), emptyList(), emptyList(), true, true, "Featured",
            "YouTube Movies"
        )
    )
    val state: StateFlow<HomeUiState> = _state.asStateFlow()

    /**
     * Each loader is awaited before the next starts, so the sliders and categories are in state by
     * the time loadFeatured saves the shared cache entry.
     */
    fun loadAll() {
        viewModelScope.launch {
            loadSliders()
            loadCategories()
            loadFeatured()
            loadMovieBlocks()
        }
    }

    suspend fun loadCategories() {
        when (val r = contentRepository.getCategories()) {
            is ApiResult.Success -> {
                _state.update { it.copy(categories = r.data) }
                // The cache stores all three lists together, so sliders and featured are read from
                // the current state, which may still hold cached or empty values.
                homeContentCache.save(r.data, _state.value.sliders, _state.value.featured)
            }
            is ApiResult.Error -> _state.update { it.copy(error = "Something went wrong") }
            else -> {}
        }
    }

    /**
     * Reached only through selectCategory; isLoading is cleared on both success and error so the
     * UI never stays in a loading state.
     */
    suspend fun loadChannels(categoryId: Int?) {
        when (val r = contentRepository.getChannels(categoryId)) {
            is ApiResult.Success -> _state.update { it.copy(isLoading = false, channels = r.data.channels) }
            is ApiResult.Error -> _state.update { it.copy(isLoading = false, error = "Something went wrong") }
            else -> {}
        }
    }

    suspend fun loadFeatured() {
        when (val r = contentRepository.getFeatured()) {
            is ApiResult.Success -> {
                _state.update { it.copy(featured = r.data) }
                homeContentCache.save(_state.value.categories, _state.value.sliders, r.data)
            }
            else -> {}
        }
    }

    private fun loadFromCacheThenFetch() {
        viewModelScope.launch {
            homeContentCache.run {
                // first() takes the current value of each cached flow, suspending until each
                // emits; only these five fields are copied so settings-driven fields set
                // concurrently are not overwritten.
                val cached = HomeUiState(categories = getCategoriesCached().first(), sliders = getSlidersCached().first(), featured = getFeaturedCached().first(), shorts = getShortsCached().first(), genreBlocks = getMovieBlocksCached().first())
                _state.update { it.copy(categories = cached.categories, sliders = cached.sliders, featured = cached.featured, shorts = cached.shorts, genreBlocks = cached.genreBlocks) }
            }
            // Called after the cache read in the same coroutine, so network results are launched
            // only after cached values are in state.
            loadAll()
        }
    }

    suspend fun loadMovieBlocks() {
        Log.d("HomeViewModel", "████ loadMovieBlocks ENTERED ████")
        try {
            // Get shorts separately (playlist 1)
            val shortsResult = movieRepository.getPlaylistContent(1, 10).getOrNull()
            val shorts = shortsResult?.entries ?: emptyList()
            Log.d("HomeViewModel", "loadMovieBlocks: shorts=${shorts.size}")
            // Shorts are written to state even when empty, replacing cached shorts, but the cache
            // itself is only overwritten by a non-empty list.
            _state.update { it.copy(shorts = shorts) }
            if (shorts.isNotEmpty()) {
                homeContentCache.saveShorts(shorts)
            }

            // Pick ONE random genre block from ALL_GENRE_BLOCKS
            val candidates = ALL_GENRE_BLOCKS.shuffled()
            var picked: GenreBlockConfig? = null
            var entries: List<MovieSubject> = emptyList()
            for (candidate in candidates) {
                // korean_series goes through its own repository call instead of getGenreBlock.
                val result = if (candidate.key == "korean_series") {
                    val korean = movieRepository.getKoreanSeries(1, 12).getOrNull()
                    korean?.entries ?: emptyList()
                } else {
                    movieRepository.getGenreBlock(
                        candidate.key,
                        candidate.channelId,
                        candidate.region,
                        candidate.genreId,
                        1,
                        12
                    ).getOrNull()?.entries ?: emptyList()
                }
                Log.d("HomeViewModel", "loadMovieBlocks: tried ${candidate.key}=${result.size}")
                if (result.isNotEmpty()) {
                    picked = candidate
                    entries = result
                    break
                }
            }

            // Holds at most one block: the picked config with its entries, or an empty list when
            // every candidate returned nothing.
            val blockResults = picked?.let { GenreBlockResult(it, entries) }?.let { listOf(it) } ?: emptyList()

            // If all candidates were empty, both fields are cleared in state while the cached
            // block stays for the next launch.
            _state.update { it.copy(genreBlocks = entries, genreBlockResults = blockResults) }
            if (entries.isNotEmpty()) {
                homeContentCache.saveMovieBlocks(entries)
            }
        } catch (e: Exception) {
            Log.e("HomeViewModel", "loadMovieBlocks failed: ${e.message}")
        }
    }

    suspend fun loadSliders() {
        when (val r = contentRepository.getSliders()) {
            is ApiResult.Success -> {
                _state.update { it.copy(sliders = r.data) }
                homeContentCache.save(_state.value.categories, r.data, _state.value.featured)
            }
            else -> {}
        }
    }

    suspend fun loadYoutubeMovies() {
        val result = youtubeRepository.getHomeFeed(HomeFeedDefaults.feedKey(), "movies", 0L)
        if (result.isSuccess) {
            val videos = result.getOrNull()?.data ?: emptyList()
            // Only the first 12 videos are kept; for instance, a feed of 30 shows 12.
            val top12 = videos.take(12)
            Log.d("HomeViewModel", "loadYoutubeMovies: count=${top12.size}")
            _state.update { it.copy(youtubeMovies = top12) }
        }
        // On failure the state is left as it was, so earlier YouTube movies remain visible.
        result.exceptionOrNull()?.let { Log.e("HomeViewModel", "loadYoutubeMovies failed: ${it.message}") }
    }

    /**
     * Input is trimmed and lowercased first, so " Yes " gives true and "OFF" gives false; null or
     * any other text, such as "maybe", returns defaultValue.
     */
    private fun parseBooleanSetting(raw: String?, defaultValue: Boolean): Boolean {
        return when (raw?.trim()?.lowercase()) {
            "1", "true", "yes", "on" -> true
            "0", "false", "no", "off" -> false
            else -> defaultValue
        }
    }

    suspend fun refreshYoutubeMoviesSectionSetting() {
        // A failed or non-success settings call yields an empty map, so both sections are shown
        // with their default titles.
        val settings = (settingsRepository.getSettings() as? ApiResult.Success)?.data.orEmpty()
        val showYoutubeMovies = parseBooleanSetting(
            settings[SETTING_SHOW_YOUTUBE_MOVIES_SECTION],
            defaultValue = true
        )
        val showFeatured = parseBooleanSetting(
            settings[SETTING_SHOW_FEATURED_SECTION],
            defaultValue = true
        )
        // A blank title becomes null and then falls back to the default, so an empty setting never
        // shows an empty heading.
        val featuredTitle = settings[SETTING_FEATURED_SECTION_TITLE]?.ifBlank { null } ?: "Featured"
        val youtubeMoviesTitle = settings[SETTING_YOUTUBE_MOVIES_SECTION_TITLE]?.ifBlank { null } ?: "YouTube Movies"
        _state.update {
            it.copy(
                showYoutubeMovies = showYoutubeMovies,
                showFeatured = showFeatured,
                featuredTitle = featuredTitle,
                youtubeMoviesTitle = youtubeMoviesTitle
            )
        }

        // YouTube movies are fetched only when the list is empty, so repeated refreshes don't
        // refetch; hiding the section clears the list.
        if (showYoutubeMovies) {
            if (_state.value.youtubeMovies.isEmpty()) {
                loadYoutubeMovies()
            }
        } else {
            _state.update { it.copy(youtubeMovies = emptyList()) }
        }
    }

    /**
     * The selected id is stored before the channels request starts, so the selection shows
     * immediately while channels load.
     */
    private fun selectCategory(categoryId: Int?) {
        _state.update { it.copy(selectedCategoryId = categoryId) }
        viewModelScope.launch {
            loadChannels(categoryId)
        }
    }

    fun onEvent(event: HomeEvent) {
        when (event) {
            is HomeEvent.LoadAllEvent -> loadAll()
        }
    }

    /**
     * The cache-then-fetch chain and the settings refresh run in separate coroutines at the same
     * time; each writes through update on its own fields, so neither overwrites the other.
     */
    init {
        Log.d("HomeViewModel", "████ HomeViewModel INIT ████")
        loadFromCacheThenFetch()
        viewModelScope.launch {
            refreshYoutubeMoviesSectionSetting()
        }
    }

    companion object {
        private const val TAG = "HomeViewModel"

        /**
         * Keys looked up in the settings map returned by SettingsRepository.
         */
        private const val SETTING_SHOW_YOUTUBE_MOVIES_SECTION = "show_youtube_movies_section"
        private const val SETTING_YOUTUBE_MOVIES_SECTION_TITLE = "youtube_movies_section_title"
        private const val SETTING_SHOW_FEATURED_SECTION = "show_featured_section"
        private const val SETTING_FEATURED_SECTION_TITLE = "featured_section_title"

        // Candidate genre blocks; the first non-empty one in shuffled order is shown
        private val ALL_GENRE_BLOCKS = listOf(
            GenreBlockConfig(key = "korean_series", label = "Korean Series", channelId = "2", region = "Korea", genreId = "All", actionData = """{"channelId":"2","country":"Korea","genre":"All","sort":"ForYou"}"""),
            GenreBlockConfig(key = "old_school", label = "Old School", channelId = "2", region = "Kenya", genreId = "All", actionData = """{"channelId":"2","country":"Kenya","genre":"All","sort":"ForYou"}"""),
            GenreBlockConfig(key = "hindi_cinema", label = "Hindi Cinema", channelId = "1", region = "India", genreId = "All", actionData = """{"channelId":"1","country":"India","genre":"All","sort":"ForYou"}"""),
            GenreBlockConfig(key = "cartoon_zone", label = "Cartoon Zone", channelId = "1", region = "All", genreId = "Animation", actionData = """{"channelId":"1","country":"All","genre":"Animation","sort":"ForYou"}""")
        )
    }
}
