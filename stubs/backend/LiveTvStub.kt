// STAND-IN, not the real backend: the live TV part of the stand-in server (StubBackend). It answers
// the catalogue (categories, channels, sources, sliders, featured, radios), live events, player
// metadata, global search, suggestions, search history and the home feed's YouTube movies row from
// the "live_tv" seed and its own state, and serves the tiny media the sources point at (a short WAV clip and a web player page).
package com.albelia.stubs

import com.albelia.stubs.StubBackend.Reply
import com.albelia.stubs.StubBackend.gson
import com.albelia.stubs.StubBackend.query
import com.albelia.stubs.StubBackend.seed
import com.albelia.stubs.StubBackend.str
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

internal object LiveTvStub {

    /** Test hook: the events calls answer 404 "not available" while this is set. */
    @Volatile
    var eventsUnavailable = false

    /** Test hook: the catalogue calls answer 503 while this is set (the home feed then falls back to its cache). */
    @Volatile
    var catalogueDown = false

    /** Media requests seen since reset(), by path (e.g. "/media/clip.wav"). */
    val mediaRequests = CopyOnWriteArrayList<String>()

    private val trackedSearches = ConcurrentHashMap<String, MutableList<String>>()
    private val searchCounts = ConcurrentHashMap<String, AtomicInteger>()

    fun reset() {
        eventsUnavailable = false
        catalogueDown = false
        mediaRequests.clear()
        trackedSearches.clear()
        searchCounts.clear()
    }

    private val liveTv: JsonObject get() = seed.getAsJsonObject("live_tv")

    private fun list(data: JsonElement) = Reply(200, data)

    private fun fail(status: Int, message: String) =
        Reply(status, JsonObject().apply { addProperty("success", false); addProperty("message", message) })

    private fun base(exchange: HttpExchange) = "http://127.0.0.1:${exchange.localAddress.port}"

    /** A copy of [element] whose relative media links ("/media/...") point at this server. */
    private fun absolute(exchange: HttpExchange, element: JsonElement): JsonElement {
        val copy = element.deepCopy()
        fun walk(e: JsonElement) {
            if (e.isJsonObject) for ((k, v) in e.asJsonObject.entrySet().toList()) {
                if (v.isJsonPrimitive && v.asJsonPrimitive.isString && v.asString.startsWith("/media/")) e.asJsonObject.addProperty(k, base(exchange) + v.asString)
                else walk(v)
            } else if (e.isJsonArray) e.asJsonArray.forEach { walk(it) }
        }
        walk(copy)
        return copy
    }

    private fun channels(): List<JsonObject> = liveTv.getAsJsonArray("channels").map { it.asJsonObject }

    private fun channelDto(channel: JsonObject): JsonObject = channel.deepCopy().apply {
        val category = liveTv.getAsJsonArray("categories").map { it.asJsonObject }.firstOrNull { it.get("id").asInt == get("category_id").asInt }
        addProperty("category_name", category?.get("name")?.asString)
        addProperty("has_source", getAsJsonArray("sources").size() > 0)
        remove("sources")
    }

    private fun source(id: Int): Pair<JsonObject, JsonObject>? = channels().firstNotNullOfOrNull { channel ->
        channel.getAsJsonArray("sources").map { it.asJsonObject }.firstOrNull { it.get("id").asInt == id }?.let { channel to it }
    }

    /** The live TV backend calls: a reply, or null when [path] is not one of them. */
    fun routes(exchange: HttpExchange, path: String, body: JsonElement): Reply? {
        val method = exchange.requestMethod
        val sources = Regex("/api/channels/(\\d+)/sources").matchEntire(path)
        val event = Regex("/api/events/(\\d+)").matchEntire(path)
        if (catalogueDown && path.removePrefix("/api/").substringBefore('/') in setOf("categories", "channels", "featured", "sliders")) {
            return fail(503, "Service unavailable")
        }
        return when {
            method != "GET" && method != "POST" && method != "DELETE" -> null
            path == "/api/categories" -> list(liveTv.get("categories"))
            path == "/api/channels" -> {
                val categoryId = query(exchange)["category_id"]?.toIntOrNull()
                val category = liveTv.getAsJsonArray("categories").map { it.asJsonObject }.firstOrNull { it.get("id").asInt == categoryId }
                Reply(200, JsonObject().apply {
                    addProperty("success", true)
                    add("data", JsonArray().apply {
                        channels().filter { categoryId == null || it.get("category_id").asInt == categoryId }.forEach { add(absolute(exchange, channelDto(it))) }
                    })
                    if (category != null) add("categoryConfig", JsonObject().apply {
                        addProperty("forceListView", category.get("force_list_view")?.asBoolean ?: false)
                        category.get("list_item_height")?.let { add("listItemHeight", it) }
                        category.get("list_item_font_size")?.let { add("listItemFontSize", it) }
                    })
                })
            }
            sources != null -> {
                val channel = channels().firstOrNull { it.get("id").asInt == sources.groupValues[1].toInt() }
                    ?: return fail(404, "Channel not found")
                Reply(200, JsonObject().apply {
                    addProperty("channel_id", channel.get("id").asInt)
                    addProperty("title", channel.get("title").asString)
                    add("sources", absolute(exchange, channel.get("sources")))
                })
            }
            path == "/api/featured" -> list(absolute(exchange, liveTv.get("featured")))
            path == "/api/sliders" -> list(absolute(exchange, liveTv.get("sliders")))
            path == "/api/radios" -> list(JsonArray())
            path == "/api/events" ->
                if (eventsUnavailable) fail(404, liveTv.get("events_unavailable_message").asString)
                else list(JsonArray().apply {
                    liveTv.getAsJsonArray("events").forEach { e ->
                        add(e.asJsonObject.deepCopy().apply { addProperty("event_sources_count", (remove("source_ids") as JsonArray).size()) })
                    }
                })
            event != null -> {
                if (eventsUnavailable) return fail(404, liveTv.get("events_unavailable_message").asString)
                val e = liveTv.getAsJsonArray("events").map { it.asJsonObject }.firstOrNull { it.get("id").asInt == event.groupValues[1].toInt() }
                    ?: return fail(404, "Event not found")
                Reply(200, e.deepCopy().apply {
                    val ids = (remove("source_ids") as JsonArray).map { it.asInt }
                    add("sources", absolute(exchange, JsonArray().apply { ids.mapNotNull { source(it)?.second }.forEach { add(it) } }))
                })
            }
            path == "/api/player/metadata" -> metadata(exchange)
            path == "/api/player/categories" -> Reply(200, JsonObject().apply {
                addProperty("success", true)
                add("data", JsonObject().apply {
                    add("categories", JsonArray().apply {
                        liveTv.getAsJsonArray("categories").forEach { c ->
                            val id = c.asJsonObject.get("id").asInt
                            add(JsonObject().apply {
                                addProperty("id", id)
                                addProperty("name", c.asJsonObject.get("name").asString)
                                add("channels", JsonArray().apply { channels().filter { it.get("category_id").asInt == id }.forEach { add(channelDto(it)) } })
                            })
                        }
                    })
                })
            })
            path == "/api/search" -> search(query(exchange)["keyword"].orEmpty())
            path == "/api/search/suggestions" -> {
                val q = query(exchange)["q"].orEmpty().trim().lowercase()
                val names = liveTv.getAsJsonArray("suggestions").map { it.asString } + channels().map { it.get("title").asString }
                list(gson.toJsonTree(names.distinct().filter { q.isNotEmpty() && it.lowercase().contains(q) }))
            }
            method == "POST" && path == "/api/search/track" -> {
                val q = body.str("query"); val category = body.str("category")
                if (q.isNullOrBlank() || category.isNullOrBlank()) fail(422, "query and category are required")
                else {
                    trackedSearches.getOrPut(category) { CopyOnWriteArrayList() }.apply { remove(q); add(0, q) }
                    searchCounts.getOrPut("$category\u0000$q") { AtomicInteger() }.incrementAndGet()
                    StubBackend.ok()
                }
            }
            method == "GET" && path == "/api/search/history" -> {
                val category = query(exchange)["category"]
                val limit = query(exchange)["limit"]?.toIntOrNull() ?: 20
                val all = if (category == null) trackedSearches.values.flatten() else trackedSearches[category].orEmpty()
                Reply(200, JsonObject().apply { addProperty("success", true); add("data", gson.toJsonTree(all.take(limit))) })
            }
            method == "DELETE" && path == "/api/search/history/entry" -> {
                val q = query(exchange)
                q["category"]?.let { trackedSearches[it]?.remove(q["query"]) }
                StubBackend.ok()
            }
            method == "DELETE" && path == "/api/search/history" -> {
                query(exchange)["category"]?.let { trackedSearches.remove(it) } ?: trackedSearches.clear()
                StubBackend.ok()
            }
            method == "GET" && path == "/api/youtube/feed" && query(exchange)["topic"] == "movies" -> youtubeMovies(exchange)
            else -> null
        }
    }

    /** The backend's YouTube movies feed (the home feed's row): the seed's movies offered in the asked country, most viewed first. */
    private fun youtubeMovies(exchange: HttpExchange): Reply {
        val country = query(exchange)["country"]
        val from = query(exchange)["cursor"]?.toIntOrNull() ?: 0
        val movies = liveTv.getAsJsonArray("youtube_movies").map { it.asJsonObject }
            .filter { m -> m.getAsJsonArray("countries").any { it.asString == country } }
            .sortedByDescending { it.get("views").asLong }
        return Reply(200, JsonObject().apply {
            addProperty("success", true)
            add("data", JsonArray().apply {
                movies.drop(from).forEach { m ->
                    val seconds = m.get("duration").asInt
                    add(JsonObject().apply {
                        addProperty("id", m.get("id").asString); addProperty("title", m.get("title").asString)
                        add("channel", JsonObject().apply { addProperty("name", m.get("channel").asString) })
                        addProperty("views", "${m.get("views").asLong} views"); addProperty("viewCountNumeric", m.get("views").asLong)
                        addProperty("duration", "%d:%02d:%02d".format(seconds / 3600, seconds / 60 % 60, seconds % 60))
                    })
                }
            })
            addProperty("hasMore", false); addProperty("total", movies.size); addProperty("source", "backend")
        })
    }

    private fun metadata(exchange: HttpExchange): Reply {
        val sourceId = query(exchange)["source_id"]?.toIntOrNull() ?: return fail(422, "source_id is required")
        val (channel, source) = source(sourceId) ?: return fail(404, "Source not found")
        val data = liveTv.getAsJsonObject("metadata").deepCopy().apply {
            addProperty("channel_id", channel.get("id").asInt)
            addProperty("source_id", sourceId)
            addProperty("title", channel.get("title").asString)
            addProperty("now_playing", "Live · " + (source.get("title")?.asString ?: "Source $sourceId"))
        }
        // Both forms the app reads: the bare metadata (player) and the enveloped one (modern player).
        data.add("data", data.deepCopy())
        data.addProperty("success", true)
        return Reply(200, data)
    }

    /** Items whose names contain the keyword: users and themes in the flat list, videos grouped by sub-type. */
    private fun search(keyword: String): Reply {
        val k = keyword.trim().lowercase()
        val hits = liveTv.getAsJsonArray("search_items").map { it.asJsonObject }
            .filter { k.isNotEmpty() && it.get("searchInfo").toString().lowercase().contains(k) }
        return Reply(200, JsonObject().apply {
            val (videos, others) = hits.partition { it.get("type").asString == "3" }
            add("response", JsonArray().apply { others.forEach { h -> add(JsonObject().apply { add("item", h); add("type", h.get("type")) }) } })
            add("searchList", JsonArray().apply {
                videos.groupBy { it.get("subType")?.asString }.values.forEach { group ->
                    add(JsonArray().apply { group.forEach { h -> add(JsonObject().apply { add("item", h) }) } })
                }
            })
        })
    }

    /** The media the sources point at: a short silent WAV clip and a web player page; the missing one is 404. */
    fun media(exchange: HttpExchange, path: String, raw: ByteArray): Boolean {
        if (path !in setOf("/media/clip.wav", "/media/player.html", "/media/missing.mp4")) return false
        mediaRequests.add(path)
        val (type, bytes) = when (path) {
            "/media/clip.wav" -> "audio/wav" to wav()
            "/media/player.html" -> "text/html" to "<html><body><p>Web player</p></body></html>".toByteArray()
            else -> "text/plain" to "Not found".toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(if (type == "text/plain") 404 else 200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
        return true
    }

    /** One second of silence, 8 kHz mono 16-bit PCM. */
    private fun wav(): ByteArray {
        val samples = 8000
        val data = samples * 2
        return ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + data); put("WAVE".toByteArray())
            put("fmt ".toByteArray()); putInt(16); putShort(1); putShort(1); putInt(8000); putInt(16000); putShort(2); putShort(16)
            put("data".toByteArray()); putInt(data)
        }.array()
    }
}
