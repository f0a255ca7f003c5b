/*
 * Declares the Preferences DataStore named "local_search_history" that LocalSearchHistoryStore
 * uses.
 */
@file:JvmName("LocalSearchHistoryStoreKt")

package com.albelia.app.data.repository

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

internal val Context.searchHistoryDataStore by preferencesDataStore(name = "local_search_history")
