package com.albelia.app.domain.repository

import com.albelia.app.data.dto.MovieBottomTabsData
import com.albelia.app.data.dto.MovieTabOperatingData

interface MovieRepository {
    /**
     * Every call returns a Result<Any>, so callers must cast the success value themselves; page
     * defaults to 1 and perPage to 15.
     */
    suspend fun searchMovies(keyword: String, page: Int = 1, perPage: Int = 15): Result<Any>
    suspend fun getMovieDetail(subjectId: String): Result<Any>
    suspend fun getBottomTabs(): Result<Any>
    /**
     * A null tabId or version is left for the implementation to resolve, and page starts at 1.
     */
    suspend fun getTabOperating(tabId: String? = null, page: Int = 1, version: String? = null): Result<Any>
    
    /**
     * Returns null when nothing is cached, and makes no network call, so it can back a first
     * render before getBottomTabs finishes.
     */
    fun getCachedBottomTabs(): com.albelia.app.data.dto.MovieBottomTabsData?
    fun getCachedTabOperating(tabId: String): com.albelia.app.data.dto.MovieTabOperatingData?
    suspend fun getBottomTabsIfStale(): Boolean
    fun invalidateTabCache(tabId: String)
    fun invalidateAllCaches()
    /**
     * cacheKey is separate from the filter arguments, so two calls with the same filters but
     * different keys may be cached apart.
     */
    suspend fun getGenreBlock(cacheKey: String, channelId: String, country: String, genre: String, page: Int = 1, perPage: Int = 12): Result<Any>
    suspend fun getSearchRank(): Result<Any>
    suspend fun getSeriesDetail(subjectId: String): Result<Any>
    suspend fun getSeriesSeasons(subjectId: String): Result<Any>
    suspend fun getSeriesEpisodes(subjectId: String, season: Int, page: Int = 1, perPage: Int = 20, resolution: Int = 0): Result<Any>
    suspend fun getSeriesRelated(subjectId: String, page: Int = 1, perPage: Int = 8): Result<Any>
    suspend fun getRankingList(tabId: String = "0", categoryType: String = "", page: Int = 1, perPage: Int = 10): Result<Any>
    suspend fun getKoreanSeries(page: Int = 1, perPage: Int = 12): Result<Any>
    suspend fun getPlaylistContent(page: Int = 1, perPage: Int = 8): Result<Any>
    suspend fun getSubjectRecommendations(subjectId: String, page: Int = 1, perPage: Int = 12): Result<Any>
    suspend fun getStaffInfo(staffId: String): Result<Any>
    /**
     * Paging here uses a start and end range with pagerMode, unlike the page and perPage pairs
     * used elsewhere.
     */
    suspend fun getStaffSubjectList(staffId: String, start: Int = 1, end: Int = 20, pagerMode: Int = 1): Result<Any>
}
