// STAND-IN, not the real hosts: the music library, account and search part of the local stand-in
// server. It plays the backend's music API for history, library albums/songs/playlists, the account
// status and unlink, and suggestions (under /api/music, decrypted); the music account's innertube
// search and search-history feedback (/youtubei/v1/search with a plain {query, filter} body,
// /youtubei/v1/feedback); and the web sign-in, whose page sets the account cookies and sends the
// browser on to the YouTube Music page (/ytm/signin -> /ytm/music). Its data is the "music_library"
// key of stubs/seed.json, with the songs of the "music" key.
package com.albelia.stubs

import com.albelia.stubs.StubBackend.Reply
import com.albelia.stubs.StubBackend.gson
import com.albelia.stubs.StubBackend.query
import com.albelia.stubs.StubBackend.seed
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange

internal object MusicLibraryStub {
    /** Whether the music account is linked (the seed's value until unlinked or stored). */
    @Volatile var linked = true
    /** The queries the search-history feedback call removed. */
    val removedQueries = java.util.concurrent.CopyOnWriteArrayList<String>()

    fun reset() { linked = lib.get("linked").asBoolean; removedQueries.clear() }

    private val lib: JsonObject get() = seed.getAsJsonObject("music_library")
    private fun songs(): List<JsonObject> = seed.getAsJsonObject("music").getAsJsonArray("songs").map { it.asJsonObject }
    private fun songsById(ids: String) = JsonArray().apply {
        lib.getAsJsonArray(ids).map { it.asString }.forEach { id -> songs().firstOrNull { it.get("videoId").asString == id }?.let(::add) }
    }
    private fun results(list: JsonElement) = JsonObject().apply { add("results", list) }
    private fun data(list: JsonElement) = JsonObject().apply { addProperty("success", true); add("data", results(list)) }

    /** The backend's music API (decrypted requests). */
    fun route(exchange: HttpExchange, path: String, body: JsonElement): Reply? {
        if (!path.startsWith("/api/music/")) return null
        val method = exchange.requestMethod
        return when (method to path.removePrefix("/api/music/")) {
            "GET" to "history" -> Reply(200, results(songsById("history")))
            "GET" to "library/albums" -> Reply(200, results(lib.getAsJsonArray("albums")))
            "GET" to "library/songs" -> Reply(200, data(songsById("library_songs")))
            "GET" to "library/playlists" -> Reply(200, data(lib.getAsJsonArray("playlists")))
            "GET" to "auth/status" -> Reply(200, JsonObject().apply { addProperty("authenticated", linked); addProperty("loggedIn", linked) })
            "DELETE" to "auth" -> { linked = false; StubBackend.ok() }
            "POST" to "auth" -> {
                val cookies = if (body.isJsonObject) body.asJsonObject.get("cookies")?.asString else null
                if (cookies.isNullOrBlank()) Reply(422, JsonObject().apply { addProperty("message", "cookies are required") })
                else { linked = true; StubBackend.ok() }
            }
            "GET" to "suggestions" -> Reply(200, JsonObject().apply {
                addProperty("success", true)
                add("results", JsonArray().apply { matches(query(exchange)["q"].orEmpty(), null).forEach { add(it.get("title").asString) } })
            })
            else -> null
        }
    }

    /** The songs and catalogue items whose title or artist holds [q], of [type] when given. */
    private fun matches(q: String, type: String?): List<JsonObject> =
        (songs() + lib.getAsJsonArray("catalogue").map { it.asJsonObject }).filter { item ->
            (type == null || item.get("type").asString == type) && q.isNotBlank() &&
                (item.get("title").asString.contains(q, true) ||
                    item.getAsJsonArray("artists")?.any { it.asJsonObject.get("name").asString.contains(q, true) } == true)
        }

    /** The innertube search and feedback calls and the web sign-in (plain requests). */
    fun plain(exchange: HttpExchange, path: String, raw: ByteArray): Boolean {
        val method = exchange.requestMethod
        when {
            method == "POST" && path == "/youtubei/v1/search" -> {
                val req = runCatching { JsonParser.parseString(String(raw)).asJsonObject }.getOrNull()
                // innertube's own search body carries a "context"; that one is not answered here
                if (req == null || req.has("context")) return false
                val filter = req.get("filter")?.asString ?: "songs"
                send(exchange, 200, "application/json", gson.toJson(results(JsonArray().apply { matches(req.get("query")?.asString.orEmpty(), filter.removeSuffix("s")).forEach(::add) })))
            }
            method == "POST" && path == "/youtubei/v1/feedback" -> {
                val req = JsonParser.parseString(String(raw)).asJsonObject
                req.get("query")?.asString?.let(removedQueries::add)
                send(exchange, 200, "application/json", "{}")
            }
            method == "GET" && path == "/ytm/signin" -> {
                lib.getAsJsonArray("signin_cookies").forEach { exchange.responseHeaders.add("Set-Cookie", it.asString + "; Path=/") }
                exchange.responseHeaders.add("Location", "/ytm/music")
                send(exchange, 302, "text/html", "")
            }
            method == "GET" && path == "/ytm/music" -> send(exchange, 200, "text/html", "<html><body>YouTube Music</body></html>")
            else -> return false
        }
        return true
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, text: String) {
        val bytes = text.toByteArray()
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
        exchange.responseBody.close()
    }
}
