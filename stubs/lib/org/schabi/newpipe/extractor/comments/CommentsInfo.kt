// STAND-IN for NewPipe Extractor (not served by any registry): only the members the app calls, read
// from the YouTube host setting (see org/schabi/newpipe/extractor/NewPipe.kt).
package org.schabi.newpipe.extractor.comments

import com.google.gson.JsonObject
import org.schabi.newpipe.extractor.Image
import org.schabi.newpipe.extractor.InfoItem
import org.schabi.newpipe.extractor.ListExtractor
import org.schabi.newpipe.extractor.ListInfo
import org.schabi.newpipe.extractor.NewPipe
import org.schabi.newpipe.extractor.Page
import org.schabi.newpipe.extractor.Parse
import org.schabi.newpipe.extractor.StreamingService
import org.schabi.newpipe.extractor.stream.Description

class CommentsInfoItem(url: String, name: String, thumbnails: List<Image>, o: JsonObject) : InfoItem(url, name, thumbnails) {
    val commentId: String? = Parse.str(o, "commentId")
    val commentText = Description(Parse.str(o, "text") ?: "")
    val uploaderName: String? = Parse.str(o, "uploaderName")
    val uploaderAvatars: List<Image> = Parse.images(o["uploaderAvatars"])
    val textualUploadDate: String? = Parse.str(o, "textualUploadDate")
    val likeCount: Int = Parse.int(o, "likeCount")
    val replyCount: Int = Parse.int(o, "replyCount")
    val isPinned: Boolean = Parse.bool(o, "pinned")
    val isHeartedByUploader: Boolean = Parse.bool(o, "hearted")
    /** The first page of this comment's replies; null when it has none. */
    val replies: Page? = Parse.str(o, "replies")?.let { Page(it) }
}

/** The comments of a video (its watch URL): the first page, the next page and the total count. */
class CommentsInfo private constructor(url: String, json: JsonObject) : ListInfo<CommentsInfoItem>(url, json) {
    val commentsCount: Int = Parse.int(json, "commentsCount")

    companion object {
        private fun commentsUrl(url: String) = url.replace("/watch?", "/comments?")

        @JvmStatic fun getInfo(service: StreamingService, url: String) = CommentsInfo(url, NewPipe.fetch(commentsUrl(url)).asJsonObject)

        /** A further page of comments, or of a comment's replies. */
        @JvmStatic fun getMoreItems(service: StreamingService, url: String, page: Page): ListExtractor.InfoItemsPage<CommentsInfoItem> =
            ListExtractor<CommentsInfoItem>(url).getPage(page)
    }
}
