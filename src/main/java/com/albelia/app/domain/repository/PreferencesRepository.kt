/*
 * Declares the status saver's stored settings. Each setting is read as a Flow of its stored value
 * and written through a matching suspend setter. The two uris are the folder tree uris that
 * StorageAccessManager reads and writes after a grant. Their setters take Uri?, so null is
 * accepted.
 */
package com.albelia.app.domain.repository

import android.net.Uri
import kotlinx.coroutines.flow.Flow

/** The status saver's settings (DataStore `status_preferences`). */
interface PreferencesRepository {
    val whatsappUri: Flow<Uri?>
    val businessUri: Flow<Uri?>
    val autoScanEnabled: Flow<Boolean>
    val showVideos: Flow<Boolean>
    val showImages: Flow<Boolean>
    val downloadLocation: Flow<String>
    suspend fun setWhatsappUri(uri: Uri?)
    suspend fun setBusinessUri(uri: Uri?)
    suspend fun setAutoScanEnabled(enabled: Boolean)
    suspend fun setShowVideos(enabled: Boolean)
    suspend fun setShowImages(enabled: Boolean)
    suspend fun setDownloadLocation(path: String)
    fun getWhatsAppShareStatusesEnabledFlow(): Flow<Boolean>
    fun getWhatsAppAutoSaveEnabledFlow(): Flow<Boolean>
    /**
     * This save location is nullable, unlike downloadLocation.
     */
    fun getWhatsAppSaveLocationFlow(): Flow<String?>
    suspend fun setWhatsAppShareStatusesEnabled(enabled: Boolean)
    suspend fun setWhatsAppAutoSaveEnabled(enabled: Boolean)
    suspend fun setWhatsAppSelectedInstance(instance: String)
    /**
     * A counter with only an increment. There is no read of it in this interface.
     */
    suspend fun incrementDownloadsCount()
}
