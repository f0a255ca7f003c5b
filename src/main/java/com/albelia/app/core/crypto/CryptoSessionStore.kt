/*
 * Keeps the session under three preference keys, and load expects the key as Base64. A session
 * loads only when all three values are present. save and clear each run as one DataStore edit
 * through prepared edit blocks.
 */
package com.albelia.app.core.crypto

import android.content.Context
import android.util.Base64
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.crypto.session.ClearSessionPrefs
import app.crypto.session.SaveSessionPrefs
import kotlinx.coroutines.flow.first

/**
 * The delegate gives one DataStore per file for the process; reading it through the application
 * context keeps that single instance.
 */
private val Context.cryptoSessionDataStore: DataStore<Preferences> by preferencesDataStore(name = "crypto_session")

/**
 * Keeps the current crypto session (AES key, server session id, time of the handshake) in
 * DataStore, so a restart reuses it instead of doing a new handshake.
 */
class CryptoSessionStore(context: Context) {

    private val dataStore = context.applicationContext.cryptoSessionDataStore

    /** The stored session, or null when none is stored (or it is incomplete). */
    suspend fun load(): CryptoSession? {
        val prefs = dataStore.data.first()
        // Any missing value makes the whole session absent, which leads AesSessionManager to a new
        // handshake.
        val key = prefs[SESSION_KEY] ?: return null
        val id = prefs[SESSION_ID] ?: return null
        val timestamp = prefs[SESSION_TIMESTAMP] ?: return null
        return CryptoSession(Base64.decode(key, Base64.NO_WRAP), id, timestamp)
    }

    suspend fun save(keyBytes: ByteArray, sessionId: String, timestamp: Long) {
        dataStore.edit(editBlock(SaveSessionPrefs(keyBytes, sessionId, timestamp, null)))
    }

    suspend fun clear() {
        dataStore.edit(editBlock(ClearSessionPrefs(2, null)))
    }

    /** The edit blocks are compiled suspend lambdas (SuspendLambda, arity 2). */
    @Suppress("UNCHECKED_CAST")
    private fun editBlock(block: Any): suspend (MutablePreferences) -> Unit =
        block as suspend (MutablePreferences) -> Unit

    companion object {
        @JvmField val SESSION_KEY: Preferences.Key<String> = stringPreferencesKey("session_key")
        @JvmField val SESSION_ID: Preferences.Key<String> = stringPreferencesKey("session_id")
        @JvmField val SESSION_TIMESTAMP: Preferences.Key<Long> = longPreferencesKey("session_timestamp")
    }
}
