/*
 * Saves a batch of statuses by collecting DownloadStatusesFlow and turning its last progress
 * emission into a BatchResult.
 */
package com.albelia.app.domain.usecase

import app.catalog.StatusItem
import app.status.work.DownloadProgress
import app.status.work.DownloadStatusesFlow
import com.albelia.app.domain.repository.PreferencesRepository
import com.albelia.app.domain.repository.StatusRepository
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.Mutex

/** Copies statuses into the download location, one file at a time. */
class DownloadStatusUseCase(
    val repository: StatusRepository,
    val settings: PreferencesRepository
) {
    val mutex = Mutex()

    suspend fun downloadMultiple(items: List<StatusItem>): BatchResult<Int> {
        // If the flow emits nothing, this start value gives 0 done and a success.
        var last = DownloadProgress(0, items.size, "", emptyList())
        DownloadStatusesFlow(this, items).collect(FlowCollector { last = it })
        // For example, total 5 with failed files x and y gives "2 of 5 not saved: x, y".
        return BatchResult(last.completed,
            if (last.failedFiles.isEmpty()) null else "${last.failedFiles.size} of ${last.total} not saved: ${last.failedFiles.joinToString()}")
    }
}
