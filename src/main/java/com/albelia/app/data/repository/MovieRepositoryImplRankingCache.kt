/*
 * Gson type token that carries MovieRankingListData's type at runtime.
 */
package com.albelia.app.data.repository

import com.google.gson.reflect.TypeToken
import com.albelia.app.data.dto.MovieRankingListData

class MovieRepositoryImplRankingCache : TypeToken<MovieRankingListData>()
