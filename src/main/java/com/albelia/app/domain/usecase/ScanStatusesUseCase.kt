package com.albelia.app.domain.usecase

import app.catalog.StatusItem
import app.catalog.WhatsAppInstance
import app.status.work.ScanStatusesFlow
import com.albelia.app.data.whatsapp.StorageAccessManager
import com.albelia.app.domain.repository.PreferencesRepository
import com.albelia.app.domain.repository.StatusRepository
import kotlinx.coroutines.flow.FlowCollector

/** Scans one app's status folder through its grant; a successful scan replaces that app's cache. */
class ScanStatusesUseCase(
    val statusRepository: StatusRepository,
    val settings: PreferencesRepository,
    val storageAccessManager: StorageAccessManager
) {
    suspend fun execute(instance: WhatsAppInstance): Result<List<StatusItem>> {
        var outcome: Result<Any> = Result.failure(Exception("Nothing scanned for $instance"))
        ScanStatusesFlow(this, instance).collect(FlowCollector { outcome = it })
        @Suppress("UNCHECKED_CAST")
        return outcome.map { items -> (items as List<StatusItem>).map { it.copy(instance = instance) } }
            .onSuccess { statusRepository.updateCache(instance, it) }
    }
}
