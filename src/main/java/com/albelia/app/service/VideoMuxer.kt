/*
 * Combines a video-only file and an audio-only file into one output file, picking the container
 * from the video track's MIME type. mux first calls detectVideoCodec. AV1 input is handed to
 * MkvMuxer; any other input is copied sample by sample from two MediaExtractors into a MediaMuxer
 * that writes a temporary file. All video samples are written before any audio sample, and
 * progress is measured against the two inputs' combined byte size. On success the result is
 * renamed onto outputFile and both inputs are deleted.
 */
package com.albelia.app.service

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log
import java.io.File
import java.nio.ByteBuffer

/**
 * Merges separate video and audio files into a single container.
 *
 * The container is chosen from the video codec:
 * - VP9 → WebM container
 * - AV1 → MKV via MkvMuxer
 * - anything else → MP4 container
 *
 * Audio codec compatibility:
 * - MP4: Opus and Vorbis audio are rejected
 * - WebM: AAC (mp4a) audio is rejected
 */
object VideoMuxer {

    private const val TAG = "VideoMuxer"
    /**
     * Size of the single reusable sample buffer in mux. It is cleared before each read, so it only
     * ever holds one sample.
     */
    private const val BUFFER_SIZE = 1024 * 1024 // 1 MB

    /**
     * Detect the output extension for the given video codec MIME type.
     */
    fun outputExtension(videoCodecMime: String?): String {
        // Uses the same substring test as mux's isVp9 check, so only VP9 names give ".webm". A
        // null MIME and every other codec, AV1 included, give ".mp4".
        return if (videoCodecMime?.contains("vp9", ignoreCase = true) == true ||
            videoCodecMime?.contains("vp09", ignoreCase = true) == true) {
            ".webm"
        } else {
            ".mp4"
        }
    }

    /**
     * Detect video codec MIME type from a file.
     */
    fun detectVideoCodec(videoFile: File): String? {
        // Returns the MIME of the first track whose type starts with "video/". It returns null
        // when no track matches or when opening or reading the file throws.
        val extractor = MediaExtractor()
        return try {
            extractor.setDataSource(videoFile.absolutePath)
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME) ?: continue
                if (mime.startsWith("video/")) {
                    return mime
                }
            }
            null
        } catch (_: Exception) {
            null
        } finally {
            // Runs on the early return, on the null result and after a caught exception, so the
            // extractor is released on every path.
            try { extractor.release() } catch (_: Exception) {}
        }
    }

    /**
     * Mux video-only + audio-only files into a single container.
     *
     * @param videoFile Input video-only file
     * @param audioFile Input audio-only file
     * @param outputFile Output muxed file
     * @param onProgress (0-100 percent)
     */
    fun mux(
        videoFile: File,
        audioFile: File,
        outputFile: File,
        onProgress: (Int) -> Unit = {}
    ) {
        // The container is chosen only after detectVideoCodec reads the input file. A null MIME
        // counts as not VP9 and so selects MP4.
        Log.d(TAG, "Muxing: ${videoFile.name} + ${audioFile.name} → ${outputFile.name}")

        // Detect video codec → determine output format
        val videoMime = detectVideoCodec(videoFile)
        val isVp9 = videoMime?.contains("vp9", ignoreCase = true) == true ||
                    videoMime?.contains("vp09", ignoreCase = true) == true
        val outputFormat = if (isVp9) MediaMuxer.OutputFormat.MUXER_OUTPUT_WEBM else MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4
        val outputExt = if (isVp9) ".webm" else ".mp4"
        Log.d(TAG, "Codec: $videoMime → using ${if (isVp9) "WebM" else "MP4"} muxer")

        // AV1 is handed off to MkvMuxer
        val isAv1 = videoMime?.contains("av01", ignoreCase = true) == true ||
                     videoMime?.contains("av1", ignoreCase = true) == true
        // Checked after the VP9 choice but before any extractor or muxer is created, so the
        // container values above go unused for AV1. A MIME such as "video/av01" matches both
        // substrings.
        if (isAv1) {
            Log.d(TAG, "AV1 detected — delegating to MkvMuxer")
            // MkvMuxer writes next to outputFile using the same base name with ".mkv". If
            // outputFile already ends in ".mkv", both paths are the same and no rename happens.
            val mkvOut = File(outputFile.parent, "${outputFile.nameWithoutExtension}.mkv")
            val ok = MkvMuxer.mux(videoFile.absolutePath, audioFile.absolutePath, mkvOut.absolutePath)
            if (!ok) throw IllegalStateException("MkvMuxer failed for AV1 video")
            // The inputs are deleted only after MkvMuxer reports success. A false result throws
            // before this point, which leaves both inputs in place.
            videoFile.delete()
            audioFile.delete()
            // Move the MKV output to the requested output path
            if (mkvOut.absolutePath != outputFile.absolutePath) {
                if (outputFile.exists()) outputFile.delete()
                mkvOut.renameTo(outputFile)
            }
            onProgress(100)
            Log.i(TAG, "AV1 mux complete via MkvMuxer: ${outputFile.name}")
            return
        }

        // Write to a temp file first; it replaces outputFile only on success
        val tempFile = File(outputFile.parent, "mux_tmp_${System.currentTimeMillis()}$outputExt")

        // One extractor per input file. Each one's track indices are local to its own file, which
        // is why each needs its own track map below.
        val videoExtractor = MediaExtractor()
        val audioExtractor = MediaExtractor()
        var muxer: MediaMuxer? = null

        // On any exception in this block, the finally clause releases resources and the exception
        // still reaches the caller.
        try {
            videoExtractor.setDataSource(videoFile.absolutePath)
            audioExtractor.setDataSource(audioFile.absolutePath)

            tempFile.parentFile?.mkdirs()
            // The temp name includes the current time in milliseconds and the extension that
            // matches the container, e.g. "mux_tmp_1700000000000.webm".
            muxer = MediaMuxer(tempFile.absolutePath, outputFormat)

            // Add video tracks
            val videoTrackMap = mutableMapOf<Int, Int>()
            // The map key is the extractor's track index and the value is the index addTrack
            // returned. The write loop needs this because sampleTrackIndex reports extractor
            // indices.
            for (i in 0 until videoExtractor.trackCount) {
                val format = videoExtractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME) ?: continue
                if (mime.startsWith("video/")) {
                    val muxerTrack = muxer.addTrack(format)
                    videoTrackMap[i] = muxerTrack
                    Log.d(TAG, "Video track $i → muxer $muxerTrack ($mime)")
                }
            }

            // Add audio tracks
            val audioTrackMap = mutableMapOf<Int, Int>()
            for (i in 0 until audioExtractor.trackCount) {
                val format = audioExtractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME) ?: continue
                if (mime.startsWith("audio/")) {
                    Log.d(TAG, "Audio track $i: mime=$mime, isVp9=${isVp9}")

                    // Validate audio codec compatibility with output container
                    if (!isVp9 && (mime == "audio/opus" || mime == "audio/vorbis")) {
                        throw IllegalStateException("Audio codec '$mime' not supported by MP4 muxer. Need AAC audio for H.264/H.265 video.")
                    }
                    if (isVp9 && (mime.contains("mp4a") || mime == "audio/mp4a-latm")) {
                        throw IllegalStateException("Audio codec '$mime' not supported by WebM muxer. Need Opus/Vorbis audio for VP9 video.")
                    }

                    val muxerTrack = muxer.addTrack(format)
                    audioTrackMap[i] = muxerTrack
                    Log.d(TAG, "Audio track $i → muxer $muxerTrack ($mime)")
                }
            }

            // All tracks must be added before start(). The checks also make sure each input gave
            // at least one track, so the output is never started with only one stream.
            if (videoTrackMap.isEmpty()) {
                throw IllegalStateException("No video tracks in ${videoFile.name}")
            }
            if (audioTrackMap.isEmpty()) {
                throw IllegalStateException("No audio tracks in ${audioFile.name}")
            }

            muxer.start()
            val buffer = ByteBuffer.allocate(BUFFER_SIZE)
            val info = MediaCodec.BufferInfo()
            val totalBytes = videoFile.length() + audioFile.length()
            var writtenBytes = 0L

            // Write video samples
            for (i in videoTrackMap.keys) {
                videoExtractor.selectTrack(i)
            }
            // Selecting the tracks before seeking sets which tracks readSampleData returns.
            // Seeking to 0 starts the copy from the first sync sample.
            videoExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC)

            while (true) {
                buffer.clear()
                val size = videoExtractor.readSampleData(buffer, 0)
                // A negative size means the extractor has no more samples in the selected tracks.
                if (size < 0) break

                val srcTrack = videoExtractor.sampleTrackIndex
                val dstTrack = videoTrackMap[srcTrack]
                if (dstTrack == null) {
                    // Advancing before continue is needed. Without it, the next iteration would
                    // read the same sample again and loop forever.
                    videoExtractor.advance()
                    continue
                }

                // The sample was read into the buffer at offset 0, so offset 0 and the returned
                // size describe exactly the bytes to write.
                info.offset = 0
                info.size = size
                info.presentationTimeUs = videoExtractor.sampleTime
                info.flags = videoExtractor.sampleFlags

                muxer.writeSampleData(dstTrack, buffer, info)
                writtenBytes += size

                // The video phase maps bytes written to 0–90. With 8 MB of video and 2 MB of
                // audio, finishing the video gives 8/10 × 90 = 72.
                val progress = ((writtenBytes.toFloat() / totalBytes) * 90).toInt()
                onProgress(progress.coerceIn(0, 90))

                videoExtractor.advance()
            }

            // Write audio samples
            for (i in audioTrackMap.keys) {
                audioExtractor.selectTrack(i)
            }
            audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC)

            while (true) {
                buffer.clear()
                val size = audioExtractor.readSampleData(buffer, 0)
                if (size < 0) break

                val srcTrack = audioExtractor.sampleTrackIndex
                val dstTrack = audioTrackMap[srcTrack]
                if (dstTrack == null) {
                    audioExtractor.advance()
                    continue
                }

                info.offset = 0
                info.size = size
                info.presentationTimeUs = audioExtractor.sampleTime
                info.flags = audioExtractor.sampleFlags

                muxer.writeSampleData(dstTrack, buffer, info)
                writtenBytes += size

                // The audio phase scales to 100 but is held between 90 and 99. In the 8 MB + 2 MB
                // example, 9 MB written gives 90, and the last sample gives 100, which is clamped
                // to 99.
                val progress = ((writtenBytes.toFloat() / totalBytes) * 100).toInt()
                onProgress(progress.coerceIn(90, 99))

                audioExtractor.advance()
            }

            // stop() finishes the container before the temp file is renamed, so outputFile is only
            // replaced with a finalized file.
            muxer.stop()
            onProgress(100)

            // Success — replace original file with muxed output
            if (outputFile.exists()) outputFile.delete()
            tempFile.renameTo(outputFile)
            videoFile.delete()
            audioFile.delete()
            Log.d(TAG, "Mux complete: ${outputFile.name} (${outputFile.length() / 1024}KB)")

        } finally {
            try { videoExtractor.release() } catch (_: Exception) {}
            try { audioExtractor.release() } catch (_: Exception) {}
            try { muxer?.release() } catch (_: Exception) {}
            // Clean up temp file if muxing failed
            if (tempFile.exists() && !outputFile.exists()) {
                tempFile.delete()
            }
        }
    }
}
