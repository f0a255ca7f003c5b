package com.albelia.app.domain.repository

import com.albelia.app.data.dto.MovieSubjectListRequest
import com.albelia.app.data.dto.MovieTrendingV2Request

interface NollywoodRepository {
    /**
     * skipCache defaults to false, so results may come from cache unless the caller asks for a
     * fresh fetch.
     */
    suspend fun getSubjectList(request: MovieSubjectListRequest, skipCache: Boolean = false): Result<Any>
    suspend fun getTrendingV2(request: MovieTrendingV2Request): Result<Any>
    suspend fun getFilterItems(tabId: String, skipCache: Boolean = false): Result<Any>
    suspend fun getTypeList(tabId: String): Result<Any>
    /**
     * page and perPage have no defaults here and must always be supplied.
     */
    suspend fun getGenreTop(type: String, page: Int, perPage: Int): Result<Any>
}
