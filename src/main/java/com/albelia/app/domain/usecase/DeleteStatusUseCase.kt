/*
 * Deletes a batch of statuses. Items inside the granted tree go to DeleteStatusesFlow. Items
 * outside it are refused, and they are reported together with the flow's failed files in one
 * BatchResult.
 */
package com.albelia.app.domain.usecase

import android.net.Uri
import android.provider.DocumentsContract
import app.catalog.StatusItem
import app.status.work.DeleteProgress
import app.status.work.DeleteStatusesFlow
import com.albelia.app.domain.repository.StatusRepository
import kotlinx.coroutines.flow.FlowCollector

/** Deletes statuses that lie in the granted folder (`accessUri`); others are refused. */
class DeleteStatusUseCase(val repository: StatusRepository) {

    suspend fun deleteMultiple(items: List<StatusItem>, accessUri: Uri): BatchResult<Int> {
        // getTreeDocumentId throws for uris that are not tree uris, and runCatching turns that
        // into null.
        val grantedTree = runCatching { DocumentsContract.getTreeDocumentId(accessUri) }.getOrNull()
        val (granted, refused) = items.partition {
            // An item whose tree id differs from the grant's is refused without a delete attempt.
            runCatching { DocumentsContract.getTreeDocumentId(it.uri) }.getOrNull() == grantedTree
        }
        var last = DeleteProgress(0, granted.size, emptyList())
        // Only the last progress emission is kept. If the flow emits nothing, the starting value
        // leaves completed at 0 with no failed files.
        DeleteStatusesFlow(this, granted).collect(FlowCollector { last = it })
        val reasons = listOfNotNull(
            refused.takeIf { it.isNotEmpty() }?.let { "Permission denied for ${it.joinToString { item -> item.fileName }}" },
            last.failedFiles.takeIf { it.isNotEmpty() }?.let { "Not deleted: ${it.joinToString()}" })
        // For example, a refused a.jpg and a failed b.mp4 give "Permission denied for a.jpg. Not
        // deleted: b.mp4". With no reasons, ifEmpty yields null, which is a success.
        return BatchResult(last.completed, reasons.joinToString(". ").ifEmpty { null })
    }
}
