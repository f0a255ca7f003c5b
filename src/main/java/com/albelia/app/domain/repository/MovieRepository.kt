/*
 * Declares the suspend calls that fetch movie and series content: search, details, tab feeds,
 * rankings, genre blocks, recommendations and cast data. Each returns a Result that holds either
 * the data or a failure. Three members skip the network call shape: getCachedBottomTabs and
 * getCachedTabOperating are plain, non-suspending reads with nullable results, and two invalidate
 * calls take no coroutine either. Paged calls start at page 1 by default.
 */
package com.albelia.app.domain.repository

import com.albelia.app.data.dto.MovieBottomTabsData
import com.albelia.app.data.dto.MovieTabOperatingData
import com.albelia.app.data.dto.MovieDetailData
import com.albelia.app.data.dto.MovieRankingListData
import com.albelia.app.data.dto.MovieSearchRankData
import com.albelia.app.data.dto.MovieSearchResultData
import com.albelia.app.data.dto.MovieTabPageData
import com.albelia.app.data.dto.MovieTrendingLatestEvent
import com.albelia.app.data.dto.SeriesDetailData
import com.albelia.app.data.dto.SeriesEpisodesData
import com.albelia.app.data.dto.SeriesRelatedData
import com.albelia.app.data.dto.SeriesSeasonInfoData
import com.albelia.app.data.dto.StaffInfoData
import com.albelia.app.data.dto.StaffSubjectListData
import com.albelia.app.data.dto.SubjTrenListRequest

interface MovieRepository {
    /** Page defaults to 1 and perPage to 15. */
    suspend fun searchMovies(keyword: String, page: Int = 1, perPage: Int = 15): Result<MovieSearchResultData>
    suspend fun getMovieDetail(subjectId: String): Result<MovieDetailData>
    suspend fun getBottomTabs(): Result<MovieBottomTabsData>
    /**
     * tabId and version default to null, so the first page can be requested with no arguments.
     */
    suspend fun getTabOperating(tabId: String? = null, page: Int = 1, version: String? = null): Result<MovieTabOperatingData>
    /** A subject tab's type list (its first page of streams). */
    suspend fun getTypeList(request: SubjTrenListRequest): Result<MovieTabPageData>
    /** A page of a tab's trending feed; latestEvents name the subjects already shown. */
    suspend fun getTrendingV2(tabId: String, page: Int = 1, installmentId: Int = 0, version: String? = null, latestEvents: List<MovieTrendingLatestEvent> = emptyList()): Result<MovieTabPageData>
    
    /**
     * Non-suspending, so it can be read without a coroutine, and its nullable return type makes
     * callers handle the case where no tabs are available.
     */
    fun getCachedBottomTabs(): com.albelia.app.data.dto.MovieBottomTabsData?
    fun getCachedTabOperating(tabId: String?): com.albelia.app.data.dto.MovieTabOperatingData?
    suspend fun getBottomTabsIfStale(): Boolean
    /**
     * Scoped to one tab id, while invalidateAllCaches takes no key at all.
     */
    fun invalidateTabCache(tabId: String)
    fun invalidateAllCaches()
    /**
     * cacheKey is passed apart from the filter fields, and channelId, country and genre are
     * nullable, so any of them can be left out.
     */
    suspend fun getGenreBlock(cacheKey: String, channelId: String?, country: String?, genre: String?, page: Int = 1, perPage: Int = 12): Result<SeriesRelatedData>
    suspend fun getSearchRank(): Result<MovieSearchRankData>
    suspend fun getSeriesDetail(subjectId: String): Result<SeriesDetailData>
    suspend fun getSeriesSeasons(subjectId: String): Result<SeriesSeasonInfoData>
    /**
     * season is required, while page, perPage 20 and resolution 0 are defaults.
     */
    suspend fun getSeriesEpisodes(subjectId: String, season: Int, page: Int = 1, perPage: Int = 20, resolution: Int = 0): Result<SeriesEpisodesData>
    suspend fun getSeriesRelated(subjectId: String, page: Int = 1, perPage: Int = 8): Result<SeriesRelatedData>
    /**
     * tabId defaults to the string "0", and every parameter has a default, so the call can be made
     * with no arguments.
     */
    suspend fun getRankingList(tabId: String = "0", categoryType: String = "", page: Int = 1, perPage: Int = 10): Result<MovieRankingListData>
    /** One page of a ranking category's subjects, as rows with whether more follow. */
    suspend fun getRankingMovies(tabId: String, categoryType: String, page: Int, perPage: Int): Result<com.albelia.app.data.dto.MovieRankingPage>
    /**
     * Returns the same SeriesRelatedData type as getGenreBlock, getSeriesRelated,
     * getPlaylistContent and getSubjectRecommendations, so a caller can handle these lists alike.
     */
    suspend fun getKoreanSeries(page: Int = 1, perPage: Int = 12): Result<SeriesRelatedData>
    suspend fun getPlaylistContent(page: Int = 1, perPage: Int = 8): Result<SeriesRelatedData>
    suspend fun getSubjectRecommendations(subjectId: String, page: Int = 1, perPage: Int = 12): Result<SeriesRelatedData>
    suspend fun getStaffInfo(staffId: String): Result<StaffInfoData>
    /**
     * Pages by start and end indices rather than page and perPage. The defaults ask for items 1 to
     * 20 with pagerMode 1.
     */
    suspend fun getStaffSubjectList(staffId: String, start: Int = 1, end: Int = 20, pagerMode: Int = 1): Result<StaffSubjectListData>
}
