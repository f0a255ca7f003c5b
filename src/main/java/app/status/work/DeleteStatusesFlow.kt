/*
 * Deletes the given statuses one by one through the use case's repository, emitting a running
 * DeleteProgress after each; a failed delete only adds its file name to the failure list.
 */
package app.status.work

import app.catalog.StatusItem
import com.albelia.app.domain.usecase.DeleteStatusUseCase

/**
 * Delete loop emit DeleteProgress per-file.
 */
class DeleteStatusesFlow(
    private val deleteUseCase: DeleteStatusUseCase,
    private val statuses: List<StatusItem>
) {
    /**
     * Delete tất cả statuses trong list.
     * Emit progress sau mỗi file xong.
     */
    suspend fun collect(
        collector: kotlinx.coroutines.flow.FlowCollector<DeleteProgress>
    ) {
        var completed = 0
        val failed = mutableListOf<String>()
        val total = statuses.size

        statuses.forEach { item ->
            val result = deleteUseCase.repository.deleteStatus(item)
            // Three items with the second failing emit 1/3 [], 1/3 [b], 2/3 [b]; an empty list
            // emits nothing.
            if (result.isSuccess) completed++ else failed.add(item.fileName)
            collector.emit(
                DeleteProgress(
                    completed = completed,
                    total = total,
                    failedFiles = failed.toList()
                )
            )
        }
    }
}
