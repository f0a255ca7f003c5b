/*
 * Scans one WhatsApp instance's status folder after three checks: access granted, root URI found
 * and URI still valid. At the first check that fails it emits a single Result.failure and stops.
 * Only then are the show-videos and show-images settings read, and the directory scan is collected
 * through ItemKindFilter with those flags.
 */
package app.status.work

import app.catalog.WhatsAppInstance
import com.albelia.app.domain.usecase.ScanStatusesUseCase
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

/**
 * Collects tat ca statuses tu ScanStatusesUseCase, apply settings filter, emit Result.success/failure.
 */
class ScanStatusesFlow(
    private val scanUseCase: ScanStatusesUseCase,
    private val source: WhatsAppInstance
) {
    suspend fun collect(collector: FlowCollector<Result<Any>>) {
        // Check access truoc khi scan
        if (!scanUseCase.storageAccessManager.requestAccess(source)) {
            collector.emit(Result.failure(Exception("Storage access not granted for $source")))
            return
        }

        val rootUri = when (source) {
            WhatsAppInstance.WHATSAPP -> scanUseCase.statusRepository.getWhatsAppUri()
            WhatsAppInstance.BUSINESS -> scanUseCase.statusRepository.getBusinessUri()
        }

        if (rootUri == null) {
            collector.emit(Result.failure(Exception("Storage URI not found for $source")))
            return
        }

        if (!scanUseCase.storageAccessManager.isValid(rootUri)) {
            collector.emit(Result.failure(Exception("Storage URI is invalid or revoked")))
            return
        }

        // Apply filter settings
        val showVideos = scanUseCase.settings.showVideos.first()
        // Each setting is read once with first(), so a change made during the scan does not affect
        // it.
        val showImages = scanUseCase.settings.showImages.first()

        scanUseCase.statusRepository.scanDirectory(rootUri).collect(ItemKindFilter(collector, showImages, showVideos))
    }
}
