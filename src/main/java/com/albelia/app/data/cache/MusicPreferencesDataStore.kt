package com.albelia.app.data.cache

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.cache.PreferenceListMapper
import com.albelia.app.data.dto.MusicData
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking

private val Context.musicPreferences: DataStore<Preferences> by preferencesDataStore(name = "music_preferences")

/**
 * The music player's saved state: the current song, and four JSON lists (recent items, liked
 * songs, recent searches, followed artists) read through [PreferenceListMapper].
 */
class MusicPreferencesDataStore(context: Context, val gson: Gson = Gson()) {
    private val store = context.applicationContext.musicPreferences
    val keyOne = stringPreferencesKey("recent_items")
    val keyTwo = stringPreferencesKey("liked_songs")
    val keyThree = stringPreferencesKey("recent_searches")
    val keyFour = stringPreferencesKey("followed_artists")
    private val currentSongKey = stringPreferencesKey("current_song")

    /** The list under key [selector] (0 to 3), as the stored JSON gives it. */
    fun list(selector: Int): Flow<Any?> = flow { store.data.collect(PreferenceListMapper(this, this@MusicPreferencesDataStore, selector)) }

    suspend fun saveList(selector: Int, items: List<Any>) {
        val key = listOf(keyOne, keyTwo, keyThree, keyFour)[selector]
        store.edit { it[key] = gson.toJson(items) }
    }

    suspend fun saveCurrentSong(song: MusicData?) {
        store.edit { if (song == null) it.remove(currentSongKey) else it[currentSongKey] = gson.toJson(song) }
    }

    /** Reads the saved current song at once (the caller waits for the file). */
    fun getCurrentSong(): MusicData? = runBlocking {
        store.data.first()[currentSongKey]?.let { runCatching { gson.fromJson(it, MusicData::class.java) }.getOrNull() }
    }
}
