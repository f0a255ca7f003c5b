/*
 * Each setting is a Flow over one DataStore with a default for an absent key, paired with a save
 * method that goes through the shared generic save on the IO dispatcher. The orientation is stored
 * as the enum name and read back by matching it against the entries.
 */
package com.albelia.app.core.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

private val Context.playerDataStore: DataStore<Preferences> by preferencesDataStore(name = "player_prefs")

/** The player and download settings, kept in DataStore. */
class PlayerPreferences(context: Context) {
    private val dataStore = context.applicationContext.playerDataStore

    // Defaults apply until a value is saved: every flag is off except the automatic mini player,
    // with 2 grid columns, quality 360 and 5 concurrent downloads.
    val recordingStopsOnClose: Flow<Boolean> = dataStore.data.map { it[RECORDING_STOPS_ON_CLOSE] ?: false }
    val dontShowRecordingWarning: Flow<Boolean> = dataStore.data.map { it[DONT_SHOW_RECORDING_WARNING] ?: false }
    val autoMiniPlayerOnClose: Flow<Boolean> = dataStore.data.map { it[AUTO_MINI_PLAYER_ON_CLOSE] ?: true }
    val backgroundPlayEnabled: Flow<Boolean> = dataStore.data.map { it[BACKGROUND_PLAY] ?: false }
    val categoryGridColumns: Flow<Int> = dataStore.data.map { it[CATEGORY_GRID_COLUMNS] ?: 2 }
    val defaultQuality: Flow<Int> = dataStore.data.map { it[DEFAULT_QUALITY] ?: 360 }
    val maxConcurrentDownloads: Flow<Int> = dataStore.data.map { it[MAX_CONCURRENT_DOWNLOADS] ?: 5 }
    // A stored "LANDSCAPE" reads as LANDSCAPE. An unknown name such as "SIDEWAYS" reads as
    // PORTRAIT instead of throwing, as valueOf would.
    val playerOrientation: Flow<PlayerOrientation> = dataStore.data.map { prefs ->
        prefs[PLAYER_ORIENTATION]?.let { name -> PlayerOrientation.entries.firstOrNull { it.name == name } } ?: PlayerOrientation.PORTRAIT
    }

    suspend fun saveRecordingStopsOnClose(enabled: Boolean) = save(RECORDING_STOPS_ON_CLOSE, enabled)
    suspend fun setDontShowRecordingWarning(context: Context, suppress: Boolean) = save(DONT_SHOW_RECORDING_WARNING, suppress)
    suspend fun saveAutoMiniPlayerOnClose(enabled: Boolean) = save(AUTO_MINI_PLAYER_ON_CLOSE, enabled)
    suspend fun saveBackgroundPlayEnabled(enabled: Boolean) = save(BACKGROUND_PLAY, enabled)
    suspend fun saveCategoryGridColumns(columns: Int) = save(CATEGORY_GRID_COLUMNS, columns)
    suspend fun saveDefaultQuality(quality: Int) = save(DEFAULT_QUALITY, quality)
    suspend fun saveMaxConcurrentDownloads(max: Int) = save(MAX_CONCURRENT_DOWNLOADS, max)
    // Saves the constant's name, the string the flow matches against.
    suspend fun savePlayerOrientation(orientation: PlayerOrientation) = save(PLAYER_ORIENTATION, orientation.name)

    // DataStore runs an edit's block in the caller's context; edits go off the main thread.
    private suspend fun <T> save(key: Preferences.Key<T>, value: T) {
        // The key's type parameter fixes the value type, so an Int key only accepts an Int.
        withContext(Dispatchers.IO) { dataStore.edit { it[key] = value } }
    }

    private companion object {
        val RECORDING_STOPS_ON_CLOSE = booleanPreferencesKey("recording_stops_on_close")
        val DONT_SHOW_RECORDING_WARNING = booleanPreferencesKey("dont_show_recording_warning")
        val AUTO_MINI_PLAYER_ON_CLOSE = booleanPreferencesKey("auto_mini_player_on_close")
        val BACKGROUND_PLAY = booleanPreferencesKey("background_play_enabled")
        val CATEGORY_GRID_COLUMNS = intPreferencesKey("category_grid_columns")
        val DEFAULT_QUALITY = intPreferencesKey("default_quality")
        val MAX_CONCURRENT_DOWNLOADS = intPreferencesKey("max_concurrent_downloads")
        /**
         * A string key, since DataStore preferences have no enum type.
         */
        val PLAYER_ORIENTATION = stringPreferencesKey("player_orientation")
    }
}
