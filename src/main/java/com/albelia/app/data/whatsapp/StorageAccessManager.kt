/*
 * Manages each instance's status folder through the Storage Access Framework.
 * createStorageAccessIntent opens the system tree picker at that folder. The caller then passes
 * the picked tree uri to saveUri, which takes a persistable read and write grant and stores the
 * uri in PreferencesRepository. Later, hasAccess checks that the stored uri still holds a
 * persisted read grant, and isValid checks that the folder still exists. WHATSAPP and BUSINESS
 * each have their own preference key and grant.
 */
package com.albelia.app.data.whatsapp

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.DocumentsContract
import androidx.documentfile.provider.DocumentFile
import app.catalog.WhatsAppInstance
import com.albelia.app.domain.repository.PreferencesRepository
import kotlinx.coroutines.flow.first

/**
 * The storage-access grants for the two apps' status folders: the system folder picker's intent,
 * the persisted uri permission it grants, and the granted tree uri kept in the preferences.
 */
class StorageAccessManager(
    private val context: Context,
    private val preferencesRepository: PreferencesRepository
) {
    /**
     * These package names are used only by isInstalled.
     */
    private fun packageName(instance: WhatsAppInstance) = when (instance) {
        WhatsAppInstance.WHATSAPP -> "com.whatsapp"
        WhatsAppInstance.BUSINESS -> "com.whatsapp.w4b"
    }

    /** The status folder on shared storage, as the external storage documents provider names it. */
    private fun statusFolderDocumentId(instance: WhatsAppInstance) = when (instance) {
        // The external storage provider's document ids have the form volume:path, so "primary:" is
        // the primary shared volume.
        WhatsAppInstance.WHATSAPP -> "primary:Android/media/com.whatsapp/WhatsApp/Media/.Statuses"
        WhatsAppInstance.BUSINESS -> "primary:Android/media/com.whatsapp.w4b/WhatsApp Business/Media/.Statuses"
    }

    /** The system folder picker, opened at the app's status folder, asking for a lasting grant. */
    fun createStorageAccessIntent(instance: WhatsAppInstance): Intent =
        Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).apply {
            // EXTRA_INITIAL_URI only sets where the picker opens. The user may pick another
            // folder, and saveUri stores whatever uri comes back.
            putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                DocumentsContract.buildDocumentUri(EXTERNAL_STORAGE_AUTHORITY, statusFolderDocumentId(instance)))
            // Together these flags request read, write, persistable and prefix grants on the tree
            // the user picks.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or Intent.FLAG_GRANT_PREFIX_URI_PERMISSION)
        }

    suspend fun getStoredAccessUri(instance: WhatsAppInstance): Uri? = when (instance) {
        // first() reads the stored value once instead of observing it.
        WhatsAppInstance.WHATSAPP -> preferencesRepository.whatsappUri.first()
        WhatsAppInstance.BUSINESS -> preferencesRepository.businessUri.first()
    }

    /** Keeps the picked folder's grant across restarts and stores its uri for the instance. */
    suspend fun saveUri(instance: WhatsAppInstance, uri: Uri) {
        // Without this call, the grant lasts only until the process ends. The flags must be among
        // those the picker granted, or the platform throws SecurityException.
        context.contentResolver.takePersistableUriPermission(uri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        when (instance) {
            WhatsAppInstance.WHATSAPP -> preferencesRepository.setWhatsappUri(uri)
            WhatsAppInstance.BUSINESS -> preferencesRepository.setBusinessUri(uri)
        }
    }

    /**
     * Same as saveUri.
     */
    suspend fun saveGrantedAccess(instance: WhatsAppInstance, uri: Uri) = saveUri(instance, uri)

    /** A folder uri is stored for the instance and its persisted read grant is still held. */
    suspend fun hasAccess(instance: WhatsAppInstance): Boolean {
        val uri = getStoredAccessUri(instance) ?: return false
        // The stored uri must equal a persisted grant's uri exactly. A revoked grant, or a grant
        // held only for writing, gives false.
        return context.contentResolver.persistedUriPermissions.any { it.uri == uri && it.isReadPermission }
    }

    /**
     * This only checks the grant. Getting one needs the intent from createStorageAccessIntent.
     */
    suspend fun requestAccess(instance: WhatsAppInstance): Boolean = hasAccess(instance)

    /** The granted folder still exists. */
    fun isValid(uri: Uri): Boolean =
        runCatching { DocumentFile.fromTreeUri(context, uri)?.exists() == true }.getOrDefault(false)

    /**
     * getPackageInfo throws NameNotFoundException when the package is missing or not visible to
     * this app, and that is reported as not installed.
     */
    fun isInstalled(instance: WhatsAppInstance): Boolean = try {
        context.packageManager.getPackageInfo(packageName(instance), 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    companion object {
        /**
         * The authority of the platform's external storage documents provider, used to build the
         * picker's initial uri.
         */
        const val EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents"
    }
}
