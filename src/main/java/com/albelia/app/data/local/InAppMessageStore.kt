/*
 * Records dismissed in-app message ids in one string preference in its own DataStore; lookups read
 * a single snapshot rather than observing changes.
 */
package com.albelia.app.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.data.cache.AddDismissedMessageIdEdit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

private val Context.inAppMessageDataStore: DataStore<Preferences> by preferencesDataStore(name = "inapp_messages")

/** Remembers the in-app messages the user dismissed, so each shows only until then. */
class InAppMessageStore(context: Context) {
    private val dataStore = context.applicationContext.inAppMessageDataStore

    // The value is read as comma-separated ids; with nothing stored it splits into one empty
    // string, so no real id matches.
    suspend fun hasShown(messageId: String): Boolean =
        dataStore.data.first()[DISMISSED_MESSAGE_IDS_KEY].orEmpty().split(",").contains(messageId)

    suspend fun markShown(messageId: String) {
        // The edit runs on the IO dispatcher, and AddDismissedMessageIdEdit receives the id to
        // record.
        withContext(Dispatchers.IO) { dataStore.edit(AddDismissedMessageIdEdit(messageId)) }
    }

    companion object {
        val DISMISSED_MESSAGE_IDS_KEY = stringPreferencesKey("dismissed_message_ids")
    }
}
