/*
 * Lists status media files from a user-granted document tree, caches them per instance in a DAO,
 * and copies or deletes single items. scanDirectory resolves the tree root, checks access, filters
 * and sorts the children by name and type, and wraps them as StatusItem values; callers can then
 * persist these with updateCache and read them back with getCachedStatuses. Cache freshness is
 * judged with the same one-day window used by clearExpiredCache and isCacheExpired. The stored
 * folder URIs come from PreferencesRepository, and all disk and provider work runs on the IO
 * dispatcher.
 */
package com.albelia.app.data.repository

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.provider.DocumentsContract
import android.text.TextUtils
import androidx.documentfile.provider.DocumentFile
import cache.StatusCacheDao
import cache.StatusCacheEntity
import catalog.MediaType
import app.catalog.StatusItem
import app.catalog.WhatsAppInstance
import com.albelia.app.domain.repository.PreferencesRepository
import com.albelia.app.domain.repository.StatusRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import media.MediaExtensions
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class StatusRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val preferencesRepository: PreferencesRepository,
    private val statusCacheDao: StatusCacheDao
) : StatusRepository {

    /**
     * first() takes the value current at call time and stops collecting, so later preference
     * changes are not seen by this call.
     */
    override suspend fun getWhatsAppUri(): Uri? =
        preferencesRepository.whatsappUri.first()

    override suspend fun setWhatsAppUri(uri: Uri) =
        preferencesRepository.setWhatsappUri(uri)

    override suspend fun getBusinessUri(): Uri? =
        preferencesRepository.businessUri.first()

    override suspend fun setBusinessUri(uri: Uri) =
        preferencesRepository.setBusinessUri(uri)

    /**
     * The flow is cold: nothing is queried until it is collected, and flowOn moves the provider
     * calls onto IO. Each path through the body emits one Result.
     */
    override suspend fun scanDirectory(uri: Uri): Flow<Result<List<StatusItem>>> = flow {
        try {

            // The tree URI names the granted tree, not a document, so the root document ID is
            // taken from it to get a document URI that DocumentFile can query.
            val documentUri = DocumentsContract.buildDocumentUriUsingTree(
                uri,
                DocumentsContract.getTreeDocumentId(uri)
            )


            val documentFile = DocumentFile.fromTreeUri(context, documentUri)!!

            if (!documentFile.exists() || !documentFile.isDirectory) {
                emit(Result.failure(Exception("Directory not found or not accessible")))
                return@flow
            }


            val hasReadPermission = context.checkCallingOrSelfUriPermission(
                documentUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            ) == PackageManager.PERMISSION_GRANTED &&
                documentFile.canRead()

            // Write access also requires the granted write permission and the provider to report the
            // document as writable: it can be deleted, it is a directory that allows creating
            // children, or it can be written.
            val hasWritePermission = hasReadPermission && documentFile.canWrite()

            if (!hasReadPermission || !hasWritePermission) {
                emit(Result.failure(Exception("No read/write permission for directory")))
                return@flow
            }


            // A child is kept only if it has a non-empty name without ".nomedia", is not a
            // directory, has a MIME type, and has an extension in statusExtensions. The survivors
            // are ordered newest first by lastModified.
            val files = documentFile.listFiles()
                .filter { file ->
                    file.name != null &&
                    file.name!!.isNotEmpty() &&
                    !file.name!!.contains(".nomedia") &&
                    !file.isDirectory &&
                    !TextUtils.isEmpty(file.type) &&
                    isValidStatusFile(file.name!!)
                }
                .sortedByDescending { it.lastModified() }
                .map { file ->

                    StatusItem(
                        id = UUID.randomUUID().toString(),
                        uri = file.uri,
                        name = file.name ?: "unknown",
                        size = file.length(),
                        type = getMediaType(file.name ?: ""),
                        lastModified = file.lastModified(),
                        thumbnailUri = file.uri // Same as the file uri
                    )
                }

            emit(Result.success(files))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }.flowOn(Dispatchers.IO)

    override suspend fun getCachedStatuses(instance: WhatsAppInstance): List<StatusItem> = withContext(Dispatchers.IO) {
        // MediaType.valueOf throws if a stored type string is not an enum name; updateCache writes
        // type.name, so rows it wrote map back.
        statusCacheDao.getStatusesByInstance(instance.name).map { entity ->
            StatusItem(
                id = entity.id,
                uri = Uri.parse(entity.uri),
                name = entity.name,
                size = entity.size,
                type = MediaType.valueOf(entity.type),
                lastModified = entity.lastModified,
                thumbnailUri = entity.thumbnailUri?.let { Uri.parse(it) },
                instance = instance
            )
        }
    }

    override suspend fun updateCache(instance: WhatsAppInstance, statuses: List<StatusItem>) = withContext(Dispatchers.IO) {
        // All rows for this instance are removed before inserting, so the cache is replaced as a
        // whole rather than merged.
        statusCacheDao.deleteByInstance(instance.name)

        val entities = statuses.map { status ->
            StatusCacheEntity(
                id = status.id,
                uri = status.uri.toString(),
                name = status.name,
                size = status.size,
                type = status.type.name,
                lastModified = status.lastModified,
                thumbnailUri = status.thumbnailUri?.toString(),
                instance = instance.name,
                cachedAt = System.currentTimeMillis()
            )
        }

        statusCacheDao.insertStatuses(entities)
    }

    override suspend fun clearExpiredCache() = withContext(Dispatchers.IO) {
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; rows cached before now minus one day are
        // removed.
        val cutoffTime = System.currentTimeMillis() - (24 * 60 * 60 * 1000L)
        statusCacheDao.deleteExpiredCache(cutoffTime)
    }

    override suspend fun isCacheExpired(instance: WhatsAppInstance): Boolean = withContext(Dispatchers.IO) {
        val lastCachedAt = statusCacheDao.getLastCachedAt(instance.name)
        // With no cached rows the cache counts as expired; otherwise, for example, rows cached 25
        // hours ago give 90,000,000 ms, which is over 86,400,000, so the result is true.
        lastCachedAt == null ||
        (System.currentTimeMillis() - lastCachedAt) > (24 * 60 * 60 * 1000L)
    }

    override suspend fun downloadStatus(item: StatusItem, destination: File): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // A null DocumentFile or a missing source both fail here, before any destination file
            // is created.
            if (DocumentFile.fromSingleUri(context, item.uri)?.exists() != true) {
                return@withContext Result.failure(Exception("Source file does not exist"))
            }

            // Ensure destination directory exists
            destination.parentFile?.mkdirs()

            // Copy file from source to destination
            context.contentResolver.openInputStream(item.uri)?.use { input ->
                FileOutputStream(destination).use { output ->
                    val buffer = ByteArray(8192)
                    var bytesRead: Int
                    // read returns -1 at end of stream; otherwise bytesRead bytes of the buffer
                    // are written, so a short last chunk is copied exactly.
                    while (input.read(buffer).also { bytesRead = it } != -1) {
                        output.write(buffer, 0, bytesRead)
                    }
                }
            }


            // The scan runs after both streams are closed by use, so the media scanner sees the
            // complete file.
            scanFileToMediaStore(destination)

            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun deleteStatus(item: StatusItem): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            if (DocumentFile.fromSingleUri(context, item.uri)?.exists() != true) {
                return@withContext Result.failure(Exception("File does not exist"))
            }

            val deleted = try {
                // The provider may throw instead of returning false, for example when the document
                // is gone or the URI grant lacks delete support; both cases end as the "Failed to
                // delete file" result.
                DocumentsContract.deleteDocument(context.contentResolver, item.uri)
            } catch (e: Exception) {
                false
            }

            if (deleted) {
                Result.success(Unit)
            } else {
                Result.failure(Exception("Failed to delete file"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    private fun getMediaType(filename: String): MediaType {
        // The extension is the text after the last dot, lowercased, so "clip.MP4" gives "mp4" and
        // a name without a dot gives an empty string. Anything not in imageExtensions is treated
        // as VIDEO.
        val extension = filename.substringAfterLast('.', "").lowercase()
        return if (extension in MediaExtensions.imageExtensions) {
            MediaType.IMAGE
        } else {
            MediaType.VIDEO
        }
    }

    private fun isValidStatusFile(filename: String): Boolean {
        // Uses the same extension rule as getMediaType, checked against statusExtensions.
        val extension = filename.substringAfterLast('.', "").lowercase()
        return extension in MediaExtensions.statusExtensions
    }

    private fun scanFileToMediaStore(file: File) {
        try {
            // scanFile works asynchronously and no callback is passed, so whether indexing
            // succeeds is never reported to downloadStatus.
            MediaScannerConnection.scanFile(
                context,
                arrayOf(file.absolutePath),
                null,
                null
            )
        } catch (e: Exception) {
            // Scan failures are ignored
        }
    }
}
