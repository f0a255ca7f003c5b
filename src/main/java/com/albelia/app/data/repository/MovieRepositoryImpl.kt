/*
 * Fetches movie and series content from an upstream service, parses each JSON reply with Gson into
 * a DTO, and returns it wrapped in a Result. Most reads first consult a TtlCache for their kind of
 * data and return a fresh entry directly. Otherwise they fetch, store a successful result, and
 * fall back to the older entry when the fetch fails. Search, trending, type-list, staff and
 * recommendation calls skip caching and hit the network every time. The episode and search methods
 * let coroutine cancellation escape the Result instead of turning it into a failure, and the
 * invalidate methods drop cached entries so later reads must fetch.
 */
package com.albelia.app.data.repository

import android.content.Context
import android.util.Log
import cache.TtlCache
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.albelia.app.core.network.ApiService
import com.albelia.app.data.dto.MovieBottomTabsData
import com.albelia.app.data.dto.MovieDetailData
import com.albelia.app.data.dto.MovieRankingListData
import com.albelia.app.data.dto.MovieSearchRankData
import com.albelia.app.data.dto.MovieSearchResultData
import com.albelia.app.data.dto.MovieSubject
import com.albelia.app.data.dto.MovieTabOperatingData
import com.albelia.app.data.dto.MovieTabPageData
import com.albelia.app.data.dto.MovieTrendingLatestEvent
import com.albelia.app.data.dto.SubjTrenListRequest
import com.albelia.app.data.dto.SeriesDetailData
import com.albelia.app.data.dto.SeriesEpisodesData
import com.albelia.app.data.dto.SeriesRelatedData
import com.albelia.app.data.dto.SeriesSeasonInfoData
import com.albelia.app.data.dto.StaffInfoData
import com.albelia.app.data.dto.StaffSubjectListData
import com.albelia.app.data.remote.UpstreamMovieService
import com.albelia.app.domain.repository.MovieRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.concurrent.CancellationException
import javax.inject.Inject

/**
 * Repository implementation for movie content.
 *
 * All movie/series content is fetched directly from the upstream API using
 * presigned authentication. For cached content, a stale copy is returned
 * when the upstream request fails.
 *
 * Caching strategy:
 * - Tabs, tab content, rankings, details, seasons, episodes and related: file-based cache via TtlCache
 * - Home blocks (playlist, Korean series, genre blocks): in-memory cache
 */
class MovieRepositoryImpl @Inject constructor(
    private val api: ApiService,
    private val upstream: UpstreamMovieService,
    private val gson: Gson,
    @ApplicationContext private val context: Context
) : MovieRepository {

    companion object {
        private const val TAG = "MovieRepository"
        /**
         * 2 * 60 * 60 * 1000 = 7,200,000 ms, two hours; the same product is used for rankings,
         * details, seasons and episodes.
         */
        private const val TTL_TABS_MS = 2 * 60 * 60 * 1000L
        /**
         * 60 * 60 * 1000 = 3,600,000 ms, one hour; related lists use the same span.
         */
        private const val TTL_CONTENT_MS = 60 * 60 * 1000L
        private const val TTL_RANKING_MS = 2 * 60 * 60 * 1000L
        private const val TTL_DETAIL_MS = 2 * 60 * 60 * 1000L
        private const val TTL_SEASONS_MS = 2 * 60 * 60 * 1000L
        private const val TTL_EPISODES_MS = 2 * 60 * 60 * 1000L
        private const val TTL_RELATED_MS = 60 * 60 * 1000L
        /**
         * 5 * 60 * 1000 = 300,000 ms, five minutes, shared by the playlist, Korean series and
         * genre block caches.
         */
        private const val TTL_HOME_BLOCKS_MS = 5 * 60 * 1000L
    }

    /**
     * Each of these eight caches gets its own directory plus Gson and a TypeToken type, which
     * carries the full DTO type so stored JSON can be read back into the right class.
     */
    private val tabsCache = TtlCache<MovieBottomTabsData>(TTL_TABS_MS, 5, cacheDir("tabs"), gson, object : TypeToken<MovieBottomTabsData>() {}.type)
    private val contentCache = TtlCache<MovieTabOperatingData>(TTL_CONTENT_MS, 30, cacheDir("content"), gson, object : TypeToken<MovieTabOperatingData>() {}.type)
    private val rankingCache = TtlCache<MovieRankingListData>(TTL_RANKING_MS, 50, cacheDir("ranking"), gson, object : TypeToken<MovieRankingListData>() {}.type)
    private val movieDetailCache = TtlCache<MovieDetailData>(TTL_DETAIL_MS, 100, cacheDir("movie_detail"), gson, object : TypeToken<MovieDetailData>() {}.type)
    private val seriesDetailCache = TtlCache<SeriesDetailData>(TTL_DETAIL_MS, 100, cacheDir("series_detail"), gson, object : TypeToken<SeriesDetailData>() {}.type)
    private val seriesSeasonsCache = TtlCache<SeriesSeasonInfoData>(TTL_SEASONS_MS, 100, cacheDir("series_seasons"), gson, object : TypeToken<SeriesSeasonInfoData>() {}.type)
    private val seriesEpsCache = TtlCache<SeriesEpisodesData>(TTL_EPISODES_MS, 100, cacheDir("series_eps"), gson, object : TypeToken<SeriesEpisodesData>() {}.type)
    private val seriesRelatedCache = TtlCache<SeriesRelatedData>(TTL_RELATED_MS, 80, cacheDir("series_related"), gson, object : TypeToken<SeriesRelatedData>() {}.type)
    /**
     * These three caches take only a TTL and a count, with no directory or Gson, so their entries
     * are not read back from files.
     */
    private val playlistCache = TtlCache<SeriesRelatedData>(TTL_HOME_BLOCKS_MS, 5)
    private val koreanSeriesCache = TtlCache<SeriesRelatedData>(TTL_HOME_BLOCKS_MS, 5)
    private val genreBlockCache = TtlCache<SeriesRelatedData>(TTL_HOME_BLOCKS_MS, 20)

    /**
     * For example, cacheDir("tabs") gives <app cache dir>/movie_cache/tabs; the path is only built
     * here, not created.
     */
    private fun cacheDir(subDir: String) = File(context.cacheDir, "movie_cache/$subDir")

    // ---- Private network helpers ----

    private suspend fun fetchBottomTabs(): Result<MovieBottomTabsData> = runCatching {
        Log.d(TAG, "getBottomTabs[presigned]: Fetching from upstream")
        // runCatching turns any throw from the request or from parsing into a failed Result, and
        // onFailure logs it and passes the same Result on unchanged.
        val jsonData = upstream.request("tab", "GET", "/wefeed-mobile-bff/subject-api/bottom-tab")
        // Gson returns null for null or empty input or a JSON null, so this elvis turns an empty
        // reply into a failure rather than a null success.
        val data = gson.fromJson(jsonData, MovieBottomTabsData::class.java)
            ?: throw Exception("No data available")
        Log.d(TAG, "getBottomTabs: Success, tabs=${data.tabList?.size}, default=${data.defaultTab?.name}")
        data
    }.onFailure { e ->
        Log.e(TAG, "getBottomTabs network error: ${e.message}", e)
    }

    /**
     * A null tabId is sent as "0" and a null version as an empty string, so the upstream always
     * receives all three parameters.
     */
    private suspend fun fetchTabOperating(tabId: String?, page: Int, version: String?): Result<MovieTabOperatingData> = runCatching {
        Log.d(TAG, "getTabOperating[$tabId][presigned]: Fetching from upstream, version=$version")
        val jsonData = upstream.request(
            "tab", "GET", "/wefeed-mobile-bff/tab-operating",
            mutableMapOf("page" to page.toString(), "tabId" to (tabId ?: "0"), "version" to (version ?: ""))
        )
        val data = gson.fromJson(jsonData, MovieTabOperatingData::class.java)
            ?: throw Exception("No data available")
        Log.d(TAG, "getTabOperating[$tabId]: Success, blocks=${data.blocks?.size}, version=${data.version}")
        data
    }.onFailure { e ->
        Log.e(TAG, "getTabOperating[$tabId] network error: ${e.message}", e)
    }

    /**
     * Not cached: every call posts the page, pageReq and version as a JSON body and parses the
     * reply into MovieTabPageData.
     */
    override suspend fun getTypeList(request: SubjTrenListRequest): Result<MovieTabPageData> = runCatching {
        Log.d(TAG, "getTypeList[${request.pageReq.subjectId}][presigned]: page=${request.page}")
        val jsonData = upstream.request(
            "tab", "POST", "/wefeed-mobile-bff/tab/type-list",
            body = mapOf("page" to request.page, "pageReq" to request.pageReq, "version" to request.version)
        )
        gson.fromJson(jsonData, MovieTabPageData::class.java) ?: throw Exception("No data available")
    }.onFailure { e -> Log.e(TAG, "getTypeList error: ${e.message}", e) }

    /**
     * Not cached; a null version is sent as an empty string, and latestEvents goes into the body
     * as a list, empty or not.
     */
    override suspend fun getTrendingV2(
        tabId: String,
        page: Int,
        installmentId: Int,
        version: String?,
        latestEvents: List<MovieTrendingLatestEvent>
    ): Result<MovieTabPageData> = runCatching {
        Log.d(TAG, "getTrendingV2[$tabId][presigned]: page=$page events=${latestEvents.size}")
        val jsonData = upstream.request(
            "tab", "POST", "/wefeed-mobile-bff/tab/trending-v2",
            body = mapOf(
                "tabId" to tabId, "page" to page, "installmentId" to installmentId,
                "version" to (version ?: ""), "latestEvents" to latestEvents
            )
        )
        gson.fromJson(jsonData, MovieTabPageData::class.java) ?: throw Exception("No data available")
    }.onFailure { e -> Log.e(TAG, "getTrendingV2[$tabId] error: ${e.message}", e) }

    /**
     * Walks the cause chain, so an exception that only wraps a CancellationException somewhere
     * below it still counts; a null argument returns false at once.
     */
    private fun isCancellationLike(throwable: Throwable?): Boolean {
        var current = throwable
        while (current != null) {
            if (current is CancellationException) {
                return true
            }
            current = current.cause
        }
        return false
    }

    /**
     * All bottom-tab data lives under the single key "bottom_tabs". A fresh entry returns without
     * a network call, while a stale one is kept aside as the fallback for a failed fetch.
     */
    override suspend fun getBottomTabs(): Result<MovieBottomTabsData> {
        val cached: MovieBottomTabsData? = tabsCache.get("bottom_tabs")
        if (cached != null && tabsCache.isFresh("bottom_tabs")) {
            Log.d(TAG, "getBottomTabs: Serving from fresh cache")
            return Result.success(cached)
        }
        if (cached != null) {
            Log.d(TAG, "getBottomTabs: Cache stale, returning stale while revalidating")
        }
        // The fetch is awaited here before returning; only a success is written back, so a failure
        // leaves the old entry in place.
        return fetchBottomTabs().also { result ->
            result.getOrNull()?.let { data ->
                tabsCache.put(data, "bottom_tabs")
            }
        }.let { result ->
            if (cached != null && result.isFailure) {
                // The error has already been logged inside fetchBottomTabs, so substituting the
                // stale copy here hides it from the caller only.
                Result.success(cached)
            } else result
        }
    }

    /**
     * Returns false only when the cached tabs are fresh. Any other case returns true after a fetch
     * attempt, even a failed one, and the cache is updated only on success.
     */
    override suspend fun getBottomTabsIfStale(): Boolean {
        if (tabsCache.isFresh("bottom_tabs")) return false
        fetchBottomTabs().getOrNull()?.let { tabsCache.put(it, "bottom_tabs") }
        return true
    }

    /**
     * No isFresh check is made here, so this returns whatever tabsCache.get gives for the key
     * without touching the network.
     */
    override fun getCachedBottomTabs(): MovieBottomTabsData? {
        return tabsCache.get("bottom_tabs")
    }

    /**
     * A null tabId returns null without a lookup, although getTabOperating stores a null tabId
     * under "tab_content_null"; that entry is never reached from here.
     */
    override fun getCachedTabOperating(tabId: String?): MovieTabOperatingData? {
        return if (tabId != null) contentCache.get("tab_content_$tabId") else null
    }

    override suspend fun getGenreBlock(
        cacheKey: String,
        channelId: String?,
        country: String?,
        genre: String?,
        page: Int,
        perPage: Int
    ): Result<SeriesRelatedData> {
        // The key uses cacheKey and page only, e.g. cacheKey "drama", page 2 gives "drama:p2".
        // Calls that differ only in channelId, country, genre or perPage therefore share one
        // entry.
        val key = "$cacheKey:p$page"
        val cached: SeriesRelatedData? = genreBlockCache.get(key)
        if (cached != null && genreBlockCache.isFresh(key)) {
            Log.d(TAG, "getGenreBlock[$cacheKey p$page]: cache hit (${cached.entries.size} items)")
            return Result.success(cached)
        }
        // The chain stores a success first, then swaps a failure for the stale copy, then logs. An
        // error is therefore logged only when no older copy was available to return.
        return runCatching {
            Log.d(TAG, "getGenreBlock[$cacheKey][presigned]: page=$page perPage=$perPage")
            // classify, rate, year and sort are fixed, while channelId, country and genre are
            // passed through as given, nulls included.
            val body = mapOf(
                "page" to page, "perPage" to perPage,
                "channelId" to channelId, "classify" to "All",
                "country" to country, "rate" to listOf("0", "10"),
                "year" to "All", "genre" to genre,
                "sort" to "ForYou"
            )
            val jsonData = upstream.request(
                channel = "subj", method = "POST",
                path = "/wefeed-mobile-bff/subject-api/list",
                body = body
            )
            gson.fromJson(jsonData, SeriesRelatedData::class.java)
                ?: throw Exception("No data available")
        }.also { result ->
            result.getOrNull()?.let { genreBlockCache.put(it, key) }
        }.let { result ->
            if (cached != null && result.isFailure) Result.success(cached) else result
        }.also { result ->
            result.onFailure { e -> Log.e(TAG, "getGenreBlock[$cacheKey] error: ${e.message}", e) }
        }
    }

    override suspend fun getKoreanSeries(
        page: Int,
        perPage: Int
    ): Result<SeriesRelatedData> {
        // The key ignores perPage, so page 1 fetched with any perPage is served from the same
        // entry for five minutes.
        val key = "korean_series:p$page"
        val cached: SeriesRelatedData? = koreanSeriesCache.get(key)
        if (cached != null && koreanSeriesCache.isFresh(key)) {
            Log.d(TAG, "getKoreanSeries[p$page]: in-memory cache hit (${cached.entries.size} items)")
            return Result.success(cached)
        }
        return runCatching {
            Log.d(TAG, "getKoreanSeries[presigned]: page=$page perPage=$perPage")
            // Apart from page and perPage, every filter value is fixed here, so only the page
            // number varies between requests.
            val body = mapOf(
                "page" to page, "perPage" to perPage,
                "channelId" to "2", "classify" to "All",
                "country" to "Korea", "year" to "All",
                "genre" to "All", "sort" to "ForYou"
            )
            val jsonData = upstream.request(
                channel = "subj", method = "POST",
                path = "/wefeed-mobile-bff/subject-api/list",
                body = body
            )
            gson.fromJson(jsonData, SeriesRelatedData::class.java)
                ?: throw Exception("No data available")
        }.also { result ->
            result.getOrNull()?.let { koreanSeriesCache.put(it, key) }
        }.let { result ->
            if (cached != null && result.isFailure) Result.success(cached) else result
        }.also { result ->
            result.onFailure { e -> Log.e(TAG, "getKoreanSeries error: ${e.message}", e) }
        }
    }

    override suspend fun getMovieDetail(subjectId: String): Result<MovieDetailData> {
        // This cache holds the movie DTO for a subject under "detail:"; getSeriesDetail reads the
        // same endpoint but keeps its own copy under a different key and type.
        val key = "detail:$subjectId"
        val cached: MovieDetailData? = movieDetailCache.get(key)
        // A fresh hit returns silently, unlike most cached methods here, which log their cache
        // hits.
        if (cached != null && movieDetailCache.isFresh(key)) {
            return Result.success(cached)
        }
        return runCatching {
            Log.d(TAG, "getMovieDetail[presigned]: subjectId=$subjectId")
            val jsonData = upstream.request(
                "subj", "GET", "/wefeed-mobile-bff/subject-api/get",
                mapOf("subjectId" to subjectId, "se" to "0")
            )
            val data = gson.fromJson(jsonData, MovieDetailData::class.java)
                ?: throw Exception("No data available")
            Log.d(TAG, "getMovieDetail: Success, title=${data.title}")
            data
        }.also { result ->
            result.getOrNull()?.let { movieDetailCache.put(it, key) }
        }.let { result ->
            if (cached != null && result.isFailure) Result.success(cached) else result
        }.also { result ->
            result.onFailure { e -> Log.e(TAG, "getMovieDetail($subjectId) error: ${e.message}", e) }
        }
    }

    override suspend fun getPlaylistContent(
        page: Int,
        perPage: Int
    ): Result<SeriesRelatedData> {
        // All query values are strings because they go out as URL parameters, unlike the POST
        // bodies elsewhere that carry numbers.
        val key = "playlist:p$page"
        val cached: SeriesRelatedData? = playlistCache.get(key)
        if (cached != null && playlistCache.isFresh(key)) {
            Log.d(TAG, "getPlaylistContent[p$page]: in-memory cache hit (${cached.entries.size} items)")
            return Result.success(cached)
        }
        return runCatching {
            Log.d(TAG, "getPlaylistContent[presigned]: page=$page perPage=$perPage")
            // topIds is sent as an empty string and tabId as "0" on every call.
            val params = mapOf(
                "page" to page.toString(), "perPage" to perPage.toString(),
                "label" to "fresh-releases-list", "category" to "TVSHOW",
                "recType" to "OPT", "topIds" to "", "tabId" to "0"
            )
            val jsonData = upstream.request(
                channel = "subj", method = "GET",
                path = "/wefeed-mobile-bff/playlist/content",
                params = params
            )
            gson.fromJson(jsonData, SeriesRelatedData::class.java)
                ?: throw Exception("No data available")
        }.also { result ->
            result.getOrNull()?.let { playlistCache.put(it, key) }
        }.let { result ->
            if (cached != null && result.isFailure) Result.success(cached) else result
        }.also { result ->
            result.onFailure { e -> Log.e(TAG, "getPlaylistContent error: ${e.message}", e) }
        }
    }

    override suspend fun getRankingList(
        tabId: String,
        categoryType: String,
        page: Int,
        perPage: Int
    ): Result<MovieRankingListData> {
        // For example, tabId "5", an empty categoryType and page 1 give "ranking:5::p1". perPage
        // is not part of the key.
        val key = "ranking:$tabId:$categoryType:p$page"
        val cached: MovieRankingListData? = rankingCache.get(key)
        if (cached != null && rankingCache.isFresh(key)) {
            Log.d(TAG, "getRankingList[$tabId/$categoryType/p$page]: Serving from fresh cache")
            return Result.success(cached)
        }
        // Unlike the other cached methods, no onFailure log follows this chain, so a failure is
        // logged nowhere here whether or not a stale copy is returned.
        return runCatching {
            Log.d(TAG, "getRankingList[$tabId/$categoryType/p$page][presigned]: Fetching from upstream")
            val params = mutableMapOf<String, String>("tabId" to tabId, "page" to page.toString(), "perPage" to perPage.toString())
            // An empty categoryType leaves the parameter out of the request entirely, although it
            // still shapes the cache key.
            if (categoryType.isNotEmpty()) params["categoryType"] = categoryType
            val jsonData = upstream.request("rank", "GET", "/wefeed-mobile-bff/tab/ranking-list", params)
            val data = gson.fromJson(jsonData, MovieRankingListData::class.java)
                ?: throw Exception("No data available")
            Log.d(TAG, "getRankingList: Success, subjects=${data.subjects?.size}, categories=${data.categoryList?.size}")
            data
        }.also { result ->
            result.getOrNull()?.let { rankingCache.put(it, key) }
        }.let { result ->
            if (cached != null && result.isFailure) Result.success(cached) else result
        }
    }

    /**
     * Inherits getRankingList's caching and fallback. Null subjects become an empty list, and
     * hasMore is true only when a pager exists and reports true.
     */
    override suspend fun getRankingMovies(
        tabId: String, categoryType: String, page: Int, perPage: Int
    ): Result<com.albelia.app.data.dto.MovieRankingPage> =
        getRankingList(tabId, categoryType, page, perPage).map { data ->
            com.albelia.app.data.dto.MovieRankingPage(data.subjects.orEmpty(), data.pager?.hasMore == true)
        }

    /**
     * Not cached; everyoneSearch and room are always sent as "1".
     */
    override suspend fun getSearchRank(): Result<MovieSearchRankData> = runCatching {
        Log.d(TAG, "getSearchRank[presigned]")
        val jsonData = upstream.request(
            "subj", "GET", "/wefeed-mobile-bff/subject-api/search-rank/v2",
            mapOf("everyoneSearch" to "1", "room" to "1")
        )
        gson.fromJson(jsonData, MovieSearchRankData::class.java)
            ?: throw Exception("No data available")
    }.onFailure { e -> Log.e(TAG, "getSearchRank error: ${e.message}", e) }

    override suspend fun getSeriesDetail(
        subjectId: String
    ): Result<SeriesDetailData> {
        // The "series:" prefix keeps this apart from getMovieDetail's "detail:" entries, even for
        // the same subjectId.
        val key = "series:detail:$subjectId"
        val cached: SeriesDetailData? = seriesDetailCache.get(key)
        if (cached != null && seriesDetailCache.isFresh(key)) return Result.success(cached)
        return runCatching {
            Log.d(TAG, "getSeriesDetail[presigned]: subjectId=$subjectId")
            val jsonData = upstream.request(
                "subj", "GET", "/wefeed-mobile-bff/subject-api/get",
                mapOf("subjectId" to subjectId, "se" to "0")
            )
            gson.fromJson(jsonData, SeriesDetailData::class.java)
                ?: throw Exception("No data available")
        }.also { it.getOrNull()?.let { data -> seriesDetailCache.put(data, key) } }
        .let { if (cached != null && it.isFailure) Result.success(cached) else it }
        .also { it.onFailure { e -> Log.e(TAG, "getSeriesDetail($subjectId) error: ${e.message}", e) } }
    }

    override suspend fun getSeriesEpisodes(
        subjectId: String,
        season: Int,
        page: Int,
        perPage: Int,
        resolution: Int
    ): Result<SeriesEpisodesData> {
        // For example, subject "abc", season 2, resolution 720 and page 1 give
        // "series:eps:abc:s2:r720:p1". page shapes only this key; the requests below use their own
        // fixed paging and do not send page or perPage.
        val key = "series:eps:$subjectId:s$season:r$resolution:p$page"
        val cached: SeriesEpisodesData? = seriesEpsCache.get(key)
        if (cached != null && seriesEpsCache.isFresh(key)) return Result.success(cached)
        // Season 0 selects a single request with fixed parameters, including resolution "0" and se
        // "1", instead of the batched loop.
        val isMovie = season == 0
        // Written inside runCatching, whose block is inline, and read afterward to decide both the
        // pager flag and whether the result may be cached.
        var incomplete = false

        return runCatching {
            Log.d(TAG, "getSeriesEpisodes[presigned]: subjectId=$subjectId season=$season res=$resolution movie=$isMovie")
            if (isMovie) {
                val jsonData = upstream.request(
                    channel = "subj", method = "GET",
                    path = "/wefeed-mobile-bff/subject-api/resource",
                    params = mapOf(
                        "subjectId" to subjectId, "page" to "1", "perPage" to "10",
                        "all" to "0", "startPosition" to "1", "endPosition" to "1",
                        "pagerMode" to "0", "resolution" to "0", "se" to "1",
                        "epFrom" to "1", "epTo" to "1"
                    )
                )
                gson.fromJson(jsonData, SeriesEpisodesData::class.java)
                    ?: throw Exception("No data available")
            } else {
                val allEpisodes = mutableListOf<MovieSubject>()
                var lastData: SeriesEpisodesData? = null
                // With batchSize 10 and maxBatches 20, the loop can cover episode numbers 1
                // through 200 at most.
                val batchSize = 10
                var epFrom = 1
                val maxBatches = 20

                // Fetch episode ranges batch by batch until the pager reports no more episodes
                for (attempt in 0 until maxBatches) {
                    // Batch k spans epFrom = 1 + 10k to epTo = 10 + 10k: batch 0 asks for 1–10,
                    // batch 1 for 11–20, and batch 19 for 191–200.
                    val epTo = epFrom + batchSize - 1
                    try {
                        val jsonData = upstream.request(
                            channel = "subj", method = "GET",
                            path = "/wefeed-mobile-bff/subject-api/resource",
                            params = mapOf(
                                "subjectId" to subjectId, "perPage" to batchSize.toString(),
                                "all" to "0", "startPosition" to "1", "endPosition" to "1",
                                "pagerMode" to "2", "resolution" to resolution.toString(),
                                "se" to season.toString(), "epFrom" to epFrom.toString(), "epTo" to epTo.toString()
                            )
                        )
                        val pageData = gson.fromJson(jsonData, SeriesEpisodesData::class.java)
                        // The most recent batch's DTO is kept so its fields other than the list
                        // and pager carry into the merged result.
                        lastData = pageData
                        val episodes = pageData?.list ?: emptyList()
                        allEpisodes.addAll(episodes)
                        Log.d(TAG, "getSeriesEpisodes: batch $attempt epFrom=$epFrom epTo=$epTo got=${episodes.size} total=${allEpisodes.size}")
                        // A null reply counts as an empty batch and ends the loop. If the first
                        // reply is null, lastData stays null and the call fails with "No data
                        // available".
                        if (pageData?.pager?.hasMore != true || episodes.isEmpty()) break
                        epFrom = epTo + 1
                    } catch (e: Exception) {
                        // A failure on the first batch fails the whole call, so the stale cache
                        // fallback below can apply; once some episodes are collected, a later
                        // failure returns that partial list instead, without caching it.
                        if (allEpisodes.isEmpty() || isCancellationLike(e)) throw e
                        Log.w(TAG, "getSeriesEpisodes: batch $attempt failed, returning ${allEpisodes.size} collected episodes", e)
                        incomplete = true
                        break
                    }
                }
                // Keeps the metadata of the last batch but puts in the merged list and sets
                // hasMore to false when every batch has been fetched, so callers should not
                // page further; a list cut short by a failed batch keeps hasMore true.
                lastData?.copy(pager = lastData?.pager?.copy(hasMore = incomplete), list = allEpisodes)
                    ?: throw Exception("No data available")
            }
        }.also { result ->
            result.exceptionOrNull()?.let { if (isCancellationLike(it)) throw it }
            // A cancellation-like failure has already been rethrown just above, so it neither
            // reaches the stale fallback nor is logged. Only a list gathered without a failed
            // batch is stored.
            if (!incomplete) result.getOrNull()?.let { seriesEpsCache.put(it, key) }
        }.let { result ->
            if (cached != null && result.isFailure) Result.success(cached) else result
        }.also { result ->
            result.onFailure { e -> Log.e(TAG, "getSeriesEpisodes($subjectId/s$season) error: ${e.message}", e) }
        }
    }

    override suspend fun getSeriesRelated(
        subjectId: String,
        page: Int,
        perPage: Int
    ): Result<SeriesRelatedData> {
        // The key includes page but not perPage, e.g. "series:related:abc:p1".
        val key = "series:related:$subjectId:p$page"
        val cached: SeriesRelatedData? = seriesRelatedCache.get(key)
        if (cached != null && seriesRelatedCache.isFresh(key)) return Result.success(cached)
        // Sent as a POST body with page and perPage as numbers, then cached for one hour on
        // success.
        return runCatching {
            Log.d(TAG, "getSeriesRelated[presigned]: subjectId=$subjectId page=$page")
            val jsonData = upstream.request(
                channel = "subj", method = "POST",
                path = "/wefeed-mobile-bff/subject-api/detail-rec",
                body = mapOf("subjectId" to subjectId, "page" to page, "perPage" to perPage)
            )
            gson.fromJson(jsonData, SeriesRelatedData::class.java)
                ?: throw Exception("No data available")
        }.also { it.getOrNull()?.let { data -> seriesRelatedCache.put(data, key) } }
        .let { if (cached != null && it.isFailure) Result.success(cached) else it }
        .also { it.onFailure { e -> Log.e(TAG, "getSeriesRelated($subjectId) error: ${e.message}", e) } }
    }

    override suspend fun getSeriesSeasons(
        subjectId: String
    ): Result<SeriesSeasonInfoData> {
        // Keyed by subject only, so one entry serves every season of that subject for two hours.
        val key = "series:seasons:$subjectId"
        val cached: SeriesSeasonInfoData? = seriesSeasonsCache.get(key)
        if (cached != null && seriesSeasonsCache.isFresh(key)) return Result.success(cached)
        return runCatching {
            Log.d(TAG, "getSeriesSeasons[presigned]: subjectId=$subjectId")
            val jsonData = upstream.request(
                channel = "subj", method = "GET",
                path = "/wefeed-mobile-bff/subject-api/season-info",
                params = mapOf("subjectId" to subjectId)
            )
            gson.fromJson(jsonData, SeriesSeasonInfoData::class.java)
                ?: throw Exception("No data available")
        }.also { it.getOrNull()?.let { data -> seriesSeasonsCache.put(data, key) } }
        .let { if (cached != null && it.isFailure) Result.success(cached) else it }
        .also { it.onFailure { e -> Log.e(TAG, "getSeriesSeasons($subjectId) error: ${e.message}", e) } }
    }

    /**
     * Not cached; each call fetches the staff record again and logs any failure with the staffId.
     */
    override suspend fun getStaffInfo(staffId: String): Result<StaffInfoData> = runCatching {
        Log.d(TAG, "getStaffInfo[presigned]: staffId=$staffId")
        val jsonData = upstream.request(
            channel = "subj", method = "GET",
            path = "/wefeed-mobile-bff/subject-api/staff-info",
            params = mapOf("staffId" to staffId)
        )
        gson.fromJson(jsonData, StaffInfoData::class.java) ?: throw Exception("No data available")
    }.onFailure { e -> Log.e(TAG, "getStaffInfo($staffId) error: ${e.message}", e) }

    /**
     * Not cached; start, end and pagerMode are converted to strings and passed through unchanged.
     */
    override suspend fun getStaffSubjectList(
        staffId: String, start: Int, end: Int, pagerMode: Int
    ): Result<StaffSubjectListData> = runCatching {
        Log.d(TAG, "getStaffSubjectList[presigned]: staffId=$staffId start=$start end=$end")
        val jsonData = upstream.request(
            channel = "subj", method = "GET",
            path = "/wefeed-mobile-bff/subject-api/staff-subject-list",
            params = mapOf("staffId" to staffId, "start" to start.toString(), "end" to end.toString(), "pagerMode" to pagerMode.toString())
        )
        gson.fromJson(jsonData, StaffSubjectListData::class.java)
            ?: throw Exception("No data available")
    }.onFailure { e -> Log.e(TAG, "getStaffSubjectList($staffId) error: ${e.message}", e) }

    /**
     * Not cached. This uses a GET with URL parameters on a different path from getSeriesRelated,
     * which posts a body and caches the result.
     */
    override suspend fun getSubjectRecommendations(
        subjectId: String,
        page: Int,
        perPage: Int
    ): Result<SeriesRelatedData> = runCatching {
        Log.d(TAG, "getSubjectRecommendations[presigned]: subjectId=$subjectId page=$page perPage=$perPage")
        val jsonData = upstream.request(
            channel = "subj", method = "GET",
            path = "/wefeed-mobile-bff/subject/detail-rec",
            params = mapOf("subjectId" to subjectId, "page" to page.toString(), "perPage" to perPage.toString())
        )
        gson.fromJson(jsonData, SeriesRelatedData::class.java)
            ?: throw Exception("No data available")
    }.onFailure { e -> Log.e(TAG, "getSubjectRecommendations($subjectId) error: ${e.message}", e) }

    override suspend fun getTabOperating(
        tabId: String?,
        page: Int,
        version: String?
    ): Result<MovieTabOperatingData> {
        // page and version are not part of the key, so every page for a tab shares one entry; a
        // null tabId becomes "tab_content_null".
        val key = "tab_content_${tabId ?: "null"}"
        val cached: MovieTabOperatingData? = contentCache.get(key)
        if (cached != null && contentCache.isFresh(key)) {
            Log.d(TAG, "getTabOperating[$tabId]: Serving from fresh cache (${cached.blocks?.size ?: "null"} blocks)")
            return Result.success(cached)
        }
        if (cached != null) {
            Log.d(TAG, "getTabOperating[$tabId]: Cache stale, fetching fresh data")
        }
        // Only a reply with at least one block is stored. An empty reply is still returned as a
        // success and replaces the stale copy for this call without overwriting it in the cache.
        return fetchTabOperating(tabId, page, version).also { result ->
            result.getOrNull()?.let { data ->
                if (!data.blocks.isNullOrEmpty()) contentCache.put(data, key)
            }
        }.let { result ->
            if (cached != null && result.isFailure) {
                // The failure was already logged inside fetchTabOperating before the stale copy is
                // returned here.
                Result.success(cached)
            } else result
        }
    }

    /**
     * Clears all eleven caches, the file-backed ones and the three without a directory alike, so
     * every later read must fetch.
     */
    override fun invalidateAllCaches() {
        tabsCache.clear()
        contentCache.clear()
        rankingCache.clear()
        movieDetailCache.clear()
        seriesDetailCache.clear()
        seriesSeasonsCache.clear()
        seriesEpsCache.clear()
        seriesRelatedCache.clear()
        playlistCache.clear()
        koreanSeriesCache.clear()
        genreBlockCache.clear()
        Log.d(TAG, "invalidateAllCaches: All movie caches cleared")
    }

    /**
     * Removes the key from the cache's values and expiresAt members and also calls remove. After
     * that, getTabOperating has no copy to serve or fall back to for this tab.
     */
    override fun invalidateTabCache(tabId: String) {
        val key = "tab_content_$tabId"
        contentCache.values.remove(key)
        contentCache.expiresAt.remove(key)
        contentCache.remove(key)
        Log.d(TAG, "invalidateTabCache: Invalidated cache for tabId=$tabId")
    }

    override suspend fun searchMovies(
        keyword: String,
        page: Int,
        perPage: Int
    ): Result<MovieSearchResultData> {
        return runCatching {
            // The trimmed keyword is both sent and checked; a blank or whitespace-only keyword
            // makes require throw inside runCatching, so the call fails without any request.
            val kw = keyword.trim()
            require(kw.isNotEmpty()) { "keyword must not be blank" }
            Log.d(TAG, "searchMovies[presigned]: kw=\"$kw\" page=$page perPage=$perPage")
            val jsonData = upstream.request(
                "subj", "POST", "/wefeed-mobile-bff/subject-api/search/v2",
                body = mapOf("page" to page, "perPage" to perPage, "keyword" to kw)
            )
            gson.fromJson(jsonData, MovieSearchResultData::class.java)
                ?: throw Exception("No data available")
        }.onFailure { e ->
            if (isCancellationLike(e)) {
                // Rethrows as a new CancellationException carrying only the message, so
                // cancellation escapes the Result and is not logged, but the original exception
                // and its causes are not attached.
                throw CancellationException(e.message)
            }
            Log.e(TAG, "searchMovies error: ${e.message}", e)
        }
    }
}
