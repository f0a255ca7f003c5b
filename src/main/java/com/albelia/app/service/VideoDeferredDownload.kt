/*
 * Downloads the video stream into a temp file while updating atomic counters shared with the audio
 * stream, so both feed one combined byte count and progress value.
 */
package com.albelia.app.service

import app.download.DownloadTask
import java.io.File
import java.util.concurrent.atomic.AtomicLong

internal object VideoDeferredDownload {
    // Download phase fills progress up to 98%; the rest is left for muxing.
    fun reportVideoProgress(
        videoDownloaded: AtomicLong,
        audioDownloaded: AtomicLong,
        downloaded: AtomicLong,
        totalBytes: AtomicLong,
        progress: AtomicLong,
        idx: Int,
        bytes: Long
    ) {
        videoDownloaded.set(bytes)
        // Progress sums both streams, e.g. video 60 plus audio 20 bytes of 160 total gives 98 * 80
        // / 160 = 49.
        val total = audioDownloaded.get() + videoDownloaded.get()
        downloaded.set(total)
        val tot = totalBytes.get()
        // Multiplying before dividing keeps integer precision; no update happens until some total
        // size has been added.
        if (tot > 0) progress.set((98L * total / tot))
    }

    fun addTotalBytes(totalBytes: AtomicLong, bytes: Long) { totalBytes.addAndGet(bytes) }

    suspend fun download(
        worker: DownloadWorker,
        task: DownloadTask,
        videoTmp: File,
        downloadId: String,
        videoDownloaded: AtomicLong,
        audioDownloaded: AtomicLong,
        downloaded: AtomicLong,
        totalBytes: AtomicLong,
        progress: AtomicLong
    ): String = worker.downloadStreamAtomic(task.url, videoTmp, downloadId,
        { idx, bytes -> reportVideoProgress(videoDownloaded, audioDownloaded, downloaded, totalBytes, progress, idx, bytes) },
        append = true,
        { bytes -> addTotalBytes(totalBytes, bytes) })
}
