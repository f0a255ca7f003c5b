/*
 * Reads one YouTube video through the NewPipe extractor. getStreamInfo fetches the video's
 * StreamInfo on the IO dispatcher. getDownloadOptions builds quality options from that info.
 * toVideo, and the StreamInfoItem extension below it, map NewPipe objects to YoutubeVideo. Search
 * goes instead through the backend API held by the Retrofit object. Extractor exceptions are not
 * caught here and reach the caller.
 */
package com.albelia.app.data.repository

import com.albelia.app.Retrofit
import com.albelia.app.data.dto.YoutubeChannel
import com.albelia.app.data.dto.YoutubeQualityOption
import com.albelia.app.data.dto.YoutubeSearchResponse
import com.albelia.app.data.dto.YoutubeVideo
import com.albelia.app.domain.repository.YoutubeVideoRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.schabi.newpipe.extractor.ServiceList
import org.schabi.newpipe.extractor.stream.StreamInfo
import org.schabi.newpipe.extractor.stream.StreamInfoItem

/** Videos read from YouTube through NewPipe (stream info, the download formats); search through the backend. */
@Singleton
class YoutubeVideoRepositoryImpl @Inject constructor() : YoutubeVideoRepository {

    private val service = ServiceList.YouTube

    /**
     * The extraction does network I/O, so it runs on Dispatchers.IO. The id is put into a watch
     * URL for the extractor.
     */
    override suspend fun getStreamInfo(videoId: String): StreamInfo = withContext(Dispatchers.IO) {
        StreamInfo.getInfo(service, "https://www.youtube.com/watch?v=$videoId")
    }

    /**
     * Muxed and video-only qualities, tallest first, one per height (video-only ones carry the best
     * audio to mux), then the best audio; fails when the video has no stream at all.
     */
    override suspend fun getDownloadOptions(videoId: String): List<YoutubeQualityOption> {
        val info = getStreamInfo(videoId)
        // Streams without a URL are dropped. The audio with the highest averageBitrate wins, or
        // null if there is none.
        val audio = info.audioStreams.filter { !it.content.isNullOrBlank() }.maxByOrNull { it.averageBitrate }
        // Muxed streams come before video-only ones in the sum, and the sort is stable, so
        // distinctBy keeps the muxed stream at a height both share. For example, muxed 720 and
        // video-only 720 plus 1080 give 1080 (with audioUrl set) then 720 (muxed). The suffix
        // defaults to mp4.
        val videos = (info.videoStreams + info.videoOnlyStreams).filter { !it.content.isNullOrBlank() }
            .sortedByDescending { it.height }.distinctBy { it.height }
            .map { v ->
                YoutubeQualityOption(v.resolution, v.content!!, v.format?.suffix ?: "mp4", v.height,
                    audioUrl = if (v.isVideoOnly) audio?.content else null)
            }
        // The best audio is appended last as its own option, using m4a when its format is unknown.
        val options = videos + listOfNotNull(audio?.let { YoutubeQualityOption("audio", it.content!!, it.format?.suffix ?: "m4a", isAudioOnly = true) })
        // The list is empty only when no stream has a URL.
        if (options.isEmpty()) throw IllegalStateException("No streams for $videoId")
        return options
    }

    /** The backend's YouTube search (its proxy); YouTube's own search through NewPipe is the caller's fallback. */
    override suspend fun searchYoutube(query: String): YoutubeSearchResponse = Retrofit.youtubeApiService.search(query)

    /**
     * The channel id is the last path segment of uploaderUrl, and the thumbnail is the tallest
     * one. A negative viewCount gives null views, while viewCountNumeric keeps the raw number.
     */
    override fun toVideo(videoId: String, info: StreamInfo): YoutubeVideo = YoutubeVideo(
        id = videoId,
        title = info.name ?: "",
        thumbnailUrl = info.thumbnails.maxByOrNull { it.height }?.url,
        channel = YoutubeChannel(info.uploaderUrl?.substringAfterLast("/"), info.uploaderName, info.uploaderAvatars.firstOrNull()?.url),
        views = info.viewCount.takeIf { it >= 0 }?.toString(),
        uploadedDate = info.textualUploadDate,
        viewCountNumeric = info.viewCount,
    )
}

/** A NewPipe list item as the app's video. */
internal fun StreamInfoItem.toVideo() = YoutubeVideo(
    id = url.substringAfterLast("v=").substringBefore("&"),
    title = name ?: "",
    thumbnailUrl = thumbnails.maxByOrNull { it.height }?.url,
    channel = YoutubeChannel(uploaderUrl?.substringAfterLast("/"), uploaderName, uploaderAvatars.firstOrNull()?.url),
    views = viewCount.takeIf { it >= 0 }?.toString(),
    uploadedDate = textualUploadDate,
    viewCountNumeric = viewCount,
)
