/*
 * Keeps local YouTube playlists as one Gson list string in their own DataStore, exposed as a flow.
 * Creating a playlist and adding an entry go through PlaylistEditLambda. Adding or removing a
 * video applies, within one edit, a callable edit object built for the playlist id to the
 * preferences.
 */
package com.albelia.app.data.local

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.data.cache.AddVideoToPlaylistEdit
import app.data.cache.PlaylistEditLambda
import app.data.cache.RemoveVideoFromPlaylistEdit
import com.albelia.app.data.dto.YoutubeVideo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private val Context.youtubePlaylistDataStore by preferencesDataStore(name = "youtube_local_playlists")

/** The user's own YouTube playlists, kept on the device: each a name and its videos in the order added. */
@Singleton
class YoutubePlaylistStore @Inject constructor(private val context: Context) {
    @JvmField val gson = Gson()
    private val listType = object : TypeToken<List<Playlist>>() {}.type

    // subjectId is the playlist's id; create fills it with a random UUID.
    data class Playlist(val subjectId: String, val name: String, val videos: List<YoutubeVideo> = emptyList())

    val playlists: Flow<List<Playlist>> = context.youtubePlaylistDataStore.data.map { parse(this, it[PLAYLISTS_KEY]) }

    suspend fun create(name: String): String {
        // A random UUID, so two playlists with the same name still get distinct ids.
        val id = UUID.randomUUID().toString()
        addEntry(Playlist(id, name))
        // The id is returned so callers can add videos to the new playlist straight away.
        return id
    }

    suspend fun addEntry(entry: Playlist) {
        @Suppress("UNCHECKED_CAST")
        context.youtubePlaylistDataStore.edit(PlaylistEditLambda(this, entry, null) as suspend (MutablePreferences) -> Unit)
    }

    suspend fun addVideo(subjectId: String, video: YoutubeVideo) {
        // AddVideoToPlaylistEdit is built with this store, the playlist id and the video, then
        // invoked on the mutable preferences.
        context.youtubePlaylistDataStore.edit { AddVideoToPlaylistEdit(this, subjectId, video)(it) }
    }

    suspend fun removeVideo(subjectId: String, videoId: String) {
        context.youtubePlaylistDataStore.edit { RemoveVideoFromPlaylistEdit(this, subjectId, videoId)(it) }
    }

    fun decodePlaylists(raw: String?): List<Playlist> =
        if (raw.isNullOrBlank()) emptyList() else runCatching { gson.fromJson<List<Playlist>>(raw, listType) }.getOrNull() ?: emptyList()

    companion object {
        @JvmField val PLAYLISTS_KEY = stringPreferencesKey("playlists")

        // Lets code that holds only the store decode through the store's Gson and list type.
        fun parse(store: YoutubePlaylistStore, raw: String?): List<Playlist> = store.decodePlaylists(raw)
    }
}
