/*
 * Gson type token that carries MovieTabOperatingData's type at runtime.
 */
package com.albelia.app.data.repository

import com.google.gson.reflect.TypeToken
import com.albelia.app.data.dto.MovieTabOperatingData

class MovieRepositoryImplContentCache : TypeToken<MovieTabOperatingData>()
