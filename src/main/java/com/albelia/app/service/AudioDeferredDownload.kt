/*
 * Downloads the audio stream into a temp file while updating atomic counters shared with the video
 * stream, so both feed one combined byte count and progress value.
 */
package com.albelia.app.service

import app.download.DownloadTask
import java.io.File
import java.util.concurrent.atomic.AtomicLong

internal object AudioDeferredDownload {
    // Download phase fills progress up to 98%; the rest is left for muxing.
    fun reportAudioProgress(
        audioDownloaded: AtomicLong,
        videoDownloaded: AtomicLong,
        downloaded: AtomicLong,
        totalBytes: AtomicLong,
        progress: AtomicLong,
        idx: Int,
        bytes: Long
    ) {
        audioDownloaded.set(bytes)
        // Overall progress counts both streams, e.g. audio 30 plus video 50 bytes of 200 total
        // gives 98 * 80 / 200 = 39.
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
        audioTmp: File,
        downloadId: String,
        audioDownloaded: AtomicLong,
        videoDownloaded: AtomicLong,
        downloaded: AtomicLong,
        totalBytes: AtomicLong,
        progress: AtomicLong
    ): String = worker.downloadStreamAtomic(task.audioUrl, audioTmp, downloadId,
        { idx, bytes -> reportAudioProgress(audioDownloaded, videoDownloaded, downloaded, totalBytes, progress, idx, bytes) },
        append = true,
        { bytes -> addTotalBytes(totalBytes, bytes) })
}
