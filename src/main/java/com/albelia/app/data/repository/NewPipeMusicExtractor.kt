/*
 * Turns a YouTube video id into playable stream formats using the NewPipe extractor, and keeps
 * each result in memory for five minutes. getStreamFormats answers from the cache while the entry
 * is fresh. Otherwise it fetches StreamInfo on the IO dispatcher and has buildFormatsData merge
 * the audio-only, video-only and muxed streams into one sorted list. getBestAudioUrl builds on
 * that list and maps the chosen entry's extension to a MIME type. invalidate drops an entry so the
 * next lookup extracts again.
 */
package com.albelia.app.data.repository

import android.util.Log
import com.albelia.app.data.dto.MusicStreamData
import com.albelia.app.data.dto.StreamFormat
import com.albelia.app.data.dto.StreamFormatsData
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap
import org.schabi.newpipe.extractor.MediaFormat
import org.schabi.newpipe.extractor.ServiceList
import org.schabi.newpipe.extractor.stream.StreamInfo

@Singleton
class NewPipeMusicExtractor @Inject constructor() {

    companion object {
        private const val TAG = "NewPipeMusic"
        private val service = ServiceList.YouTube
        /**
         * 5 × 60 × 1000 = 300000 ms. Stale entries are not removed here; they are only skipped and
         * later overwritten.
         */
        private const val CACHE_TTL_MS = 5 * 60 * 1000L
    }

    /**
     * ts is the System.currentTimeMillis value taken right after a successful extraction.
     */
    data class CachedFormats(val data: StreamFormatsData, val ts: Long)

    /**
     * Lookups run on IO dispatcher threads, so the map must tolerate concurrent access. Two
     * simultaneous misses for one id both extract, and the last write wins.
     */
    private val formatsCache = ConcurrentHashMap<String, CachedFormats>()

    suspend fun getBestAudioUrl(videoId: String): MusicStreamData? = withContext(Dispatchers.IO) {
        val formatsData = getStreamFormats(videoId) ?: return@withContext null
        /**
         * Ranks by abr, then tbr, then 0.0, and maxByOrNull keeps the first of equal maxima. If no
         * audio-only entry has a non-blank URL, the result is null.
         */
        val best = formatsData.formats
            .filter { it.isAudioOnly && it.url.isNotBlank() }
            .maxByOrNull { it.abr ?: it.tbr ?: 0.0 }
            ?: return@withContext null

        /**
         * Any extension other than m4a or mp3, including unknown ones, is labelled audio/webm.
         */
        val mimeType = when {
            best.ext.lowercase() == "m4a" -> "audio/mp4"
            best.ext.lowercase() == "mp3" -> "audio/mpeg"
            else -> "audio/webm"
        }

        Log.d(TAG, "getBestAudioUrl: videoId=$videoId ext=${best.ext} abr=${best.abr?.toInt()} kbps")

        MusicStreamData(
            videoId = videoId,
            streamUrl = best.url,
            mimeType = mimeType,
        )
    }

    suspend fun getStreamFormats(videoId: String): StreamFormatsData? = withContext(Dispatchers.IO) {
        val cached = formatsCache[videoId]
        // A stale entry falls through to re-extraction. If that extraction fails, the stale entry
        // stays in the map untouched.
        if (cached != null && System.currentTimeMillis() - cached.ts < CACHE_TTL_MS) {
            Log.d(TAG, "getStreamFormats cache HIT: $videoId (${cached.data.formats.size} formats)")
            return@withContext cached.data
        }
        try {
            Log.d(TAG, "getStreamFormats extracting: $videoId")
            // getInfo blocks on network I/O, which is why the whole function runs on
            // Dispatchers.IO.
            val streamInfo = StreamInfo.getInfo(service, "https://www.youtube.com/watch?v=$videoId")

            val formats = buildFormatsData(videoId, streamInfo)
            formatsCache[videoId] = CachedFormats(formats, System.currentTimeMillis())
            Log.d(TAG, "getStreamFormats success: ${formats.formats.size} formats for $videoId (audio=${formats.formats.count { it.isAudioOnly }}, video=${formats.formats.count { !it.isAudioOnly }})")
            formats
        } catch (e: Exception) {
            Log.e(TAG, "getStreamFormats failed for $videoId: ${e.message}")
            null
        }
    }

    /**
     * Forces the next getStreamFormats call to extract, whatever the entry's age.
     */
    fun invalidate(videoId: String) {
        formatsCache.remove(videoId)
    }

    private fun buildFormatsData(videoId: String, streamInfo: StreamInfo): StreamFormatsData {
        val formats = mutableListOf<StreamFormat>()
        var bestAudioUrl: String? = null
        var bestAudioAbr = 0.0
        var bestOpusUrl: String? = null
        var bestOpusAbr = 0.0

        for (audio in streamInfo.audioStreams) {
            val url = audio.url ?: continue
            if (url.isBlank()) continue
            val ext = audio.format?.suffix ?: "webm"
            // Each source counts only if positive. For example, averageBitrate 0 with bitrate
            // 128000 gives abr 128.0 and formatId "audio_m4a_128k".
            val abrRaw = audio.averageBitrate.takeIf { it > 0 } ?: audio.bitrate.takeIf { it > 0 } ?: 0
            val abr = abrRaw / 1000.0
            val formatId = "audio_${ext}_${abr.toInt()}k"
            val codec = audio.codec ?: if (audio.format == MediaFormat.M4A) "mp4a.40.2" else "opus"
            formats.add(StreamFormat(
                formatId = formatId,
                url = url,
                ext = ext,
                acodec = codec,
                vcodec = "none",
                width = null,
                height = null,
                abr = abr.takeIf { it > 0 },
                tbr = abr.takeIf { it > 0 },
            ))
            // Classification uses the codec reported by the stream, not the fallback above
            val isM4a = ext == "m4a" || audio.codec?.contains("mp4a", true) == true
            val isOpus = ext == "webm" || audio.codec?.contains("opus", true) == true
            // The comparison is strict, so the first of equally ranked streams wins and
            // zero-bitrate streams never become best.
            if (isM4a && abr > bestAudioAbr) { bestAudioUrl = url; bestAudioAbr = abr }
            if (isOpus && abr > bestOpusAbr) { bestOpusUrl = url; bestOpusAbr = abr }
        }

        for (video in streamInfo.videoOnlyStreams) {
            val url = video.url ?: continue
            if (url.isBlank()) continue
            val ext = video.format?.suffix ?: "mp4"
            val resolution: String = video.resolution
            val height = parseHeight(resolution)
            // A non-positive bitrate becomes 0, which takeIf below turns into null tbr and vbr.
            val tbratRaw = if (video.bitrate > 0) video.bitrate else 0
            val tbr = tbratRaw / 1000.0
            formats.add(StreamFormat(
                formatId = "video_${resolution}_${ext}",
                url = url,
                ext = ext,
                acodec = "none",
                vcodec = video.codec ?: "avc1",
                height = height,
                tbr = tbr.takeIf { it > 0 },
                vbr = tbr.takeIf { it > 0 },
            ))
        }

        // Muxed streams always get acodec mp4a.40.2, whatever audio they actually carry.
        for (video in streamInfo.videoStreams) {
            val url = video.url ?: continue
            if (url.isBlank()) continue
            val ext = video.format?.suffix ?: "mp4"
            val resolution: String = video.resolution
            val height = parseHeight(resolution)
            val tbratRaw = if (video.bitrate > 0) video.bitrate else 0
            val tbr = tbratRaw / 1000.0
            formats.add(StreamFormat(
                formatId = "muxed_${resolution}_${ext}",
                url = url,
                ext = ext,
                acodec = "mp4a.40.2",
                vcodec = video.codec ?: "avc1",
                height = height,
                tbr = tbr.takeIf { it > 0 },
            ))
        }

        // The sort is stable and puts the tallest video first. Audio entries have null height, so
        // they come last, ordered by abr descending.
        formats.sortWith(
            compareByDescending<StreamFormat> { it.height ?: 0 }
                .thenByDescending { it.abr ?: it.tbr ?: 0.0 }
        )

        // An m4a winner is preferred even over a higher-bitrate opus stream. With m4a at 128k and
        // opus at 160k, the m4a URL is returned with ext "m4a".
        return StreamFormatsData(
            videoId = videoId,
            title = streamInfo.name,
            formats = formats,
            bestAudioUrl = bestAudioUrl ?: bestOpusUrl,
            bestAudioExt = if (bestAudioUrl != null) "m4a" else if (bestOpusUrl != null) "webm" else null,
        )
    }

    /**
     * "1080p60" becomes 1080 and "720p" becomes 720. If stripping suffixes fails, all digits in
     * the string are joined instead.
     */
    private fun parseHeight(resolution: String): Int? =
        resolution.trimEnd().removeSuffix("p60").removeSuffix("p").toIntOrNull()
            ?: resolution.filter { it.isDigit() }.toIntOrNull()
}
