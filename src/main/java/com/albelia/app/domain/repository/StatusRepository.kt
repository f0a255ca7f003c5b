/*
 * Declares the status store behind the scan, download and delete use cases. It holds folder uris
 * per instance, scans a tree uri, keeps a per-instance cache with expiry, and copies or deletes
 * single items. downloadStatus and deleteStatus report failure in a Result.
 */
package com.albelia.app.domain.repository

import android.net.Uri
import app.catalog.StatusItem
import app.catalog.WhatsAppInstance
import java.io.File
import kotlinx.coroutines.flow.Flow

/** The status folders (through their storage-access grants), the status cache and the saved copies. */
interface StatusRepository {
    suspend fun getWhatsAppUri(): Uri?
    suspend fun setWhatsAppUri(uri: Uri)
    suspend fun getBusinessUri(): Uri?
    suspend fun setBusinessUri(uri: Uri)
    /**
     * Results come as a Flow. ScanStatusesUseCase keeps only the last one emitted.
     */
    suspend fun scanDirectory(uri: Uri): Flow<Result<List<StatusItem>>>
    suspend fun getCachedStatuses(instance: WhatsAppInstance): List<StatusItem>
    /**
     * ScanStatusesUseCase calls this under its lock, and only after a successful scan.
     */
    suspend fun updateCache(instance: WhatsAppInstance, statuses: List<StatusItem>)
    suspend fun clearExpiredCache()
    suspend fun isCacheExpired(instance: WhatsAppInstance): Boolean
    suspend fun downloadStatus(item: StatusItem, destination: File): Result<Unit>
    suspend fun deleteStatus(item: StatusItem): Result<Unit>
}
