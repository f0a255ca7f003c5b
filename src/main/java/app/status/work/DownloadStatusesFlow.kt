/*
 * Copies each given status into a folder under external storage and reports DownloadProgress,
 * while FilterCollector forwards only StatusItems whose media type is enabled. The download loop
 * reads the folder name once from settings and creates the folder if absent. For each item it then
 * emits the current file and downloads it while holding the use case's mutex. A closing emit
 * follows the loop.
 */
package app.status.work

import android.os.Environment
import app.catalog.StatusItem
import catalog.MediaType
import com.albelia.app.domain.usecase.DownloadStatusUseCase
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.withLock
import java.io.File

/**
 * Download loop emit DownloadProgress per-file.
 * Mỗi file được xử lý trong mutex.withLock của UseCase.
 */
class DownloadStatusesFlow(
    private val downloadUseCase: DownloadStatusUseCase,
    private val statuses: List<StatusItem>
) {
    /**
     * Download item vào thư mục downloadLocation. Emit DownloadProgress trước mỗi file và khi xong.
     */
    suspend fun collect(
        collector: kotlinx.coroutines.flow.FlowCollector<DownloadProgress>
    ) {
        val destinationDir = File(
            Environment.getExternalStorageDirectory(),
            downloadUseCase.settings.downloadLocation.first()
        )
        if (!destinationDir.exists()) destinationDir.mkdirs()
        val total = statuses.size
        var completed = 0
        val failed = mutableListOf<String>()

        statuses.forEach { item ->
            downloadUseCase.mutex.withLock {
                collector.emit(
                    DownloadProgress(
                        completed = completed,
                        total = total,
                        currentFile = item.fileName,
                        failedFiles = failed.toList()
                    )
                )
                // The target file keeps the status's own file name; a failure only adds that name
                // to the list and the loop moves on.
                val result = downloadUseCase.repository.downloadStatus(item, File(destinationDir, item.fileName))
                if (result.isSuccess) completed++ else failed.add(item.fileName)
            }
        }
        // Final emit với completion
        collector.emit(
            DownloadProgress(
                completed = completed,
                total = total,
                currentFile = "",
                failedFiles = failed.toList()
            )
        )
    }
}

/**
 * Lọc StatusItem theo settings showVideos/showImages, emit Result.success.
 */
class FilterCollector(
    private val collector: FlowCollector<Result<Any>>,
    private val showImages: Boolean,
    private val showVideos: Boolean
) : FlowCollector<Any> {
    /**
     * With showVideos false and showImages true, a VIDEO item is dropped and an IMAGE item is
     * forwarded as Result.success; any value that is not a StatusItem throws.
     */
    override suspend fun emit(value: Any) {
        if (value is StatusItem) {
            val wantType = when (value.type) {
                MediaType.VIDEO -> showVideos
                MediaType.IMAGE -> showImages
            }
            if (wantType) collector.emit(Result.success(value))
        } else {
            throw IllegalArgumentException("Invalid value in FilterCollector: $value")
        }
    }
}
