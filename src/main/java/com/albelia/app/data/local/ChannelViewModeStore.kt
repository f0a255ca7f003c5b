/*
 * Persists the channel list's view mode in its own preferences DataStore, stored as the enum's
 * name under one string key, and exposes it as a flow that re-emits on every change.
 */
package com.albelia.app.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.data.cache.SaveChannelViewModeLambda
import channel.ChannelViewMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private val Context.channelViewModeDataStore: DataStore<Preferences> by preferencesDataStore(name = "channel_view_mode")

/** Keeps the channel list's grid/list choice; an unknown or missing value reads as GRID. */
class ChannelViewModeStore(context: Context) {

    private val dataStore = context.applicationContext.channelViewModeDataStore

    // Matching is by exact enum name, so renaming a ChannelViewMode constant turns values saved
    // under the old name into GRID.
    val channelViewMode: Flow<ChannelViewMode> = dataStore.data.map { prefs ->
        ChannelViewMode.entries.firstOrNull { it.name == prefs[key] } ?: ChannelViewMode.GRID
    }

    /** The edit block is the compiled suspend lambda SaveChannelViewModeLambda (arity 2). */
    @Suppress("UNCHECKED_CAST")
    suspend fun setChannelViewMode(mode: ChannelViewMode) {
        dataStore.edit(SaveChannelViewModeLambda(mode, null) as suspend (MutablePreferences) -> Unit)
    }

    companion object {
        /**
         * This is a plain static field; changing the name string orphans values saved under the
         * old one.
         */
        @JvmField val key: Preferences.Key<String> = stringPreferencesKey("channel_view_mode")
    }
}
