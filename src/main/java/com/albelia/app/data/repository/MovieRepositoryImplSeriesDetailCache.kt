/*
 * Gson type token that carries SeriesDetailData's type at runtime.
 */
package com.albelia.app.data.repository

import com.google.gson.reflect.TypeToken
import com.albelia.app.data.dto.SeriesDetailData

class MovieRepositoryImplSeriesDetailCache : TypeToken<SeriesDetailData>()
