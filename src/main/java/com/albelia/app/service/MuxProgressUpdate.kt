/*
 * Persists a fixed 98% DOWNLOADING record with the current combined byte count and the given
 * muxing total.
 */
package com.albelia.app.service

import app.download.DownloadStatus
import java.util.concurrent.atomic.AtomicLong

internal object MuxProgressUpdate {
    suspend fun update(worker: DownloadWorker, downloadId: String, downloaded: AtomicLong, muxTotal: Long) {
        worker.repo.updateProgress(downloadId, DownloadStatus.DOWNLOADING, 98, downloaded.get(), muxTotal)
    }
}
