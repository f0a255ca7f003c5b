/*
 * Gson type token that carries MovieDetailData's type at runtime.
 */
package com.albelia.app.data.repository

import com.google.gson.reflect.TypeToken
import com.albelia.app.data.dto.MovieDetailData

class MovieRepositoryImplMovieDetailCache : TypeToken<MovieDetailData>()
