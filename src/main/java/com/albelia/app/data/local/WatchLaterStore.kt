/*
 * Keeps the watch-later list as one Gson-encoded string in its own DataStore; it is read as a flow
 * and changed only by toggle.
 */
package com.albelia.app.data.local

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.albelia.app.data.dto.YoutubeVideo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private val Context.watchLaterDataStore by preferencesDataStore(name = "youtube_watch_later")

/** The YouTube videos saved to watch later, newest first, kept on the device. */
@Singleton
class WatchLaterStore @Inject constructor(private val context: Context) {
    val gson = Gson()
    val listType: Type = object : TypeToken<List<YoutubeVideo>>() {}.type

    val videos: Flow<List<YoutubeVideo>> = context.watchLaterDataStore.data.map { decode(it[WATCH_LATER_KEY]) }

    /** Adds the video, or removes it when it is already saved; true when it is saved afterwards. */
    suspend fun toggle(video: YoutubeVideo): Boolean {
        var saved = false
        // The block runs inside DataStore's serialised edit, so the check and the write see the
        // same list; saved is read only after edit returns.
        context.watchLaterDataStore.edit { prefs ->
            val list = decode(prefs[WATCH_LATER_KEY])
            // saved means the video was absent before: toggling v3 on [v1, v2] gives [v3, v1, v2]
            // and true, while toggling v2 gives [v1] and false.
            saved = list.none { it.id == video.id }
            prefs[WATCH_LATER_KEY] = gson.toJson(if (saved) listOf(video) + list else list.filter { it.id != video.id })
        }
        return saved
    }

    // Missing, blank or unparseable input gives an empty list instead of an error.
    private fun decode(raw: String?): List<YoutubeVideo> =
        if (raw.isNullOrBlank()) emptyList() else runCatching { gson.fromJson<List<YoutubeVideo>>(raw, listType) }.getOrNull() ?: emptyList()

    companion object {
        val WATCH_LATER_KEY = stringPreferencesKey("watch_later")
    }
}
