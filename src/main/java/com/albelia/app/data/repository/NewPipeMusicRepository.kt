package com.albelia.app.data.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.schabi.newpipe.extractor.stream.StreamInfo

/** One stream of a song as the download and details dialogs list it (bitrate in kbps). */
data class ParsedFormat(
    val type: String,
    val bitrate: Int?,
    val container: String?,
    val codec: String?,
    val size: Long?,
    val quality: String?,
    val resolution: String?,
    val itag: Int?,
    val url: String?
)

/** A song's audio and video formats. */
data class MediaFormats(val audioFormats: List<ParsedFormat>, val videoFormats: List<ParsedFormat>)

/** YouTube streams of songs through NewPipe: the best audio, the music video, the format lists. */
class NewPipeMusicRepository {

    suspend fun getStreamInfo(videoId: String): StreamInfo = withContext(Dispatchers.IO) {
        StreamInfo.getInfo("https://www.youtube.com/watch?v=$videoId")
    }

    /** Every format with its bitrate in bits per second (the download dialog shows it in kbps). */
    fun parseAvailableFormats(info: StreamInfo): List<ParsedFormat> =
        parseMediaFormats(info).let { it.audioFormats + it.videoFormats }.map { it.copy(bitrate = it.bitrate?.times(1000)) }

    fun parseMediaFormats(info: StreamInfo): MediaFormats = MediaFormats(
        audioFormats = info.audioStreams.map { a ->
            ParsedFormat("audio", (a.averageBitrate.takeIf { it > 0 } ?: a.bitrate).takeIf { it > 0 }?.div(1000), a.format?.suffix,
                a.codec, null, null, null, null, a.content)
        },
        videoFormats = info.videoStreams.map { v ->
            ParsedFormat("video", v.bitrate.takeIf { it > 0 }?.div(1000), v.format?.suffix, v.codec, null, v.resolution, v.resolution, null, v.content)
        }
    )

    /** The best audio stream's URL, or null when the song has none. */
    suspend fun getStreamUrl(videoId: String): String? = runCatching {
        parseMediaFormats(getStreamInfo(videoId)).audioFormats.filter { !it.url.isNullOrBlank() }.maxByOrNull { it.bitrate ?: 0 }?.url
    }.getOrNull()

    /** The first muxed video stream's URL (it carries the audio too). */
    suspend fun getStreamUrlVideo(videoId: String): String? = runCatching {
        parseMediaFormats(getStreamInfo(videoId)).videoFormats.firstOrNull { !it.url.isNullOrBlank() }?.url
    }.getOrNull()

    /** The account-sync proxy names no host in this app: there is no proxied stream. */
    suspend fun streamYoutubeViaProxy(videoId: String): Pair<String, String?>? = null
}
