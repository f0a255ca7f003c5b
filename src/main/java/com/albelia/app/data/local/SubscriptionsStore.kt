/*
 * Keeps subscribed YouTube channels as one Gson list string, and the ids to notify about as a
 * string set, both in one DataStore. Subscribe and unsubscribe change the list and the set within
 * a single edit, so both change together.
 */
package com.albelia.app.data.local

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.albelia.app.data.dto.YoutubeChannel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

private val Context.subscriptionsDataStore by preferencesDataStore(name = "youtube_subscriptions")

/** The YouTube channels the user subscribed to, kept on the device, and which of them notify. */
@Singleton
class SubscriptionsStore @Inject constructor(private val context: Context) {
    val gson = Gson()

    val subscriptions: Flow<List<YoutubeChannel>> = context.subscriptionsDataStore.data.map { parse(this, it[SUBSCRIPTIONS_KEY]) }

    /** A new subscription notifies until the user turns it off. */
    suspend fun subscribe(channel: YoutubeChannel) {
        // Drops any entry with the same id and appends the channel: [A, B] after subscribing A
        // again becomes [B, A], with A's fields replaced.
        context.subscriptionsDataStore.edit { prefs ->
            val list = parse(this, prefs[SUBSCRIPTIONS_KEY]).filter { it.id != channel.id } + channel
            prefs[SUBSCRIPTIONS_KEY] = gson.toJson(list)
            // Only a non-null id is added; adding an id that is already in the set changes
            // nothing.
            channel.id?.let { prefs[NOTIFY_KEY] = prefs[NOTIFY_KEY].orEmpty() + it }
        }
    }

    suspend fun unsubscribe(channelId: String) {
        context.subscriptionsDataStore.edit { prefs ->
            prefs[SUBSCRIPTIONS_KEY] = gson.toJson(parse(this, prefs[SUBSCRIPTIONS_KEY]).filter { it.id != channelId })
            // Also drops the notify flag, so a later subscribe starts with notifications on again.
            prefs[NOTIFY_KEY] = prefs[NOTIFY_KEY].orEmpty() - channelId
        }
    }

    // Reads one snapshot; the result is true only while the id is in the notify set.
    suspend fun isNotificationsEnabled(channelId: String): Boolean =
        context.subscriptionsDataStore.data.first()[NOTIFY_KEY].orEmpty().contains(channelId)

    companion object {
        val SUBSCRIPTIONS_KEY = stringPreferencesKey("subscriptions")
        private val NOTIFY_KEY = stringSetPreferencesKey("notify_channels")

        /** A missing or unreadable list is empty. */
        fun parse(store: SubscriptionsStore, raw: String?): List<YoutubeChannel> =
            if (raw.isNullOrBlank()) emptyList()
            else runCatching { store.gson.fromJson<List<YoutubeChannel>>(raw, object : TypeToken<List<YoutubeChannel>>() {}.type) }.getOrNull() ?: emptyList()
    }
}
