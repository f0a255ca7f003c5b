// STAND-IN, not YouTube: the part of the stand-in server (StubBackend.kt) that plays YouTube for the
// NewPipe Extractor replacement (stubs/lib/org/schabi/newpipe/extractor), under /youtube/..., in plain
// HTTP. It answers from the "youtube" key of stubs/seed.json: watch pages (stream formats, related
// videos), search, the trending kiosk (by the caller's country), channels with their tabs, playlists,
// comments with replies and search suggestions, each list in pages; and it serves tiny media files and
// a one-pixel thumbnail. It also answers the backend's YouTube proxy (/api/youtube/...: feed by country
// and topic in cursor pages, trending, related, search, download options) from the same seed; the test
// hook `backendDown` makes those calls fail so the app's NewPipe fallback shows.
package com.albelia.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.net.URLEncoder
import java.util.Base64

internal object YoutubeStub {

    private const val YT = "https://www.youtube.com"
    /**
     * Shorts are told apart here by duration alone, any video of 1 to 62 seconds counting as one,
     * while YouTube marks a short by its format, not by its length.
     */
    private const val SHORTS_MAX_SECONDS = 62
    private val PIXEL = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNoaGgAAAMEAYFL09IQAAAAAElFTkSuQmCC")

    private lateinit var yt: JsonObject
    private var pageSize = 4

    @Volatile var backendDown = false

    fun reset() {
        backendDown = false
        yt = StubBackend.seed.getAsJsonObject("youtube")
        pageSize = yt.get("page_size").asInt
    }

    private fun videos(): List<JsonObject> = yt.getAsJsonArray("videos").map { it.asJsonObject }
    private fun video(id: String?): JsonObject? = videos().firstOrNull { it.get("id").asString == id }
    private fun channels(): List<JsonObject> = yt.getAsJsonArray("channels").map { it.asJsonObject }
    private fun channel(id: String): JsonObject? = channels().firstOrNull { it.get("id").asString == id || it.get("handle").asString == id }
    private fun JsonObject.s(name: String): String = get(name).asString
    private fun JsonObject.isShort() = get("duration").asInt in 1..SHORTS_MAX_SECONDS
    private fun JsonObject.isLive() = get("live")?.asBoolean == true
    private fun JsonObject.tags() = getAsJsonArray("tags").map { it.asString }

    /** The plain route: true when the path is YouTube's. */
    fun route(exchange: HttpExchange, path: String, raw: ByteArray): Boolean {
        if (!path.startsWith("/youtube/")) return false
        val p = path.removePrefix("/youtube")
        val q = StubBackend.query(exchange)
        val host = "http://" + exchange.requestHeaders.getFirst("Host")
        MusicStub.youtubeVideo(p.split('/').getOrNull(2))?.takeIf { p.startsWith("/media/") }?.let { return sendBytes(exchange, MusicStub.audio(it.s("id")), "audio/wav") }
        // Every media URL not tied to a music track gets the same 2048 bytes of a repeating
        // pattern, not playable audio or video as on YouTube; only an .mp4 ending changes the
        // content type.
        if (p.startsWith("/media/")) return sendBytes(exchange, ByteArray(2048) { (it % 7).toByte() }, if (p.endsWith(".mp4")) "video/mp4" else "audio/mp4")
        // Every image path gets the same bytes, whatever id or size it names, unlike YouTube's
        // separate thumbnails, avatars and banners.
        if (p.startsWith("/img/")) return sendBytes(exchange, PIXEL, "image/png")
        val reply: JsonElement? = when {
            // The watch path answers with JSON built from the seed, where YouTube serves an HTML
            // page.
            p == "/watch" -> (video(q["v"]) ?: MusicStub.youtubeVideo(q["v"]))?.let { watch(it, host) }
            p == "/results" -> list(p, q, search(q["search_query"].orEmpty()).map { item(it, host) })
            p == "/feed/trending" -> list(p, q, trending(q["gl"]).map { item(it, host) }).apply { addProperty("name", "Trending") }
            p == "/playlist" -> yt.getAsJsonArray("playlists").map { it.asJsonObject }.firstOrNull { it.s("id") == q["list"] }?.let { pl ->
                list(p, q, pl.getAsJsonArray("videos").mapNotNull { video(it.asString) }.map { item(it, host) }).apply { addProperty("name", pl.s("name")) }
            }
            p == "/comments" -> comments(p, q, host)
            p == "/complete/search" -> suggestions(q["q"].orEmpty())
            else -> channelPage(p, q, host)
        }
        StubBackend.send(exchange, reply?.let { StubBackend.Reply(200, it) } ?: StubBackend.Reply(404, JsonObject().apply { addProperty("message", "Not on YouTube: $p") }), null)
        return true
    }

    /** The backend's YouTube proxy: videos in the app's own form; a feed's cursor is the offset of its next page. */
    fun api(exchange: HttpExchange, path: String, body: JsonElement): StubBackend.Reply? {
        if (!path.startsWith("/api/youtube/")) return null
        if (backendDown) return StubBackend.Reply(503, JsonObject().apply { addProperty("success", false); addProperty("error", "YouTube proxy unavailable") })
        val q = StubBackend.query(exchange)
        val host = "http://" + exchange.requestHeaders.getFirst("Host")
        val p = path.removePrefix("/api/youtube")
        fun feed(items: List<JsonObject>, from: Int) = JsonObject().apply {
            addProperty("success", true)
            add("data", JsonArray().apply { items.drop(from).take(pageSize).forEach { add(appVideo(it, host)) } })
            addProperty("hasMore", from + pageSize < items.size)
            if (from + pageSize < items.size) addProperty("nextCursor", from + pageSize)
            addProperty("total", items.size)
            addProperty("source", "backend")
        }
        val id = p.substringAfterLast("/")
        val reply: JsonElement? = when {
            p == "/feed" -> {
                val topic = q["topic"] ?: "all"
                val long = trending(q["country"]).filter { !it.isShort() }
                feed(if (topic == "all") long else long.filter { topic in it.tags() }, q["cursor"]?.toIntOrNull() ?: 0)
            }
            p == "/trending" -> feed(trending(q["country"]).filter { !it.isShort() && (q["tab"] in listOf(null, "Now") || q["tab"]!!.lowercase() in it.tags()) }, 0)
            p.startsWith("/related/") -> video(id)?.let { v -> feed(videos().filter { it.s("id") != id && it.tags().any { t -> t in v.tags() } }, 0) }
            p == "/search" -> JsonObject().apply {
                addProperty("success", true); addProperty("query", q["q"])
                add("data", JsonArray().apply { search(q["q"].orEmpty()).forEach { add(appVideo(it, host)) } })
            }
            p.startsWith("/download-options/") -> video(id)?.let { JsonArray().apply {
                listOf(720, 360).forEach { h -> add(JsonObject().apply {
                    addProperty("quality", "${h}p"); addProperty("url", "$host/youtube/media/$id/${h}p.mp4"); addProperty("format", "mp4"); addProperty("height", h)
                }) }
                add(JsonObject().apply { addProperty("quality", "audio"); addProperty("url", "$host/youtube/media/$id/128k.m4a"); addProperty("format", "m4a"); addProperty("isAudioOnly", true) })
            } }
            else -> null
        }
        return reply?.let { StubBackend.Reply(200, it) } ?: StubBackend.Reply(404, JsonObject().apply { addProperty("success", false); addProperty("error", "No YouTube video at $p") })
    }

    private fun appVideo(v: JsonObject, host: String) = JsonObject().apply {
        val ch = channel(v.s("channel"))
        addProperty("id", v.s("id")); addProperty("title", v.s("title"))
        addProperty("thumbnailUrl", "$host/youtube/img/${v.s("id")}.png")
        add("channel", JsonObject().apply { addProperty("id", v.s("channel")); addProperty("name", ch?.s("name")); addProperty("avatarUrl", "$host/youtube/img/${v.s("channel")}.png") })
        addProperty("views", "${v.get("views").asLong} views"); addProperty("uploadedDate", v.s("date_text"))
        val d = v.get("duration").asInt
        if (!v.isLive()) addProperty("duration", "%d:%02d".format(d / 60, d % 60))
        addProperty("viewCountNumeric", v.get("views").asLong)
    }

    private fun sendBytes(exchange: HttpExchange, bytes: ByteArray, type: String): Boolean {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
        return true
    }

    /** Every word of the query (a leading # and "channel:" aside) must occur in the title, tags or channel name. */
    private fun search(query: String): List<JsonObject> {
        // A video matches only when every word occurs as a plain substring of its joined title,
        // channel name and tags, so "cat" also matches "category"; YouTube search ranks looser
        // matches instead of filtering them out.
        val words = query.lowercase().split(Regex("\\s+")).map { it.removePrefix("#").removePrefix("channel:") }.filter { it.isNotBlank() }
        return videos().filter { v ->
            val text = (listOf(v.s("title"), channel(v.s("channel"))?.s("name").orEmpty()) + v.tags()).joinToString(" ").lowercase()
            words.all { it in text }
        }
    }

    /** The country's videos (those without a country list count everywhere), most viewed first; no live streams. */
    private fun trending(country: String?): List<JsonObject> = videos()
        .filter { v -> !v.isLive() && (country == null || v.getAsJsonArray("countries")?.any { it.asString == country } != false) }
        .sortedByDescending { it.get("views").asLong }

    private fun images(url: String, size: Int) = JsonArray().apply {
        add(JsonObject().apply { addProperty("url", url); addProperty("height", size); addProperty("width", size * 16 / 9) })
    }

    private fun item(v: JsonObject, host: String) = JsonObject().apply {
        val ch = channel(v.s("channel"))
        addProperty("type", "stream")
        addProperty("url", "$YT/watch?v=${v.s("id")}")
        addProperty("name", v.s("title"))
        add("thumbnails", images("$host/youtube/img/${v.s("id")}.png", 360))
        addProperty("uploaderName", ch?.s("name"))
        addProperty("uploaderUrl", "$YT/channel/${v.s("channel")}")
        add("uploaderAvatars", images("$host/youtube/img/${v.s("channel")}.png", 88))
        addProperty("textualUploadDate", v.s("date_text"))
        addProperty("uploadDate", v.s("uploaded"))
        addProperty("viewCount", v.get("views").asLong)
        addProperty("duration", if (v.isLive()) -1 else v.get("duration").asLong)
    }

    private fun watch(v: JsonObject, host: String) = item(v, host).apply {
        val id = v.s("id")
        addProperty("id", id)
        // Likes are not seeded but are a twentieth of the views, e.g. 50,000 views give 2,500
        // likes.
        addProperty("likeCount", v.get("views").asLong / 20)
        addProperty("description", "${v.s("title")} — ${v.tags().joinToString(" ") { "#$it" }}")
        fun stream(name: String, format: String, bitrate: Int, codec: String, extra: JsonObject.() -> Unit) = JsonObject().apply {
            addProperty("url", "$host/youtube/media/$id/$name"); addProperty("format", format); addProperty("bitrate", bitrate); addProperty("codec", codec); extra()
        }
        // Every video gets the same fixed formats: one muxed 360p stream, video-only 720p and
        // 1080p streams and two audio tracks, whatever the seed holds. The bitrate is the height
        // times 2000, so 720p gives 1,440,000.
        fun video(res: Int, only: Boolean) = stream("${res}p${if (only) "v" else ""}.mp4", "MPEG_4", res * 2000, "avc1.4d401e") {
            addProperty("resolution", "${res}p"); addProperty("height", res); addProperty("videoOnly", only)
        }
        add("videoStreams", JsonArray().apply { add(video(360, false)) })
        add("videoOnlyStreams", JsonArray().apply { add(video(720, true)); add(video(1080, true)) })
        add("audioStreams", JsonArray().apply {
            add(stream("128k.m4a", "M4A", 130000, "mp4a.40.2") { addProperty("averageBitrate", 128000); addProperty("audioTrackType", "ORIGINAL") })
            add(stream("160k.webm", "WEBMA", 160000, "opus") { addProperty("averageBitrate", 160000); addProperty("audioTrackType", "ORIGINAL") })
        })
        // related: other videos sharing a tag or the channel, shorts beside shorts
        add("relatedItems", JsonArray().apply {
            videos().filter { it.s("id") != id && (it.s("channel") == v.s("channel") || it.tags().any { t -> t in v.tags() }) }
                .sortedByDescending { it.isShort() == v.isShort() }.forEach { add(item(it, host)) }
        })
    }

    /** One page of [items] (the "page" parameter, from 1) with the next page's URL while more remain. */
    private fun list(path: String, q: Map<String, String>, items: List<JsonElement>): JsonObject {
        // Pages are counted by a page number from 1 and the seed's page_size, e.g. page 3 at size
        // 4 starts at item 8, where YouTube continues its lists with continuation tokens.
        val page = q["page"]?.toIntOrNull() ?: 1
        val from = (page - 1) * pageSize
        return JsonObject().apply {
            add("items", JsonArray().apply { items.drop(from).take(pageSize).forEach { add(it) } })
            if (from + pageSize < items.size) {
                val rest = (q - "page" - "gl" - "hl").entries.joinToString("") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}&" }
                addProperty("nextPage", "$YT$path?${rest}page=${page + 1}")
            }
        }
    }

    /** /channel/UC… or /@handle: the channel with its tabs; /channel/UC…/videos|shorts|livestreams|playlists: a tab. */
    private fun channelPage(p: String, q: Map<String, String>, host: String): JsonElement? {
        val parts = p.trim('/').split('/')
        val ch = when {
            parts[0] == "channel" && parts.size > 1 -> channel(parts[1])
            parts[0].startsWith("@") -> channel(parts[0])
            else -> null
        } ?: return null
        val id = ch.s("id")
        val own = videos().filter { it.s("channel") == id }
        val tabs = linkedMapOf(
            "videos" to own.filter { !it.isShort() && !it.isLive() },
            "shorts" to own.filter { it.isShort() },
            "livestreams" to own.filter { it.isLive() },
        )
        val playlists = yt.getAsJsonArray("playlists").map { it.asJsonObject }.filter { it.s("channel") == id }
        val tab = parts.getOrNull(if (parts[0] == "channel") 2 else 1)
        if (tab == null) return JsonObject().apply {
            addProperty("name", ch.s("name"))
            addProperty("subscriberCount", ch.get("subscribers").asLong)
            addProperty("description", ch.s("description"))
            add("avatars", images("$host/youtube/img/$id.png", 176))
            add("banners", images("$host/youtube/img/$id-banner.png", 320))
            add("tabs", JsonArray().apply {
                (tabs.filterValues { it.isNotEmpty() }.keys + if (playlists.isEmpty()) emptyList() else listOf("playlists")).forEach { name ->
                    add(JsonObject().apply {
                        addProperty("url", "$YT/channel/$id/$name")
                        add("contentFilters", JsonArray().apply { add(name) })
                    })
                }
            })
        }
        val path = "/channel/$id/$tab"
        return if (tab == "playlists") list(path, q, playlists.map { pl ->
            JsonObject().apply {
                addProperty("type", "playlist")
                addProperty("url", "$YT/playlist?list=${pl.s("id")}")
                addProperty("name", pl.s("name"))
                add("thumbnails", images("$host/youtube/img/${pl.s("id")}.png", 360))
                addProperty("streamCount", pl.getAsJsonArray("videos").size())
            }
        }) else tabs[tab]?.let { list(path, q, it.map { v -> item(v, host) }) }
    }

    /** A video's comments in pages, or (with "parent") one comment's replies. */
    private fun comments(p: String, q: Map<String, String>, host: String): JsonElement? {
        val all = yt.getAsJsonObject("comments").getAsJsonArray(q["v"] ?: return null)?.map { it.asJsonObject } ?: emptyList()
        val parent = q["parent"]
        val shown = if (parent == null) all else all.firstOrNull { it.s("id") == parent }?.getAsJsonArray("replies")?.map { it.asJsonObject } ?: return null
        return list(p, q, shown.map { c ->
            JsonObject().apply {
                addProperty("type", "comment")
                addProperty("url", "$YT/watch?v=${q["v"]}&lc=${c.s("id")}")
                addProperty("commentId", c.s("id"))
                addProperty("text", c.s("text"))
                addProperty("uploaderName", c.s("author"))
                add("uploaderAvatars", images("$host/youtube/img/${c.s("author")}.png", 48))
                addProperty("textualUploadDate", c.s("date"))
                addProperty("likeCount", c.get("likes").asInt)
                addProperty("pinned", c.get("pinned")?.asBoolean == true)
                addProperty("hearted", c.get("hearted")?.asBoolean == true)
                val replies = c.getAsJsonArray("replies")
                addProperty("replyCount", replies?.size() ?: 0)
                if (replies != null) addProperty("replies", "$YT/comments?v=${q["v"]}&parent=${c.s("id")}")
            }
        }).apply { if (parent == null) addProperty("commentsCount", all.sumOf { 1 + (it.getAsJsonArray("replies")?.size() ?: 0) }) }
    }

    /** Suggestions containing the typed text: the seeded phrases, then video titles. */
    private fun suggestions(text: String) = JsonArray().apply {
        (yt.getAsJsonArray("suggestions").map { it.asString } + videos().map { it.s("title").lowercase() })
            .filter { text.isNotBlank() && it.contains(text.lowercase()) }.distinct().take(8).forEach { add(it) }
    }
}
