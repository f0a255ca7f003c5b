/*
 * Reads the YouTube watch history, stored as one Gson list string, and derives simple signals from
 * it: the most-watched channels and recent titles. Writes go through InsertWatchHistoryLambda,
 * which is handed this store and the video.
 */
package com.albelia.app.data.local

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.data.cache.InsertWatchHistoryLambda
import com.albelia.app.data.dto.YoutubeVideo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

private val Context.watchHistoryDataStore by preferencesDataStore(name = "youtube_watch_history")

/**
 * The YouTube videos watched, newest first (a video watched again moves to the front; at most 50),
 * which the shorts feed is personalised from.
 */
@Singleton
class WatchHistoryStore @Inject constructor(private val context: Context) {
    // This is a public field, so code outside the class can encode with the same Gson.
    @JvmField val historyAdapter = Gson()
    // The anonymous TypeToken subclass keeps List<YoutubeVideo> for Gson despite erasure.
    private val listType = object : TypeToken<List<YoutubeVideo>>() {}.type

    suspend fun record(video: YoutubeVideo) {
        @Suppress("UNCHECKED_CAST")
        context.watchHistoryDataStore.edit(InsertWatchHistoryLambda(this, video, null) as suspend (MutablePreferences) -> Unit)
    }

    // Each call reads one fresh snapshot of the store; a missing, blank or unreadable value gives
    // an empty list.
    suspend fun history(): List<YoutubeVideo> = parseHistory(context.watchHistoryDataStore.data.first()[historyKey])

    /** The channels watched most, most first. */
    suspend fun getTopChannels(n: Int): List<String> =
        history().mapNotNull { it.channel?.name }.groupingBy { it }.eachCount().entries.sortedByDescending { it.value }.take(n).map { it.key }

    /** Videos carry no category here, so there are none to give. */
    suspend fun getRecentCategories(n: Int): List<String> = emptyList()

    // Returns the first n entries, newest first; an n of zero gives an empty list, and a negative
    // n throws from take.
    suspend fun getRecentTitles(n: Int): List<String> = history().take(n).map { it.title }

    // A stored JSON null also ends as an empty list, since Gson returns null for it.
    fun parseHistory(raw: String?): List<YoutubeVideo> =
        if (raw.isNullOrBlank()) emptyList() else runCatching { historyAdapter.fromJson<List<YoutubeVideo>>(raw, listType) }.getOrNull() ?: emptyList()

    companion object {
        @JvmField val historyKey = stringPreferencesKey("watch_history")
    }
}
