/*
 * Fetches browse data from the upstream movie service and parses its JSON replies with Gson into
 * DTOs: filter tabs, filtered subject searches, genre top lists and a channel's subjects. Each
 * method sends one upstream.request with a service name, an HTTP method, a path, and either query
 * params or a body. The outcome is wrapped in a Result, and failures are logged under TAG. Only
 * filter items are cached, per tab id, in a map shared by all calls. The other methods send a
 * request on every call.
 */
package com.albelia.app.data.repository

import android.content.Context
import android.util.Log
import com.albelia.app.core.network.ApiService
import com.albelia.app.data.dto.MovieChannelType
import com.albelia.app.data.dto.MoviePagedSubjects
import com.albelia.app.data.dto.MovieSubject
import com.albelia.app.data.dto.MovieTopPage
import com.albelia.app.data.dto.MovieTypeListData
import com.albelia.app.data.dto.SeriesRelatedData
import com.albelia.app.data.remote.UpstreamMovieService
import com.albelia.app.domain.repository.NollywoodRepository
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject

/** Browse by channel, filters and genre top lists, from the upstream movie API. */
class NollywoodRepositoryImpl @Inject constructor(
    private val api: ApiService,
    private val upstream: UpstreamMovieService,
    private val gson: Gson,
    @ApplicationContext private val appContext: Context
) : NollywoodRepository {

    companion object {
        private const val TAG = "NollywoodRepository"
    }

    /**
     * Filter lists keyed by tabId. A ConcurrentHashMap lets coroutines read and write it at the
     * same time without a lock. An entry lasts as long as this instance and is only replaced by a
     * later successful fetch.
     */
    private val filterItemsCache = ConcurrentHashMap<String, List<MovieChannelType>>()

    override suspend fun getFilterItems(tabId: String, skipCache: Boolean): Result<List<MovieChannelType>> {
        // A cached list, even an empty one, is returned without a request. skipCache forces a
        // fetch, and that fetch overwrites the entry.
        if (!skipCache) filterItemsCache[tabId]?.let { return Result.success(it) }
        return runCatching {
            val json = upstream.request("subj", "GET", "/wefeed-mobile-bff/subject-api/filter-items", mapOf("tabId" to tabId))
            // A null parse yields an empty list, and that empty list is cached like any other
            // result.
            val items = gson.fromJson(json, MovieTypeListData::class.java)?.typeList.orEmpty()
            // This line is reached only when the request and the parse succeed. A thrown error
            // skips it, so failures are never cached.
            filterItemsCache[tabId] = items
            items
        }.onFailure { e -> Log.e(TAG, "getFilterItems($tabId) error: ${e.message}", e) }
    }

    override suspend fun getMovieSearch(mode: String, params: Map<String, String>): Result<MoviePagedSubjects> = runCatching {
        // mode is added to the caller's params. Map plus keeps the right-hand pair, so a "mode"
        // key already in params is replaced.
        val json = upstream.request("subj", "POST", "/wefeed-mobile-bff/subject-api/list", body = params + ("mode" to mode))
        val data = gson.fromJson(json, SeriesRelatedData::class.java) ?: throw Exception("No data available")
        // The page falls back from the pager's page, to params["page"], to 1. For example, no
        // pager with page "3" gives 3, and page "x" gives 1. hasMore is false whenever the pager
        // is missing.
        MoviePagedSubjects(data.entries, data.pager?.hasMore == true, data.pager?.page ?: params["page"]?.toIntOrNull() ?: 1)
    }.onFailure { e -> Log.e(TAG, "getMovieSearch($mode) error: ${e.message}", e) }

    override suspend fun getTopByType(type: String, page: Int, perPage: Int): Result<MovieTopPage> = runCatching {
        val json = upstream.request(
            "rank", "GET", "/wefeed-mobile-bff/subject-api/top",
            mapOf("type" to type, "page" to page.toString(), "perPage" to perPage.toString())
        )
        val data = gson.fromJson(json, SeriesRelatedData::class.java) ?: throw Exception("No data available")
        val total = data.pager?.totalCount ?: data.entries.size
        // The page count is a ceiling division: totalCount 45 with perPage 20 gives (45 + 19) / 20
        // = 3. Without a pager, the total is this page's entry count. A perPage of 0 divides by
        // zero, and runCatching turns that into a failure.
        MovieTopPage(data.entries, data.pager?.page ?: page, (total + perPage - 1) / perPage)
    }.onFailure { e -> Log.e(TAG, "getTopByType($type) error: ${e.message}", e) }

    override suspend fun getSubjects(
        channelId: Int, genre: String, country: String, year: String, page: Int, perPage: Int
    ): Result<List<MovieSubject>> = runCatching {
        // page and perPage go in as Ints, while channelId is sent as a string. sort is always
        // "ForYou".
        val body = mapOf(
            "page" to page, "perPage" to perPage, "channelId" to channelId.toString(),
            "genre" to genre, "country" to country, "year" to year, "sort" to "ForYou"
        )
        // This is the same list endpoint as getMovieSearch, but the pager is dropped and only the
        // entries are returned.
        val json = upstream.request("subj", "POST", "/wefeed-mobile-bff/subject-api/list", body = body)
        (gson.fromJson(json, SeriesRelatedData::class.java) ?: throw Exception("No data available")).entries
    }.onFailure { e -> Log.e(TAG, "getSubjects($channelId) error: ${e.message}", e) }
}
