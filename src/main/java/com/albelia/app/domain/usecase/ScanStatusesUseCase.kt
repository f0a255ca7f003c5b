/*
 * Scans one instance's status folder by collecting ScanStatusesFlow, which is given this object
 * and the instance. It tags each found item with the instance and, on success, replaces that
 * instance's cache.
 */
package com.albelia.app.domain.usecase

import app.catalog.StatusItem
import app.catalog.WhatsAppInstance
import app.status.work.ScanStatusesFlow
import com.albelia.app.data.whatsapp.StorageAccessManager
import com.albelia.app.domain.repository.PreferencesRepository
import com.albelia.app.domain.repository.StatusRepository
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Scans one app's status folder through its grant; a successful scan replaces that app's cache
 * (one scan's delete-and-insert at a time, so two scans running together leave one scan's rows).
 */
class ScanStatusesUseCase(
    val statusRepository: StatusRepository,
    val settings: PreferencesRepository,
    val storageAccessManager: StorageAccessManager
) {
    /**
     * There is one lock per use case object, so cache writes are serialised only among scans run
     * through the same object.
     */
    private val cacheLock = Mutex()

    suspend fun execute(instance: WhatsAppInstance): Result<List<StatusItem>> {
        // Starts as a failure, so a flow that emits nothing makes execute fail with this message.
        var outcome: Result<Any> = Result.failure(Exception("Nothing scanned for $instance"))
        ScanStatusesFlow(this, instance).collect(FlowCollector { outcome = it })
        // The flow emits Result<Any>. A success is cast to a list of StatusItem, and the copy
        // stamps each item with the instance before the cache write.
        @Suppress("UNCHECKED_CAST")
        return outcome.map { items -> (items as List<StatusItem>).map { it.copy(instance = instance) } }
            .onSuccess { cacheLock.withLock { statusRepository.updateCache(instance, it) } }
    }
}
