/*
 * Keeps the playback queue, current index and position, plus a separate quick-picks list, as Gson
 * JSON strings in a Preferences DataStore. Saves and loads log and swallow every exception, so
 * callers never see a failure and get null or an empty list on load. clear wipes every key at
 * once.
 */
package com.albelia.app.data.queue

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.albelia.app.data.dto.MusicData as MusicItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import storage.QueueSnapshot
import storage.queueDataStore
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

@Singleton
class QueueStorage @Inject constructor(
    @ApplicationContext context: Context
) {
    private val dataStore = context.queueDataStore
    private val gson = Gson()

    companion object {
        // Every value is stored as a string, including index and position, so load parses them
        // back.
        private val queueKey = stringPreferencesKey("saved_queue")
        private val indexKey = stringPreferencesKey("current_index")
        private val positionKey = stringPreferencesKey("position_ms")
        private val quickPicksKey = stringPreferencesKey("saved_quick_picks")
    }

    /**
     * All three values are written in one edit transaction, so a saved queue never pairs with the
     * index or position of an earlier save.
     */
    suspend fun save(queue: List<MusicItem>, index: Int, positionMs: Long) {
        try {
            val queueJson = gson.toJson(queue)
            dataStore.edit { prefs ->
                prefs[queueKey] = queueJson
                prefs[indexKey] = index.toString()
                prefs[positionKey] = positionMs.toString()
            }
            Log.d("QueueStorage", "Saved queue: ${queue.size} songs, index: $index")
        } catch (e: Exception) {
            Log.e("QueueStorage", "Failed to save queue", e)
        }
    }

    /**
     * Returns null when no queue was saved, when the saved list is empty, or on any error. A
     * missing or unparsable index reads as 0 and position as 0L.
     */
    suspend fun load(): QueueSnapshot? {
        return try {
            val prefs = dataStore.data.first()
            val queueJson = prefs[queueKey] ?: return null
            val index = prefs[indexKey]?.toIntOrNull() ?: 0
            val position = prefs[positionKey]?.toLongOrNull() ?: 0L

            // The TypeToken keeps the element type at runtime, so Gson builds MusicData objects
            // rather than generic maps.
            val type = object : TypeToken<List<MusicItem>>() {}.type
            // fromJson returns null for a stored JSON null, which is read as an empty queue.
            val queue: List<MusicItem> = gson.fromJson(queueJson, type) ?: emptyList()

            if (queue.isEmpty()) return null

            Log.d("QueueStorage", "Loaded queue: ${queue.size} songs, index: $index")
            QueueSnapshot(queue, index, position)
        } catch (e: Exception) {
            Log.e("QueueStorage", "Failed to load queue", e)
            null
        }
    }

    /**
     * Writes only its own key, so the saved queue, index and position stay as they are.
     */
    suspend fun saveQuickPicks(quickPicks: List<MusicItem>) {
        try {
            val json = gson.toJson(quickPicks)
            dataStore.edit { prefs ->
                prefs[quickPicksKey] = json
            }
            Log.d("QueueStorage", "Saved quick picks: ${quickPicks.size} songs")
        } catch (e: Exception) {
            Log.e("QueueStorage", "Failed to save quick picks", e)
        }
    }

    /**
     * A missing key or any parse failure gives an empty list.
     */
    suspend fun loadQuickPicks(): List<MusicItem> {
        return try {
            val prefs = dataStore.data.first()
            val json = prefs[quickPicksKey] ?: return emptyList()

            val type = object : TypeToken<List<MusicItem>>() {}.type
            gson.fromJson(json, type) ?: emptyList()
        } catch (e: Exception) {
            Log.e("QueueStorage", "Failed to load quick picks", e)
            emptyList()
        }
    }

    /**
     * Removes every key, quick picks included. Unlike the other methods it does not catch
     * exceptions, so a failed edit reaches the caller.
     */
    suspend fun clear() {
        dataStore.edit { prefs ->
            prefs.clear()
        }
        Log.d("QueueStorage", "Cleared queue storage")
    }
}
