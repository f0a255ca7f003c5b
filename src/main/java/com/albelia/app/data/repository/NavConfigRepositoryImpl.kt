/*
 * Keeps navigation items as Gson JSON in a private SharedPreferences entry. getNavConfig writes
 * that entry after a successful, non-empty fetch, and getCached reads it back without touching the
 * network. A thrown error or an unsuccessful response yields an empty list and leaves the stored
 * JSON as it was.
 */
package com.albelia.app.data.repository

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import api.NavConfigApiService
import com.albelia.app.domain.repository.NavConfigRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Navigation config repository.
 *
 * 1) getCached: SharedPreferences'daki önbellekten navigasyonu oku.
 * 2) getNavConfig: sunucudan getir ve önbelleğe yaz; başarısız olursa önbelleğe dokunmadan boş liste döndür.
 */
@Singleton
class NavConfigRepositoryImpl @Inject constructor(
    private val api: NavConfigApiService,
    @ApplicationContext private val context: Context,
) : NavConfigRepository {

    /**
     * Lazy, so preferences are opened on the first cache access rather than at injection.
     */
    private val prefs by lazy {
        context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE)
    }
    private val gson = Gson()
    /**
     * A token for the full generic list type is needed because Gson cannot recover the element
     * type from an erased List class.
     */
    private val listType = object : TypeToken<List<com.albelia.app.data.dto.NavConfigItemDto>>() {}.type

    override fun getCached(): List<com.albelia.app.data.dto.NavConfigItemDto> {
        val json = prefs.getString(CACHE_KEY, null) ?: return emptyList()
        return try {
            // Unparseable JSON or a stored null both end up as an empty list.
            gson.fromJson<List<com.albelia.app.data.dto.NavConfigItemDto>>(json, listType) ?: emptyList()
        } catch (_: Exception) {
            emptyList()
        }
    }

    override suspend fun getNavConfig(): List<com.albelia.app.data.dto.NavConfigItemDto> {
        return try {
            val response = api.getNavConfig()
            val items = if (response.success) response.data else emptyList()
            // Empty results never overwrite the cache, so the last good list survives.
            if (items.isNotEmpty()) {
                prefs.edit().putString(CACHE_KEY, gson.toJson(items)).apply()
            }
            items
        } catch (e: Exception) {
            Log.w("NavConfigRepo", "Fetch failed, using cache: ${e.message}")
            emptyList()
        }
    }

    private companion object {
        const val CACHE_PREFS = "nav_config_cache"
        const val CACHE_KEY = "items"
    }
}
