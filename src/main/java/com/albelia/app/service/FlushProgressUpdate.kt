/*
 * Pushes one progress snapshot of a download to the repository, WorkManager progress data and the
 * progress notification, but only while the stored task is still DOWNLOADING. Any other status, or
 * a missing task, sets the shared done flag so the caller's flush loop stops instead of writing
 * stale progress.
 */
package com.albelia.app.service

import android.util.Log
import androidx.work.workDataOf
import app.download.DownloadStatus
import app.download.DownloadTask
import java.util.concurrent.atomic.AtomicBoolean

 internal suspend fun DownloadWorker.flushProgressUpdate(task: DownloadTask, done: AtomicBoolean, progress: Int, downloaded: Long, total: Long) {
        val currentTask = repo.getTask(task.downloadId)
    // A missing task gives a null status, which falls to the else branch and also ends flushing.
    when (currentTask?.status) {
         DownloadStatus.PAUSED, DownloadStatus.CANCELLED -> {
             Log.d("DownloadWorker", "Download ${task.downloadId} status changed to ${currentTask?.status} during flusher cycle, stopping")
             done.set(true)
             return
         }
         DownloadStatus.DOWNLOADING -> {
            // continue
         }
         else -> {
             Log.d("DownloadWorker", "Download ${task.downloadId} not in DOWNLOADING state (${currentTask?.status}), skipping update and notification")
             done.set(true)
             return
         }
    }

        // Status is read again just before writing, so a pause or cancel that lands after the
        // first read is not overwritten with DOWNLOADING.
        val finalCheckTask = repo.getTask(task.downloadId)
    if (finalCheckTask?.status != DownloadStatus.DOWNLOADING) {
         Log.d("DownloadWorker", "Download ${task.downloadId} status changed to ${finalCheckTask?.status} just before update, aborting")
         done.set(true)
         return
    }

         repo.updateProgress(task.downloadId, DownloadStatus.DOWNLOADING, progress, downloaded, total)
    val downloadedStr = fmtBytes(downloaded)
         Log.v("DownloadWorker", "Progress updated for ${task.downloadId}: $progress% ($downloadedStr)")
         setProgress(workDataOf("downloadId" to task.downloadId, "progress" to progress, "downloaded" to downloaded, "total" to total, "downloadSpeed" to currentDownloadSpeed))
         showDetailedProgressNotification(task, progress, downloaded, total, currentDownloadSpeed)
}
