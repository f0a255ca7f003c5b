// STAND-IN, not the real hosts: the music part of the local stand-in server. It plays the backend's
// music API (stream URLs, watch-next, song, lyrics, recommendations; under /api/music, decrypted),
// LRCLIB's lyrics lookup (/lrclib/api/get and /lrclib/api/search), the music account's innertube
// like calls (/youtubei/v1/like/...), and serves each song's audio as a small WAV file of its length
// (/media/music/{videoId}.wav). Its data is the "music" key of stubs/seed.json.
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
import java.io.ByteArrayOutputStream
import java.util.concurrent.ConcurrentHashMap

internal object MusicStub {
    /** videoId -> "LIKE" / "DISLIKE", as the like calls set it. */
    val ratings = ConcurrentHashMap<String, String>()
    /** Stream requests per videoId. */
    val streamRequests = ConcurrentHashMap<String, Int>()

    fun reset() { ratings.clear(); streamRequests.clear() }

    private val music: JsonObject get() = seed.getAsJsonObject("music")
    private fun songs(): List<JsonObject> = music.getAsJsonArray("songs").map { it.asJsonObject }
    private fun song(id: String) = songs().firstOrNull { it.get("videoId").asString == id }
    private fun host(exchange: HttpExchange) = "http://${exchange.requestHeaders.getFirst("Host")}"

    /** A song the seed marks `on_youtube`, as YouTube's watch page knows it (YoutubeStub serves its page and media), or null. */
    fun youtubeVideo(id: String?): JsonObject? = id?.let(::song)?.takeIf { it.get("on_youtube")?.asBoolean == true }?.let { s ->
        JsonObject().apply {
            addProperty("id", id); addProperty("title", s.get("title").asString); addProperty("duration", s.get("durationSeconds").asInt)
            addProperty("channel", s.getAsJsonArray("artists")[0].asJsonObject.get("id").asString)
            addProperty("views", 0); addProperty("date_text", ""); addProperty("uploaded", ""); add("tags", JsonArray())
        }
    }

    /** The song's audio, as /media/music serves it. */
    fun audio(id: String): ByteArray = wav(id.hashCode(), song(id)!!.get("durationSeconds")?.asInt ?: 2)

    /** The backend's music API (decrypted requests). */
    fun route(exchange: HttpExchange, path: String, body: JsonElement): Reply? {
        if (!path.startsWith("/api/music/") || exchange.requestMethod != "GET") return null
        val parts = path.removePrefix("/api/music/").split('/')
        val id = parts.getOrNull(1)
        fun others(exclude: String?) = JsonArray().apply { songs().filter { it.get("videoId").asString != exclude }.forEach { add(it) } }
        return when (parts[0]) {
            "stream" -> {
                val s = id?.let { song(it) } ?: return Reply(404, JsonObject().apply { addProperty("message", "Unknown song") })
                streamRequests.merge(id, 1, Int::plus)
                if (music.getAsJsonArray("unavailable").any { it.asString == id }) Reply(404, JsonObject().apply { addProperty("message", "Stream unavailable") })
                else Reply(200, JsonObject().apply {
                    addProperty("success", true)
                    add("data", JsonObject().apply {
                        addProperty("videoId", s.get("videoId").asString)
                        addProperty("audioUrl", "${host(exchange)}/media/music/$id.wav")
                        addProperty("mimeType", "audio/wav")
                    })
                })
            }
            "watch-next", "similar" -> Reply(200, JsonObject().apply { add("results", others(id)) })
            "song" -> song(id ?: "")?.let { s -> Reply(200, JsonObject().apply { addProperty("success", true); add("data", JsonObject().apply { add("results", JsonArray().apply { add(s) }) }) }) }
                ?: Reply(404, JsonObject().apply { addProperty("message", "Unknown song") })
            "recommendations" -> Reply(200, JsonObject().apply { add("recommendations", others(null)) })
            "lyrics" -> {
                val entry = music.getAsJsonObject("lyrics").getAsJsonObject(id ?: "")
                    ?: return Reply(404, JsonObject().apply { addProperty("message", "No lyrics") })
                val lang = query(exchange)["lang"]
                Reply(200, JsonObject().apply {
                    addProperty("success", true)
                    add("data", JsonObject().apply {
                        addProperty("lyrics", entry.get("lyrics").asString)
                        lang?.let { entry.getAsJsonObject("translations").get(it) }?.let { add("translatedLyrics", it) }
                    })
                })
            }
            else -> null
        }
    }

    /** LRCLIB, the innertube like calls and the audio files (plain requests). */
    fun plain(exchange: HttpExchange, path: String, raw: ByteArray): Boolean {
        val method = exchange.requestMethod
        when {
            method == "GET" && path == "/lrclib/api/get" -> {
                val q = query(exchange)
                val duration = q["duration"]?.toIntOrNull()
                val hit = lrclib().firstOrNull {
                    it.get("artistName").asString.equals(q["artist_name"], true) && it.get("trackName").asString.equals(q["track_name"], true) &&
                        (duration == null || kotlin.math.abs(it.get("duration").asInt - duration) <= 2)
                }
                if (hit == null) sendJson(exchange, 404, JsonObject().apply { addProperty("message", "Failed to find specified track") })
                else sendJson(exchange, 200, hit)
            }
            method == "GET" && path == "/lrclib/api/search" -> {
                val q = query(exchange)["q"].orEmpty().lowercase()
                // Only the q parameter is read here, and a track matches when the lowercased query
                // contains its whole track name, so artist or album words in q never find a track
                // on their own. LRCLIB's own search instead matches the keywords against track,
                // artist and album names, and it also accepts track_name, artist_name and
                // album_name parameters.
                sendJson(exchange, 200, JsonArray().apply { lrclib().filter { q.contains(it.get("trackName").asString.lowercase()) }.forEach { add(it) } })
            }
            method == "POST" && (path == "/youtubei/v1/like/like" || path == "/youtubei/v1/like/dislike") -> {
                val videoId = JsonParser.parseString(String(raw)).asJsonObject.getAsJsonObject("target")?.get("videoId")?.asString
                if (videoId.isNullOrBlank()) sendJson(exchange, 400, JsonObject().apply { addProperty("message", "target.videoId is required") })
                else { ratings[videoId] = if (path.endsWith("/like")) "LIKE" else "DISLIKE"; sendJson(exchange, 200, JsonObject()) }
            }
            method == "GET" && path.startsWith("/media/music/") && path.endsWith(".wav") -> {
                val id = path.removePrefix("/media/music/").removeSuffix(".wav")
                if (song(id) == null) sendJson(exchange, 404, JsonObject())
                else {
                    val bytes = audio(id)
                    exchange.responseHeaders.add("Content-Type", "audio/wav")
                    exchange.sendResponseHeaders(200, bytes.size.toLong())
                    exchange.responseBody.write(bytes)
                }
            }
            else -> return false
        }
        return true
    }

    private fun lrclib(): List<JsonObject> = music.getAsJsonArray("lrclib").map { it.asJsonObject }

    private fun sendJson(exchange: HttpExchange, status: Int, body: JsonElement) {
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** [seconds] (the song's length) of a quiet tone (8 kHz, 16-bit mono PCM), its pitch taken from [seed]. */
    private fun wav(seed: Int, seconds: Int): ByteArray {
        val rate = 8000; val samples = rate * seconds
        val freq = 220 + Math.floorMod(seed, 440)
        val out = ByteArrayOutputStream()
        fun int(v: Int) = out.write(byteArrayOf(v.toByte(), (v shr 8).toByte(), (v shr 16).toByte(), (v shr 24).toByte()))
        fun short(v: Int) = out.write(byteArrayOf(v.toByte(), (v shr 8).toByte()))
        out.write("RIFF".toByteArray()); int(36 + samples * 2); out.write("WAVEfmt ".toByteArray())
        int(16); short(1); short(1); int(rate); int(rate * 2); short(2); short(16)
        out.write("data".toByteArray()); int(samples * 2)
        for (i in 0 until samples) short((Math.sin(2 * Math.PI * freq * i / rate) * 3000).toInt())
        return out.toByteArray()
    }
}
