/*
 * Gson type token that carries MovieBottomTabsData's type at runtime.
 */
package com.albelia.app.data.repository

import com.google.gson.reflect.TypeToken
import com.albelia.app.data.dto.MovieBottomTabsData

class MovieRepositoryImplTabsCache : TypeToken<MovieBottomTabsData>()
