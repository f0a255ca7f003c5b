/*
 * Keeps a recent-search list for each category in a Preferences DataStore. Each category has its
 * own string key, "history_" plus the category, and the whole list is saved as one string joined
 * by "|||". Readers parse that string through historyFlow. add and remove rewrite the full string
 * inside a DataStore edit, so each change is a read-modify-write on the current value. The
 * parameterless wrappers always use CATEGORY_CHANNELS.
 */
package com.albelia.app.data.repository

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

@Singleton
class LocalSearchHistoryStore @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private fun keyFor(category: String): Preferences.Key<String> =
        stringPreferencesKey("history_$category")

    /**
     * Blank segments are filtered out, so an empty stored string and a missing key both read as an
     * empty list.
     */
    fun historyFlow(category: String): Flow<List<String>> =
        context.searchHistoryDataStore.data.map { preferences ->
            preferences[keyFor(category)]
                ?.split(SEPARATOR)
                ?.filter { it.isNotBlank() }
                ?: emptyList()
        }

    suspend fun getHistory(category: String): List<String> =
        historyFlow(category).first()

    /**
     * Input is trimmed, and anything shorter than two characters is ignored. A repeat is moved to
     * the front instead of being duplicated, and the list is cut to MAX_ITEMS. For example, [a1,
     * b2] plus " b2 " gives [b2, a1].
     */
    suspend fun add(category: String, query: String) {
        val normalized = query.trim()
        if (normalized.length < 2) return

        context.searchHistoryDataStore.edit { preferences ->
            val key = keyFor(category)
            val current = preferences[key]
                ?.split(SEPARATOR)
                ?.filter { it.isNotBlank() && it != normalized }
                ?: emptyList()

            val updated = listOf(normalized) + current
            preferences[key] = updated.take(MAX_ITEMS).joinToString(SEPARATOR)
        }
    }

    /**
     * The query is compared untrimmed and exactly. Removing the last entry leaves an empty string
     * under the key, which reads as an empty list.
     */
    suspend fun remove(category: String, query: String) {
        context.searchHistoryDataStore.edit { preferences ->
            val key = keyFor(category)
            val current = preferences[key]
                ?.split(SEPARATOR)
                ?.filter { it.isNotBlank() && it != query }
                ?: emptyList()
            preferences[key] = current.joinToString(SEPARATOR)
        }
    }

    suspend fun clear(category: String) {
        context.searchHistoryDataStore.edit { preferences ->
            preferences.remove(keyFor(category))
        }
    }

    // The global search's history (the live TV catalogue's category).
    fun observeRecentSearches(): Flow<List<String>> = historyFlow(CATEGORY_CHANNELS)

    suspend fun saveSearch(query: String) = add(CATEGORY_CHANNELS, query)

    suspend fun removeSearch(query: String) = remove(CATEGORY_CHANNELS, query)

    suspend fun clearHistory() = clear(CATEGORY_CHANNELS)

    companion object {
        private const val SEPARATOR = "|||"
        private const val MAX_ITEMS = 10
        const val CATEGORY_MUSIC = "music"
        const val CATEGORY_CHANNELS = "channels"
        const val CATEGORY_RADIO = "radio"
    }
}
