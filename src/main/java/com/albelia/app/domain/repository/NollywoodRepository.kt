/*
 * Declares paged lookups of movie subjects: filter items per tab, filtered channel searches, top
 * lists by type, and plain subject lists by channel, genre, country and year.
 */
package com.albelia.app.domain.repository

import com.albelia.app.data.dto.MovieChannelType
import com.albelia.app.data.dto.MoviePagedSubjects
import com.albelia.app.data.dto.MovieSubject
import com.albelia.app.data.dto.MovieTopPage

interface NollywoodRepository {
    /**
     * skipCache defaults to false, so callers must opt in to bypassing the cache.
     */
    suspend fun getFilterItems(tabId: String, skipCache: Boolean = false): Result<List<MovieChannelType>>
    /** One page of a channel's subjects under the given filter parameters (channelId, page, genre, ...). */
    suspend fun getMovieSearch(mode: String, params: Map<String, String>): Result<MoviePagedSubjects>
    suspend fun getTopByType(type: String, page: Int, perPage: Int): Result<MovieTopPage>
    suspend fun getSubjects(channelId: Int, genre: String, country: String, year: String, page: Int, perPage: Int): Result<List<MovieSubject>>
}
