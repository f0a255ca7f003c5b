/*
 * Runs one progress-persist step for a download: it reads the stored task status and writes the
 * given percent and byte counts only while the task is still DOWNLOADING, setting the shared done
 * flag when a pause or cancel is seen.
 */
package com.albelia.app.service

import android.util.Log
import app.download.DownloadStatus
import java.util.concurrent.atomic.AtomicBoolean

internal object DownloadFlusherCycle {
    suspend fun run(worker: DownloadWorker, downloadId: String, done: AtomicBoolean, p: Int, dl: Long, total: Long) {
        val checkTaskStatus = worker.repo.getDownloadTask(downloadId)?.status
        if (checkTaskStatus == DownloadStatus.PAUSED || checkTaskStatus == DownloadStatus.CANCELLED) {
            Log.d("DownloadWorker", "Download $downloadId status changed to $checkTaskStatus during flusher cycle, stopping")
            done.set(true)
            return
        }
        // Any other status, including a missing task, skips this write but leaves done unset so
        // later cycles still run.
        if (checkTaskStatus != DownloadStatus.DOWNLOADING) {
            Log.d("DownloadWorker", "Download $downloadId not in DOWNLOADING state ($checkTaskStatus), skipping update")
            return
        }
        // Re-check right before writing so a concurrent pause/cancel is not overwritten.
        val taskBeforeUpdate = worker.repo.getDownloadTask(downloadId)
        // A missing task at this point also sets done.
        if (taskBeforeUpdate?.status != DownloadStatus.DOWNLOADING) {
            Log.d("DownloadWorker", "Download $downloadId status changed to ${taskBeforeUpdate?.status} just before update, aborting")
            done.set(true)
            return
        }
        worker.repo.updateProgress(downloadId, DownloadStatus.DOWNLOADING, p, dl, total)
        Log.v("DownloadWorker", "Progress updated for $downloadId: $p% (${worker.fmtBytes(dl)})")
    }
}
