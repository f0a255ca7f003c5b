/*
 * Gson type token that carries SeriesSeasonInfoData's type at runtime.
 */
package com.albelia.app.data.repository

import com.google.gson.reflect.TypeToken
import com.albelia.app.data.dto.SeriesSeasonInfoData

class MovieRepositoryImplSeriesSeasonsCache : TypeToken<SeriesSeasonInfoData>()
