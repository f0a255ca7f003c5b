/*
 * Keeps recent search queries in a dedicated DataStore: a Gson list under one key and the latest
 * query under another. Reads take one snapshot of the flow, while add and remove rebuild the whole
 * list and write it back, together with the query, in one edit.
 */
package com.albelia.app.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.data.cache.ClearSearchHistoryLambda
import app.data.cache.SaveSearchHistoryLambda
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

private val Context.searchHistoryStoreDataStore: DataStore<Preferences> by preferencesDataStore(name = "search_history")

/** The searches typed on the device (movies, YouTube), newest first, kept as one JSON list; the last query beside it. */
@Singleton
class SearchHistoryStore @Inject constructor(@ApplicationContext context: Context) {

    private val dataStore = context.applicationContext.searchHistoryStoreDataStore

    @JvmField val gson = Gson()
    // These names are also the DataStore entry names, so renaming them drops any saved history.
    @JvmField val historyKey: Preferences.Key<String> = stringPreferencesKey("search_history")
    @JvmField val queryKey: Preferences.Key<String> = stringPreferencesKey("last_query")

    // Captures List<String> for Gson, which erasure would otherwise hide.
    class HistoryListType : TypeToken<List<String>>()

    /** A missing key, a JSON null or a parse failure all read as an empty history. */
    val history: Flow<List<String>> = dataStore.data.map { prefs ->
        val raw = prefs[historyKey]
        // Only an absent key skips parsing; an empty string goes to Gson, which returns null for
        // it, so it also reads as empty.
        if (raw == null) emptyList()
        else runCatching { gson.fromJson<List<String>>(raw, HistoryListType().type) }.getOrNull() ?: emptyList()
    }

    /** The history as stored now. */
    suspend fun getQueryHistory(): List<String> = history.first()

    /** The last query saved. */
    suspend fun readQueryHistory(): String? = dataStore.data.first()[queryKey]

    /** Blank queries are ignored; a repeat moves to the front; at most MAX_ITEMS stay. */
    suspend fun add(query: String) {
        val normalized = query.trim()
        if (normalized.isEmpty()) return
        // Example: with history [b, a, c], adding ' a ' trims to a, drops the older a and gives
        // [a, b, c]; a also becomes the last query.
        save((listOf(normalized) + getQueryHistory().filter { it != normalized }).take(MAX_ITEMS), normalized)
    }

    suspend fun remove(query: String) {
        // Matching is exact, without trimming, and the current last query is saved back, so
        // removing that query from the list leaves it as the last query.
        save(getQueryHistory().filter { it != query }, readQueryHistory())
    }

    /** The edit blocks are the compiled suspend lambdas SaveSearchHistoryLambda and ClearSearchHistoryLambda. */
    @Suppress("UNCHECKED_CAST")
    private suspend fun save(list: List<String>, query: String?) {
        dataStore.edit(SaveSearchHistoryLambda(this, list, query, null) as suspend (MutablePreferences) -> Unit)
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun clear() {
        dataStore.edit(ClearSearchHistoryLambda(this, null) as suspend (MutablePreferences) -> Unit)
    }

    companion object {
        /**
         * Only add applies the cap; remove never makes the list longer.
         */
        const val MAX_ITEMS = 10
    }
}
