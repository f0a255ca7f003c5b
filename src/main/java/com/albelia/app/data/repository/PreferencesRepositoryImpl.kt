/*
 * Persists user settings in one Preferences DataStore and exposes them as Flows that re-emit
 * whenever the stored data changes. Each reader maps the shared dataStore.data stream and
 * substitutes a default when its key has never been written. Each writer runs dataStore.edit,
 * which applies the change as a single transaction. Uri values are stored as strings and parsed
 * back on read. No call order is needed, because reads made before any write simply see the
 * defaults.
 */
package com.albelia.app.data.repository

import android.net.Uri
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.albelia.app.domain.repository.PreferencesRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class PreferencesRepositoryImpl @Inject constructor(
    private val dataStore: DataStore<Preferences>
) : PreferencesRepository {

    /**
     * These strings are the keys under which values are saved on disk. Renaming one makes values
     * already saved under the old name unreachable, and that setting falls back to its default.
     */
    companion object {
        private val KEY_WHATSAPP_URI = stringPreferencesKey("whatsapp_uri")
        private val KEY_BUSINESS_URI = stringPreferencesKey("business_uri")
        private val KEY_AUTO_SCAN_ENABLED = booleanPreferencesKey("auto_scan_enabled")
        private val KEY_SHOW_VIDEOS = booleanPreferencesKey("show_videos")
        private val KEY_SHOW_IMAGES = booleanPreferencesKey("show_images")
        private val KEY_DOWNLOAD_LOCATION = stringPreferencesKey("download_location")
        private val KEY_SHARE_STATUSES = booleanPreferencesKey("whatsapp_share_statuses")
        private val KEY_AUTO_SAVE = booleanPreferencesKey("whatsapp_auto_save")
        private val KEY_SELECTED_INSTANCE = stringPreferencesKey("whatsapp_selected_instance")
        private val KEY_DOWNLOADS_COUNT = intPreferencesKey("downloads_count")
    }

    /**
     * A missing key emits null. A stored string is turned back into a Uri with Uri.parse each time
     * the preferences change.
     */
    override val whatsappUri: Flow<Uri?> = dataStore.data.map { preferences ->
        preferences[KEY_WHATSAPP_URI]?.let { Uri.parse(it) }
    }

    override val businessUri: Flow<Uri?> = dataStore.data.map { preferences ->
        preferences[KEY_BUSINESS_URI]?.let { Uri.parse(it) }
    }

    /**
     * A missing key reads as true, so auto-scan, videos and images all start enabled before the
     * user changes them.
     */
    override val autoScanEnabled: Flow<Boolean> = dataStore.data.map { preferences ->
        preferences[KEY_AUTO_SCAN_ENABLED] ?: true
    }

    override val showVideos: Flow<Boolean> = dataStore.data.map { preferences ->
        preferences[KEY_SHOW_VIDEOS] ?: true
    }

    override val showImages: Flow<Boolean> = dataStore.data.map { preferences ->
        preferences[KEY_SHOW_IMAGES] ?: true
    }

    /**
     * This default path is emitted only while nothing has been saved, so it does not reflect any
     * earlier setDownloadLocation call that was later undone.
     */
    override val downloadLocation: Flow<String> = dataStore.data.map { preferences ->
        preferences[KEY_DOWNLOAD_LOCATION] ?: "Pictures/Media Saver/WhatsApp_Statuses"
    }

    override suspend fun setWhatsappUri(uri: Uri?) {
        dataStore.edit { preferences ->
            if (uri != null) {
                preferences[KEY_WHATSAPP_URI] = uri.toString()
            } else {
                // The key is removed instead of storing an empty string, so whatsappUri goes back
                // to emitting null rather than an empty Uri.
                preferences.remove(KEY_WHATSAPP_URI)
            }
        }
    }

    override suspend fun setBusinessUri(uri: Uri?) {
        dataStore.edit { preferences ->
            if (uri != null) {
                preferences[KEY_BUSINESS_URI] = uri.toString()
            } else {
                preferences.remove(KEY_BUSINESS_URI)
            }
        }
    }

    override suspend fun setAutoScanEnabled(enabled: Boolean) {
        dataStore.edit { preferences ->
            preferences[KEY_AUTO_SCAN_ENABLED] = enabled
        }
    }

    override suspend fun setShowVideos(enabled: Boolean) {
        dataStore.edit { preferences ->
            preferences[KEY_SHOW_VIDEOS] = enabled
        }
    }

    override suspend fun setShowImages(enabled: Boolean) {
        dataStore.edit { preferences ->
            preferences[KEY_SHOW_IMAGES] = enabled
        }
    }

    override suspend fun setDownloadLocation(path: String) {
        dataStore.edit { preferences ->
            preferences[KEY_DOWNLOAD_LOCATION] = path
        }
    }

    /**
     * These two settings default to false when unset, unlike the other boolean settings, which
     * default to true.
     */
    override fun getWhatsAppShareStatusesEnabledFlow(): Flow<Boolean> =
        dataStore.data.map { it[KEY_SHARE_STATUSES] ?: false }

    override fun getWhatsAppAutoSaveEnabledFlow(): Flow<Boolean> =
        dataStore.data.map { it[KEY_AUTO_SAVE] ?: false }

    /** Where downloaded statuses go: the download location. */
    override fun getWhatsAppSaveLocationFlow(): Flow<String?> = downloadLocation

    override suspend fun setWhatsAppShareStatusesEnabled(enabled: Boolean) {
        dataStore.edit { it[KEY_SHARE_STATUSES] = enabled }
    }

    override suspend fun setWhatsAppAutoSaveEnabled(enabled: Boolean) {
        dataStore.edit { it[KEY_AUTO_SAVE] = enabled }
    }

    override suspend fun setWhatsAppSelectedInstance(instance: String) {
        dataStore.edit { it[KEY_SELECTED_INSTANCE] = instance }
    }

    /**
     * The read and the write happen inside one edit transaction, so two increments that run at the
     * same time both count. A missing key starts from 0, so the first call stores 1.
     */
    override suspend fun incrementDownloadsCount() {
        dataStore.edit { it[KEY_DOWNLOADS_COUNT] = (it[KEY_DOWNLOADS_COUNT] ?: 0) + 1 }
    }
}
