/*
 * Declares single-video reads. getStreamInfo fetches a video's StreamInfo, from which
 * getDownloadOptions builds quality options and toVideo builds a YoutubeVideo. searchYoutube goes
 * through the backend.
 */
package com.albelia.app.domain.repository

import com.albelia.app.data.dto.YoutubeQualityOption
import com.albelia.app.data.dto.YoutubeSearchResponse
import com.albelia.app.data.dto.YoutubeVideo
import org.schabi.newpipe.extractor.stream.StreamInfo

/** One video read from YouTube itself (NewPipe): its stream info, download formats; and the backend's search. */
interface YoutubeVideoRepository {
    suspend fun getStreamInfo(videoId: String): StreamInfo
    suspend fun getDownloadOptions(videoId: String): List<YoutubeQualityOption>
    suspend fun searchYoutube(query: String): YoutubeSearchResponse
    fun toVideo(videoId: String, info: StreamInfo): YoutubeVideo
}
