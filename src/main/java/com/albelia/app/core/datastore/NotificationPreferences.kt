/*
 * Each topic is a Flow of its stored flag, with a missing value read as true, and each has a save
 * method that writes on the IO dispatcher. getAllPreferences takes one snapshot of all six topics,
 * in the order of ALL.
 */
package com.albelia.app.core.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

private val Context.notificationDataStore: DataStore<Preferences> by preferencesDataStore(name = "notification_prefs")

/**
 * Which notification topics the user wants, kept in DataStore; each key is the name of its FCM
 * topic. Every topic is on until the user turns it off.
 */
class NotificationPreferences(context: Context) {
    private val dataStore = context.applicationContext.notificationDataStore

    // Each flow emits again whenever any key in this DataStore changes, not only its own.
    val firstHalfEnabled: Flow<Boolean> = flag(FIRST_HALF)
    val secondHalfEnabled: Flow<Boolean> = flag(SECOND_HALF)
    val fullTimeEnabled: Flow<Boolean> = flag(FULL_TIME)
    val goalsUpdatesEnabled: Flow<Boolean> = flag(GOALS_UPDATES)
    val youtubeTrendingEnabled: Flow<Boolean> = flag(YOUTUBE_TRENDING)
    val youtubeNewUploadsEnabled: Flow<Boolean> = flag(YOUTUBE_NEW_UPLOADS)

    suspend fun saveFirstHalfEnabled(enabled: Boolean) = save(FIRST_HALF, enabled)
    suspend fun saveSecondHalfEnabled(enabled: Boolean) = save(SECOND_HALF, enabled)
    suspend fun saveFullTimeEnabled(enabled: Boolean) = save(FULL_TIME, enabled)
    suspend fun saveGoalsUpdatesEnabled(enabled: Boolean) = save(GOALS_UPDATES, enabled)
    suspend fun saveYoutubeTrendingEnabled(enabled: Boolean) = save(YOUTUBE_TRENDING, enabled)
    suspend fun saveYoutubeNewUploadsEnabled(enabled: Boolean) = save(YOUTUBE_NEW_UPLOADS, enabled)

    /** Each topic's name with whether it is wanted. */
    suspend fun getAllPreferences(): Map<String, Boolean> {
        val prefs = dataStore.data.first()
        // Keys are topic names, for example "football_first_half" to true. On a fresh install all
        // six map to true, the same default the flows use.
        return ALL.associate { it.name to (prefs[it] ?: true) }
    }

    private fun flag(key: Preferences.Key<Boolean>): Flow<Boolean> = dataStore.data.map { it[key] ?: true }

    /** DataStore runs an edit's block in the caller's context: edits go off the main thread. */
    private suspend fun save(key: Preferences.Key<Boolean>, enabled: Boolean) {
        withContext(Dispatchers.IO) { dataStore.edit { it[key] = enabled } }
    }

    private companion object {
        val FIRST_HALF = booleanPreferencesKey("football_first_half")
        val SECOND_HALF = booleanPreferencesKey("football_second_half")
        val FULL_TIME = booleanPreferencesKey("football_full_time")
        val GOALS_UPDATES = booleanPreferencesKey("football_goals_updates")
        val YOUTUBE_TRENDING = booleanPreferencesKey("youtube_trending")
        val YOUTUBE_NEW_UPLOADS = booleanPreferencesKey("youtube_new_uploads")
        /**
         * ALL must list every key above; a key left out is missing from getAllPreferences.
         */
        val ALL = listOf(FIRST_HALF, SECOND_HALF, FULL_TIME, GOALS_UPDATES, YOUTUBE_TRENDING, YOUTUBE_NEW_UPLOADS)
    }
}
