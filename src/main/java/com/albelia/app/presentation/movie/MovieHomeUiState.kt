package com.albelia.app.presentation.movie

import com.albelia.app.data.dto.MovieBlock
import com.albelia.app.data.dto.MovieBottomTabsData
import com.albelia.app.data.dto.MoviePageBlock
import com.albelia.app.data.dto.MovieSubject
import com.albelia.app.data.dto.MovieTab

/**
 * The movie home: its tabs, the selected tab's blocks and trending subjects with paging, the
 * subject opened, and the silent auto-retry's attempt and countdown (retryDelay -1 while it runs).
 */
data class MovieHomeUiState(
    val isLoading: Boolean,
    val isRefreshing: Boolean,
    val error: String?,
    val bottomTabs: MovieBottomTabsData?,
    val tabs: List<MovieTab>,
    val selectedTab: MovieTab?,
    val blocks: List<MovieBlock>,
    val pageBlocks: List<MoviePageBlock>,
    val subjects: List<MovieSubject>,
    val version: String,
    val tabVersion: String?,
    val trendingTitle: String?,
    val page: Int,
    val hasMore: Boolean,
    val selectedSubjectId: String?,
    val retryAttempt: Int,
    val retryDelay: Int
)
