/*
 * Remuxes one video track and one audio track into a Matroska file without re-encoding. mux opens
 * both inputs with MediaExtractor and selects the first track of each kind. It writes the header,
 * segment info and track entries, then writeClusters interleaves the samples by time. Every
 * element comes from element(), which joins id(), an 8-byte size() and the body; uint() and
 * string() wrap values in it. Any failure deletes the partial output and returns false, and both
 * extractors are always released.
 */
package com.albelia.app.service

import android.media.MediaExtractor
import android.media.MediaFormat
import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer

/**
 * Writes a video-only and an audio-only file into one Matroska file (what [VideoMuxer] hands AV1
 * to, which MediaMuxer cannot hold): EBML header, segment info, one track entry per stream and
 * clusters of SimpleBlocks in timestamp order, at millisecond timecodes.
 */
object MkvMuxer {
    private const val TAG = "MkvMuxer"

    fun mux(videoPath: String, audioPath: String, outputPath: String): Boolean {
        val video = MediaExtractor()
        val audio = MediaExtractor()
        return try {
            video.setDataSource(videoPath)
            audio.setDataSource(audioPath)
            // A missing track returns false before the output file is opened, so no file is left
            // behind; finally still releases both extractors.
            val videoTrack = selectTrack(video, "video/") ?: return false
            val audioTrack = selectTrack(audio, "audio/") ?: return false
            FileOutputStream(outputPath).use { out ->
                out.write(element(0x1A45DFA3, uint(0x4286, 1) + uint(0x42F7, 1) + uint(0x42F2, 4) + uint(0x42F3, 8) +
                    string(0x4282, "matroska") + uint(0x4287, 4) + uint(0x4285, 2)))
                // Segment of unknown size, so clusters can be streamed after it.
                out.write(id(0x18538067) + byteArrayOf(0x01, -1, -1, -1, -1, -1, -1, -1))
                out.write(element(0x1549A966, uint(0x2AD7B1, 1_000_000) + string(0x4D80, "Albelia") + string(0x5741, "Albelia")))
                out.write(element(0x1654AE6B, trackEntry(1, videoTrack) + trackEntry(2, audioTrack)))
                writeClusters(out, video, audio)
            }
            true
        } catch (e: Exception) {
            Log.e(TAG, "MKV mux failed: ${e.message}")
            File(outputPath).delete()
            false
        } finally {
            try { video.release() } catch (_: Exception) {}
            try { audio.release() } catch (_: Exception) {}
        }
    }

    private fun selectTrack(extractor: MediaExtractor, prefix: String): MediaFormat? {
        for (i in 0 until extractor.trackCount) {
            val format = extractor.getTrackFormat(i)
            if (format.getString(MediaFormat.KEY_MIME)?.startsWith(prefix) == true) {
                extractor.selectTrack(i)
                return format
            }
        }
        return null
    }

    private fun trackEntry(number: Int, format: MediaFormat): ByteArray {
        val mime = format.getString(MediaFormat.KEY_MIME).orEmpty()
        val isVideo = mime.startsWith("video/")
        var body = uint(0xD7, number.toLong()) + uint(0x73C5, number.toLong()) + uint(0x83, if (isVideo) 1 else 2) + string(0x86, codecId(mime))
        // The codec-specific data is read through a duplicate, so the format's own buffer keeps
        // its position.
        format.getByteBuffer("csd-0")?.let { csd -> body += element(0x63A2, ByteArray(csd.remaining()).also { csd.duplicate().get(it) }) }
        body += if (isVideo) {
            element(0xE0, uint(0xB0, format.getInteger(MediaFormat.KEY_WIDTH).toLong()) + uint(0xBA, format.getInteger(MediaFormat.KEY_HEIGHT).toLong()))
        } else {
            // The sample rate is stored as an 8-byte big-endian double; for example, 48000 becomes
            // the bit pattern of 48000.0.
            val rate = java.lang.Double.doubleToLongBits(format.getInteger(MediaFormat.KEY_SAMPLE_RATE).toDouble())
            element(0xE1, element(0xB5, ByteArray(8) { (rate ushr (56 - 8 * it)).toByte() }) + uint(0x9F, format.getInteger(MediaFormat.KEY_CHANNEL_COUNT).toLong()))
        }
        return element(0xAE, body)
    }

    /**
     * The checks run in order and the first match wins; any mime that matches none of them, of
     * either kind, is labelled A_AAC.
     */
    private fun codecId(mime: String) = when {
        mime.contains("av01") || mime.contains("av1") -> "V_AV1"
        mime.contains("vp9") -> "V_VP9"
        mime.contains("avc") -> "V_MPEG4/ISO/AVC"
        mime.contains("opus") -> "A_OPUS"
        mime.contains("vorbis") -> "A_VORBIS"
        else -> "A_AAC"
    }

    /** Both streams' samples, earliest first; a new cluster every 30 s keeps block timecodes in 16 bits. */
    private fun writeClusters(out: FileOutputStream, video: MediaExtractor, audio: MediaExtractor) {
        val buffer = ByteBuffer.allocate(4 * 1024 * 1024)
        val cluster = ByteArrayOutputStream()
        var clusterStartMs = -1L
        fun flush() {
            if (clusterStartMs >= 0) out.write(element(0x1F43B675, uint(0xE7, clusterStartMs) + cluster.toByteArray()))
            cluster.reset()
        }
        while (true) {
            val vt = video.sampleTime
            val at = audio.sampleTime
            if (vt < 0 && at < 0) break
            // The earlier sample goes first and video wins ties, so vt = at = 40000 picks video.
            // Once one stream is exhausted its time is negative, and the other stream drains
            // alone.
            val (extractor, track) = if (at < 0 || (vt in 0..at)) video to 1 else audio to 2
            val size = extractor.readSampleData(buffer, 0)
            // A negative size carries no data; advancing past it keeps the loop from stalling on
            // the same sample.
            if (size < 0) { extractor.advance(); continue }
            // Extractor times are in microseconds, while clusters and blocks count milliseconds.
            val timeMs = extractor.sampleTime / 1000
            // With a cluster that starts at 0 ms, a sample at 30001 ms opens a new cluster. This
            // keeps relative at or below 30000, which fits the signed 16-bit field.
            if (clusterStartMs < 0 || timeMs - clusterStartMs > 30_000) {
                flush()
                clusterStartMs = timeMs
            }
            val relative = (timeMs - clusterStartMs).toInt()
            val keyframe = extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0
            val data = ByteArray(size).also { buffer.position(0); buffer.get(it, 0, size) }
            // The block header holds the track number with its one-byte length marker (0x81 or
            // 0x82), then the 16-bit relative time with the high byte first. A flags byte follows,
            // with 0x80 set for sync samples.
            cluster.write(element(0xA3, byteArrayOf((0x80 or track).toByte(), (relative shr 8).toByte(), relative.toByte(), if (keyframe) 0x80.toByte() else 0) + data))
            buffer.clear()
            extractor.advance()
        }
        // Writes out the last cluster, which is only partly filled.
        flush()
    }

    private fun id(value: Int): ByteArray {
        // The id keeps only its significant bytes: 0x1A45DFA3 takes 4 bytes and 0xAE takes 1.
        val bytes = if (value > 0xFFFFFF) 4 else if (value > 0xFFFF) 3 else if (value > 0xFF) 2 else 1
        return ByteArray(bytes) { (value shr (8 * (bytes - 1 - it))).toByte() }
    }

    /** An 8-byte EBML size (length marker 0x01 then 7 bytes). */
    private fun size(value: Long) = ByteArray(8) { if (it == 0) 0x01 else (value shr (8 * (7 - it))).toByte() }

    private fun element(id: Int, body: ByteArray) = id(id) + size(body.size.toLong()) + body

    /**
     * Integers always take 8 big-endian bytes. So uint(0xD7, 1) is D7, then the size 01 00 00 00
     * 00 00 00 08, then seven zero bytes and 01.
     */
    private fun uint(id: Int, value: Long) = element(id, ByteArray(8) { (value shr (8 * (7 - it))).toByte() })

    private fun string(id: Int, value: String) = element(id, value.toByteArray(Charsets.UTF_8))
}
