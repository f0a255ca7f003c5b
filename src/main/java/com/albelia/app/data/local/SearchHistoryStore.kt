package com.albelia.app.data.local

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private val Context.youtubeSearchDataStore by preferencesDataStore(name = "youtube_search_history")

/** The YouTube searches made, newest first (a repeat moves to the front; at most 20). */
@Singleton
class SearchHistoryStore @Inject constructor(private val context: Context) {
    private val gson = Gson()
    private val listType = object : TypeToken<List<String>>() {}.type
    val key = stringPreferencesKey("youtube_searches")

    val history: Flow<List<String>> = context.youtubeSearchDataStore.data.map { decode(it[key]) }

    suspend fun add(query: String) = edit { list -> (listOf(query.trim()) + list.filter { it != query.trim() }).take(20) }

    suspend fun remove(query: String) = edit { list -> list - query }

    suspend fun clear() = edit { emptyList() }

    private suspend fun edit(change: (List<String>) -> List<String>) {
        context.youtubeSearchDataStore.edit { it[key] = gson.toJson(change(decode(it[key]))) }
    }

    private fun decode(raw: String?): List<String> =
        if (raw.isNullOrBlank()) emptyList() else runCatching { gson.fromJson<List<String>>(raw, listType) }.getOrNull() ?: emptyList()
}
