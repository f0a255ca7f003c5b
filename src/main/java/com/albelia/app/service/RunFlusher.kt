/*
 * Every 500 ms reads the shared downloaded and total counters, updates the speed estimate and
 * flushes one progress update, stopping once done or err is set.
 */
package com.albelia.app.service

import app.download.DownloadTask
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

 internal suspend fun DownloadWorker.runFlusher(task: DownloadTask, done: AtomicBoolean, err: AtomicBoolean, atomicDownloaded: AtomicLong, atomicTotal: AtomicLong) {
        if (done.get() || err.get()) return
        delay(500)
    while (!done.get() && !err.get()) {
        val d = atomicDownloaded.get()
        val t = atomicTotal.get()
        val p = calcProgress(d, t)
         updateDownloadSpeed(d)
        withContext(Dispatchers.Default) {
             // The flush itself may set done when the stored task has left DOWNLOADING, which ends
             // this loop.
             flushProgressUpdate(task, done, p, d, t)
        }
        if (done.get() || err.get()) return
        delay(500)
    }
}
