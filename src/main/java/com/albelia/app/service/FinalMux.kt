/*
 * Merges the video and audio temp files, mapping the muxer's percent onto the shared progress
 * value.
 */
package com.albelia.app.service

import java.io.File
import java.util.concurrent.atomic.AtomicLong

internal object FinalMux {
    // Muxing covers the last 2% of the overall progress.
    fun setMuxProgress(progress: AtomicLong, pct: Int) {
        // For example, pct 50 gives 98 + 1 = 99, and pct 100 gives 100.
        progress.set(98 + (pct * 0.02).toLong())
    }

    fun run(videoTmp: File, audioTmp: File, finalFile: File, progress: AtomicLong) {
        VideoMuxer.mux(videoTmp, audioTmp, finalFile,
            { pct -> setMuxProgress(progress, pct) })
    }
}
