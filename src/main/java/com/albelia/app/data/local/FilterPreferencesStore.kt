/*
 * Persists the YouTube feed filter as a single Gson-serialised string in its own DataStore and
 * exposes it as a flow that re-emits on every save.
 */
package com.albelia.app.data.local

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.data.cache.FilterPreferencesEditLambda
import com.google.gson.Gson
import filter.FeedFilter
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private val Context.filterDataStore by preferencesDataStore(name = "youtube_filters")

/** The YouTube feed filter, stored as one JSON string; missing or unreadable reads as the default. */
@Singleton
class FilterPreferencesStore @Inject constructor(private val context: Context) {
    @JvmField val gson = Gson()

    // A blank string is treated like a missing one, and a stored JSON null also ends at the
    // default, because fromJson returns null for it.
    val filter: Flow<FeedFilter> = context.filterDataStore.data.map { prefs ->
        prefs[FILTERS_KEY]?.takeIf { it.isNotBlank() }?.let { runCatching { gson.fromJson(it, FeedFilter::class.java) }.getOrNull() } ?: FeedFilter()
    }

    suspend fun save(filter: FeedFilter) {
        // The edit block gets this store and the filter and runs as a DataStore edit, which is
        // applied atomically with respect to other writes.
        @Suppress("UNCHECKED_CAST")
        context.filterDataStore.edit(FilterPreferencesEditLambda(this, filter, null) as suspend (MutablePreferences) -> Unit)
    }

    companion object {
        @JvmField val FILTERS_KEY = stringPreferencesKey("feed_filters")
    }
}
