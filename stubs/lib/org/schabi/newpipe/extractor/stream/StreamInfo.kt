// STAND-IN for NewPipe Extractor's stream package (StreamInfo, StreamInfoItem, AudioStream,
// VideoStream, AudioTrackType): only the members the app calls, read from the YouTube host setting
// (see org/schabi/newpipe/extractor/NewPipe.kt).
package org.schabi.newpipe.extractor.stream

import com.google.gson.JsonObject
import org.schabi.newpipe.extractor.Image
import org.schabi.newpipe.extractor.InfoItem
import org.schabi.newpipe.extractor.MediaFormat
import org.schabi.newpipe.extractor.NewPipe
import org.schabi.newpipe.extractor.Parse
import org.schabi.newpipe.extractor.ServiceList
import org.schabi.newpipe.extractor.StreamingService
import org.schabi.newpipe.extractor.localization.DateWrapper

enum class AudioTrackType { ORIGINAL, DUBBED, DESCRIPTIVE, SECONDARY }

open class Stream(o: JsonObject) {
    val content: String? = Parse.str(o, "url")
    @Deprecated("use content") val url: String? = content
    val format: MediaFormat? = Parse.str(o, "format")?.let { MediaFormat.valueOf(it) }
    val bitrate: Int = Parse.int(o, "bitrate")
    val codec: String? = Parse.str(o, "codec")
}

class AudioStream(o: JsonObject) : Stream(o) {
    val averageBitrate: Int = Parse.int(o, "averageBitrate")
    val audioTrackType: AudioTrackType? = Parse.str(o, "audioTrackType")?.let { AudioTrackType.valueOf(it) }
}

class VideoStream(o: JsonObject) : Stream(o) {
    val resolution: String = Parse.str(o, "resolution") ?: ""
    val height: Int = Parse.int(o, "height")
    val isVideoOnly: Boolean = Parse.bool(o, "videoOnly")
}

class StreamInfoItem(url: String, name: String, thumbnails: List<Image>, o: JsonObject) : InfoItem(url, name, thumbnails) {
    val uploaderName: String? = Parse.str(o, "uploaderName")
    val uploaderUrl: String? = Parse.str(o, "uploaderUrl")
    val uploaderAvatars: List<Image> = Parse.images(o["uploaderAvatars"])
    val textualUploadDate: String? = Parse.str(o, "textualUploadDate")
    val uploadDate: DateWrapper? = Parse.date(o)
    val viewCount: Long = Parse.long(o, "viewCount")
    /** Seconds; -1 when unknown. */
    val duration: Long = Parse.long(o, "duration")
}

class StreamInfo(val url: String, o: JsonObject) {
    val id: String? = Parse.str(o, "id")
    val name: String? = Parse.str(o, "name")
    val thumbnails: List<Image> = Parse.images(o["thumbnails"])
    val textualUploadDate: String? = Parse.str(o, "textualUploadDate")
    val duration: Long = Parse.long(o, "duration")
    val viewCount: Long = Parse.long(o, "viewCount")
    val likeCount: Long = Parse.long(o, "likeCount")
    /**
     * A plain string here, while the library's getDescription returns a Description object.
     */
    val description: String? = Parse.str(o, "description")
    val uploaderName: String? = Parse.str(o, "uploaderName")
    val uploaderUrl: String? = Parse.str(o, "uploaderUrl")
    val uploaderAvatars: List<Image> = Parse.images(o["uploaderAvatars"])
    val videoStreams: List<VideoStream> = Parse.array(o["videoStreams"]).map { VideoStream(it) }
    val audioStreams: List<AudioStream> = Parse.array(o["audioStreams"]).map { AudioStream(it) }
    val videoOnlyStreams: List<VideoStream> = Parse.array(o["videoOnlyStreams"]).map { VideoStream(it) }
    val relatedItems: List<InfoItem> = Parse.items(o["relatedItems"])

    companion object {
        // Always YouTube here; the library picks the service from the URL.
        @JvmStatic fun getInfo(url: String): StreamInfo = getInfo(ServiceList.YouTube, url)

        // Ignores service, unlike the library, which extracts through that service's stream
        // extractor.
        @JvmStatic fun getInfo(service: StreamingService, url: String): StreamInfo =
            StreamInfo(url, NewPipe.fetch(url).asJsonObject)
    }
}

/**
 * Only content here; the library's Description also carries a type.
 */
class Description(val content: String)
