package com.albelia.app.data.local

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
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
    private val gson = Gson()
    private val listType = object : TypeToken<List<YoutubeVideo>>() {}.type

    suspend fun record(video: YoutubeVideo) {
        context.watchHistoryDataStore.edit { prefs ->
            prefs[HISTORY_KEY] = gson.toJson((listOf(video) + decode(prefs[HISTORY_KEY]).filter { it.id != video.id }).take(50))
        }
    }

    suspend fun history(): List<YoutubeVideo> = decode(context.watchHistoryDataStore.data.first()[HISTORY_KEY])

    /** The channels watched most, most first. */
    suspend fun getTopChannels(n: Int): List<String> =
        history().mapNotNull { it.channel?.name }.groupingBy { it }.eachCount().entries.sortedByDescending { it.value }.take(n).map { it.key }

    /** Videos carry no category here, so there are none to give. */
    suspend fun getRecentCategories(n: Int): List<String> = emptyList()

    suspend fun getRecentTitles(n: Int): List<String> = history().take(n).map { it.title }

    private fun decode(raw: String?): List<YoutubeVideo> =
        if (raw.isNullOrBlank()) emptyList() else runCatching { gson.fromJson<List<YoutubeVideo>>(raw, listType) }.getOrNull() ?: emptyList()

    companion object {
        private val HISTORY_KEY = stringPreferencesKey("watch_history")
    }
}
