/*
 * Gson type token that carries SeriesEpisodesData's type at runtime.
 */
package com.albelia.app.data.repository

import com.google.gson.reflect.TypeToken
import com.albelia.app.data.dto.SeriesEpisodesData

class MovieRepositoryImplSeriesEpsCache : TypeToken<SeriesEpisodesData>()
