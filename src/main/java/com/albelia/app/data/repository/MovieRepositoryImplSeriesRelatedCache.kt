/*
 * Gson type token that carries SeriesRelatedData's type at runtime.
 */
package com.albelia.app.data.repository

import com.google.gson.reflect.TypeToken
import com.albelia.app.data.dto.SeriesRelatedData

class MovieRepositoryImplSeriesRelatedCache : TypeToken<SeriesRelatedData>()
