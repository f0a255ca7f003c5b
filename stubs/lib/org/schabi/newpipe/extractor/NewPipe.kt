// STAND-IN for NewPipe Extractor (org.schabi.newpipe.extractor), which no registry serves: only the
// members the app calls. NewPipe, ServiceList, StreamingService, Page, Image, MediaFormat, InfoItem,
// ListExtractor and ListInfo. Every extractor reads JSON from the YouTube host, the setting
// `albelia.youtube.url` (default https://www.youtube.com; the tests and the start command point it at
// the local stand-in server, stubs/backend/YoutubeStub.kt).
package org.schabi.newpipe.extractor

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.URL
import org.schabi.newpipe.extractor.comments.CommentsInfoItem
import org.schabi.newpipe.extractor.downloader.Downloader
import org.schabi.newpipe.extractor.downloader.Request
import org.schabi.newpipe.extractor.downloader.Response
import org.schabi.newpipe.extractor.kiosk.KioskList
import org.schabi.newpipe.extractor.linkhandler.ListLinkHandler
import org.schabi.newpipe.extractor.linkhandler.ListLinkHandlerFactory
import org.schabi.newpipe.extractor.linkhandler.SearchQueryHandlerFactory
import org.schabi.newpipe.extractor.localization.ContentCountry
import org.schabi.newpipe.extractor.localization.DateWrapper
import org.schabi.newpipe.extractor.localization.Localization
import org.schabi.newpipe.extractor.playlist.PlaylistInfoItem
import org.schabi.newpipe.extractor.stream.StreamInfoItem
import org.schabi.newpipe.extractor.suggestion.SuggestionExtractor

object NewPipe {
    const val YOUTUBE_URL_PROPERTY = "albelia.youtube.url"
    private const val YOUTUBE_URL = "https://www.youtube.com"

    @JvmStatic var downloader: Downloader? = null
        private set
    @JvmStatic var preferredLocalization: Localization = Localization("en", "US")
        private set
    @JvmStatic var preferredContentCountry: ContentCountry = ContentCountry("US")
        private set

    @JvmStatic
    fun init(d: Downloader, l: Localization, c: ContentCountry) {
        downloader = d; preferredLocalization = l; preferredContentCountry = c
    }

    @JvmStatic
    fun getService(serviceName: String): StreamingService =
        ServiceList.all().firstOrNull { it.serviceName == serviceName } ?: throw IOException("There's no service with the name = \"$serviceName\"")

    /** Fetches a YouTube URL from the YouTube host setting (the downloader given to init, else a plain connection) as JSON. */
    internal fun fetch(url: String): JsonElement {
        val base = System.getProperty(YOUTUBE_URL_PROPERTY)?.takeIf { it.isNotBlank() }?.trimEnd('/') ?: YOUTUBE_URL
        val path = url.replace(Regex("^https?://(www\\.|m\\.)?youtube\\.com"), "")
        val sep = if ('?' in path) '&' else '?'
        val target = "$base$path${sep}gl=${preferredContentCountry.countryCode}&hl=${preferredLocalization.languageCode}"
        val response = (downloader ?: PlainDownloader).execute(Request("GET", target))
        if (response.responseCode != 200) throw IOException("HTTP ${response.responseCode} for $url")
        return JsonParser.parseString(response.responseBody)
    }

    private object PlainDownloader : Downloader() {
        override fun execute(request: Request): Response {
            val conn = URL(request.url).openConnection() as HttpURLConnection
            return try {
                val code = conn.responseCode
                Response(code, (if (code < 400) conn.inputStream else conn.errorStream)?.use { String(it.readBytes()) } ?: "")
            } finally { conn.disconnect() }
        }
    }
}

object ServiceList {
    @JvmField val YouTube = StreamingService(0, "YouTube")

    @JvmStatic fun all(): List<StreamingService> = listOf(YouTube)
}

class StreamingService(val serviceId: Int, val serviceName: String) {
    val kioskList = KioskList()
    val searchQHFactory = SearchQueryHandlerFactory()
    val playlistLHFactory = ListLinkHandlerFactory()
    val suggestionExtractor = SuggestionExtractor()

    fun getSearchExtractor(handler: ListLinkHandler) = ListExtractor<InfoItem>(handler.url)
    fun getChannelTabExtractor(handler: ListLinkHandler) = ListExtractor<InfoItem>(handler.url)
    fun getPlaylistExtractor(handler: ListLinkHandler) = ListExtractor<StreamInfoItem>(handler.url)
}

/** A continuation: the URL of the next page of a list. */
class Page @JvmOverloads constructor(val url: String?, val id: String? = null) : Serializable {
    companion object {
        @JvmStatic fun isValid(page: Page?): Boolean = page != null && (!page.url.isNullOrEmpty() || !page.id.isNullOrEmpty())
    }
}

class Image(val url: String, val height: Int, val width: Int) : Serializable

enum class MediaFormat(val suffix: String, val mimeType: String) {
    MPEG_4("mp4", "video/mp4"), WEBM("webm", "video/webm"), M4A("m4a", "audio/mp4"), WEBMA("webm", "audio/webm"),
    MP3("mp3", "audio/mpeg"), OPUS("opus", "audio/opus");
}

open class InfoItem(val url: String, val name: String, val thumbnails: List<Image>) : Serializable

/** One page of a list: its items and the page after it (null at the end). */
open class ListExtractor<T : InfoItem>(val url: String) {
    class InfoItemsPage<T>(val items: List<T>, val nextPage: Page?) {
        fun hasNextPage(): Boolean = Page.isValid(nextPage)
    }

    @Suppress("UNCHECKED_CAST")
    fun getPage(page: Page): InfoItemsPage<T> {
        val json = NewPipe.fetch(page.url ?: throw IOException("Page without url")).asJsonObject
        return InfoItemsPage(Parse.items(json["items"]) as List<T>, Parse.page(json))
    }
}

/** What a list's first page holds: its items, the next page and its name. */
open class ListInfo<T : InfoItem>(val url: String, json: JsonObject) : Serializable {
    val name: String? = Parse.str(json, "name")
    @Suppress("UNCHECKED_CAST")
    val relatedItems: List<T> = Parse.items(json["items"]) as List<T>
    val nextPage: Page? = Parse.page(json)
    fun hasNextPage(): Boolean = Page.isValid(nextPage)
}

/** Reads the stand-in's JSON into the extractor's types. */
internal object Parse {
    fun str(o: JsonObject, key: String): String? = o[key]?.takeUnless { it.isJsonNull }?.asString
    fun long(o: JsonObject, key: String, default: Long = -1): Long = o[key]?.takeUnless { it.isJsonNull }?.asLong ?: default
    fun int(o: JsonObject, key: String, default: Int = -1): Int = o[key]?.takeUnless { it.isJsonNull }?.asInt ?: default
    fun bool(o: JsonObject, key: String): Boolean = o[key]?.takeUnless { it.isJsonNull }?.asBoolean ?: false
    fun array(e: JsonElement?): List<JsonObject> = (e as? JsonArray)?.map { it.asJsonObject } ?: emptyList()
    fun images(e: JsonElement?): List<Image> = array(e).map { Image(it["url"].asString, int(it, "height"), int(it, "width")) }
    fun page(o: JsonObject): Page? = str(o, "nextPage")?.let { Page(it) }
    fun date(o: JsonObject): DateWrapper? = str(o, "uploadDate")?.let { DateWrapper(java.time.OffsetDateTime.parse(it)) }

    fun items(e: JsonElement?): List<InfoItem> = array(e).map { o ->
        val url = o["url"].asString
        val thumbs = images(o["thumbnails"])
        when (str(o, "type")) {
            "playlist" -> PlaylistInfoItem(url, str(o, "name") ?: "", thumbs, long(o, "streamCount"))
            "comment" -> CommentsInfoItem(url, str(o, "name") ?: "", thumbs, o)
            else -> StreamInfoItem(url, str(o, "name") ?: "", thumbs, o)
        }
    }
}
