// STAND-IN, not the real backend: the radio directory part of the stand-in backend (StubBackend.kt).
// It answers the app's radio calls from the "radio" key of stubs/seed.json: the caller's country by
// its address, the countries with their station counts, stations by country in pages, search,
// stream URLs and the caller's favourites (kept in memory until reset()); and it serves each
// station's stream as a short generated WAV tone (8 kHz, 8-bit mono), in plain HTTP like a radio host.
package com.albelia.stubs

import com.albelia.stubs.StubBackend.Reply
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.PI
import kotlin.math.sin

internal object RadioStub {

    private class Station(val id: String, val title: String, val genre: String, val country: String, val code: String, val index: Int)

    private const val STREAM_SECONDS = 600
    private const val SAMPLE_RATE = 8000

    /** Client address -> country name, as a geo-IP lookup would give; tests may empty it. */
    val clientCountries = ConcurrentHashMap<String, String>()
    /** Caller (bearer token, or "guest") -> favourite station ids, in the order added. */
    private val favourites = ConcurrentHashMap<String, MutableList<String>>()
    private var stations: List<Station> = emptyList()
    /** The search queries received since reset(), in order. */
    val searchQueries: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    fun reset() {
        val radio = StubBackend.seed.getAsJsonObject("radio")
        clientCountries.clear()
        radio.getAsJsonObject("client_countries").entrySet().forEach { clientCountries[it.key] = it.value.asString }
        favourites.clear()
        searchQueries.clear()
        var index = 0
        stations = radio.getAsJsonArray("countries").flatMap { c ->
            val country = c.asJsonObject
            val code = country.get("code").asString
            country.getAsJsonArray("stations").mapIndexed { i, s ->
                val (title, genre) = s.asString.split('|', limit = 2)
                Station("%s-%02d".format(code.lowercase(), i + 1), title, genre, country.get("name").asString, code, index++)
            }
        }
    }

    /** The radio calls of the app's backend. */
    fun route(exchange: HttpExchange, path: String, body: JsonElement): Reply? {
        if (!path.startsWith("/api/radio/")) return null
        val method = exchange.requestMethod
        val q = StubBackend.query(exchange)
        val caller = StubBackend.bearer(exchange) ?: "guest"
        val mine = favourites.getOrPut(caller) { java.util.Collections.synchronizedList(mutableListOf()) }
        val favourite = Regex("/api/radio/favourites/([^/]+)").matchEntire(path)?.groupValues?.get(1)
        val stream = Regex("/api/radio/stations/([^/]+)/stream").matchEntire(path)?.groupValues?.get(1)
        return when {
            method == "GET" && path == "/api/radio/detect-country" -> {
                val name = clientCountries[exchange.remoteAddress.address.hostAddress]
                val match = stations.firstOrNull { it.country == name }
                if (match == null) Reply(404, JsonObject().apply { addProperty("success", false); addProperty("message", "Country not known for this address") })
                else data(country(match.country, match.code))
            }
            method == "GET" && path == "/api/radio/countries" -> Reply(200, JsonObject().apply {
                addProperty("success", true)
                add("data", JsonArray().apply { stations.map { it.country to it.code }.distinct().forEach { add(country(it.first, it.second)) } })
            })
            method == "GET" && path == "/api/radio/stations" -> {
                val country = q["country"].orEmpty()
                val page = q["page"]?.toIntOrNull() ?: 0
                val limit = (q["limit"]?.toIntOrNull() ?: 50).coerceIn(1, 100)
                val all = stations.filter { it.country.equals(country, true) || it.code.equals(country, true) }
                if (all.isEmpty()) Reply(404, JsonObject().apply { addProperty("success", false); addProperty("message", "Unknown country $country") })
                else data(list(exchange, all.drop(page * limit).take(limit), mine))
            }
            method == "GET" && path == "/api/radio/search" -> {
                val text = q["q"].orEmpty().trim()
                searchQueries.add(text)
                val limit = (q["limit"]?.toIntOrNull() ?: 40).coerceIn(1, 100)
                if (text.length < 2) Reply(422, JsonObject().apply { addProperty("success", false); addProperty("message", "Query too short") })
                else data(list(exchange, stations.filter { s ->
                    listOf(s.title, s.genre, s.country).any { it.contains(text, ignoreCase = true) }
                }.take(limit), mine))
            }
            method == "GET" && stream != null ->
                if (stations.none { it.id == stream }) Reply(404, JsonObject().apply { addProperty("success", false); addProperty("message", "Unknown station") })
                else data(JsonObject().apply { addProperty("stream_url", streamUrl(exchange, stream)) })
            method == "GET" && path == "/api/radio/favourites" ->
                data(list(exchange, mine.toList().mapNotNull { id -> stations.firstOrNull { it.id == id } }, mine))
            method == "PUT" && favourite != null ->
                if (stations.none { it.id == favourite }) Reply(404, JsonObject().apply { addProperty("success", false); addProperty("message", "Unknown station") })
                else { synchronized(mine) { if (favourite !in mine) mine.add(favourite) }; StubBackend.ok() }
            method == "DELETE" && favourite != null -> { mine.remove(favourite); StubBackend.ok() }
            else -> null
        }
    }

    /**
     * The stations' streams: GET /radio/stream/{id}.wav, a ten-minute tone whose pitch tells the
     * stations apart, written as the listener reads it (a station plays on, as a radio host's does).
     */
    fun stream(exchange: HttpExchange, path: String, raw: ByteArray): Boolean {
        val id = Regex("/radio/stream/([^/]+)\\.wav").matchEntire(path)?.groupValues?.get(1) ?: return false
        val station = stations.firstOrNull { it.id == id }
        if (exchange.requestMethod != "GET" || station == null) {
            exchange.sendResponseHeaders(404, -1)
            return true
        }
        val samples = SAMPLE_RATE * STREAM_SECONDS
        val hz = 220.0 + 10 * station.index
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray()).putInt(36 + samples).put("WAVE".toByteArray())
        header.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE).putShort(1).putShort(8)
        header.put("data".toByteArray()).putInt(samples)
        exchange.responseHeaders.add("Content-Type", "audio/wav")
        exchange.sendResponseHeaders(200, 44L + samples)
        try {
            exchange.responseBody.write(header.array())
            val second = ByteArray(SAMPLE_RATE)
            for (start in 0 until samples step SAMPLE_RATE) {
                for (i in second.indices) second[i] = (128 + 60 * sin(2 * PI * hz * (start + i) / SAMPLE_RATE)).toInt().toByte()
                exchange.responseBody.write(second)
            }
        } catch (_: java.io.IOException) {
            // the listener went away (playback stopped, the recording ended)
        }
        return true
    }

    private fun streamUrl(exchange: HttpExchange, id: String) =
        "http://${exchange.requestHeaders.getFirst("Host")}/radio/stream/$id.wav"

    private fun country(name: String, code: String) = JsonObject().apply {
        addProperty("name", name); addProperty("code", code); addProperty("stationCount", stations.count { it.code == code })
    }

    private fun list(exchange: HttpExchange, items: List<Station>, mine: List<String>) = JsonArray().apply {
        items.forEach { s ->
            add(JsonObject().apply {
                addProperty("id", s.id); addProperty("title", s.title); add("logo_url", null); addProperty("genre", s.genre)
                addProperty("country", s.country); addProperty("source", "directory")
                addProperty("stream_url", streamUrl(exchange, s.id)); addProperty("is_favourite", s.id in mine)
            })
        }
    }

    private fun data(value: JsonElement) = Reply(200, JsonObject().apply { addProperty("success", true); add("data", value) })
}
