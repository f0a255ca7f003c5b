// STAND-IN, not the real hosts: YouTube Music's innertube API (POST /youtubei/v1/browse, next and
// search, with continuations; answers in innertube's renderer shapes), the music charts playlist
// that the NewPipe replacement reads (/youtube/playlist?list=<charts>), and the backend's music
// home and browse calls (/api/music/home, explore, moods, browse, album, artist, genre, artist
// follow). Songs are the "music" seed's; artists, albums, playlists, moods and the rest are the
// "innertube" key of stubs/seed.json.
package com.albelia.stubs

import com.albelia.stubs.StubBackend.Reply
import com.albelia.stubs.StubBackend.query
import com.albelia.stubs.StubBackend.seed
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.util.concurrent.ConcurrentHashMap

internal object InnertubeStub {
    /** The artists the account follows (browseIds). */
    val followed: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** The regions whose recommendations were asked for and refused. */
    val failedRegions: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    fun reset() { followed.clear(); failedRegions.clear() }

    private val data: JsonObject get() = seed.getAsJsonObject("innertube")
    private fun songs(): List<JsonObject> = seed.getAsJsonObject("music").getAsJsonArray("songs").map { it.asJsonObject }
    private fun song(id: String) = songs().firstOrNull { it.s("videoId") == id }
    private fun list(key: String): List<JsonObject> = data.getAsJsonArray(key).map { it.asJsonObject }
    private fun artist(id: String?) = list("artists").firstOrNull { it.s("browseId") == id }
    private fun album(id: String?) = list("albums").firstOrNull { it.s("browseId") == id }
    private fun playlist(id: String?) = list("playlists").firstOrNull { it.s("playlistId") == id }
    private fun JsonObject.s(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString
    private fun JsonObject.ids(key: String) = getAsJsonArray(key).map { it.asString }
    private fun artistSongs(id: String) = songs().filter { s -> s.getAsJsonArray("artists").any { it.asJsonObject.s("id") == id } }
    private fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
        pairs.forEach { (k, v) -> when (v) { null -> {}; is JsonElement -> add(k, v); is Number -> addProperty(k, v); else -> addProperty(k, v.toString()) } }
    }
    private fun arr(items: List<JsonElement>) = JsonArray().apply { items.forEach { add(it) } }
    /**
     * Thumbnail URLs point back at this server's /youtube/img path, while innertube's point at
     * Google's image hosts.
     */
    private fun thumb(host: String, id: String) = obj("thumbnails" to arr(listOf(obj("url" to "$host/youtube/img/$id.png", "width" to 226, "height" to 226))))
    private fun run(text: String, browseId: String? = null) = obj("text" to text, "navigationEndpoint" to browseId?.let { obj("browseEndpoint" to obj("browseId" to it)) })
    private fun runs(vararg r: JsonObject) = obj("runs" to arr(r.toList()))

    // ── innertube renderers ──────────────────────────────────────────────────────────

    /** A song as a list row (musicResponsiveListItemRenderer). */
    private fun row(s: JsonObject, host: String): JsonObject {
        val albumOf = list("albums").firstOrNull { it.ids("songs").contains(s.s("videoId")) }
        val details = s.getAsJsonArray("artists").map { a -> run(a.asJsonObject.s("name")!!, a.asJsonObject.s("id")) } +
            listOfNotNull(albumOf?.let { run(it.s("title")!!, it.s("browseId")) })
        return obj("musicResponsiveListItemRenderer" to obj(
            "playlistItemData" to obj("videoId" to s.s("videoId")),
            "thumbnail" to obj("musicThumbnailRenderer" to obj("thumbnail" to thumb(host, s.s("videoId")!!))),
            "flexColumns" to arr(listOf(runs(run(s.s("title")!!)), obj("runs" to arr(details))).map {
                obj("musicResponsiveListItemFlexColumnRenderer" to obj("text" to it))
            }),
            "fixedColumns" to arr(listOf(obj("musicResponsiveListItemFixedColumnRenderer" to obj("text" to runs(run(s.s("duration")!!))))))
        ))
    }

    /** An album, playlist or artist as a card (musicTwoRowItemRenderer). */
    private fun card(browseId: String, title: String, subtitle: List<JsonObject>, host: String) = obj("musicTwoRowItemRenderer" to obj(
        "title" to runs(run(title, browseId)),
        "subtitle" to obj("runs" to arr(subtitle)),
        "thumbnailRenderer" to obj("musicThumbnailRenderer" to obj("thumbnail" to thumb(host, browseId)))
    ))

    private fun albumCard(a: JsonObject, host: String) =
        card(a.s("browseId")!!, a.s("title")!!, listOf(run("Album"), run(artist(a.s("artist"))?.s("name") ?: "", a.s("artist")), run(a.get("year").asString)), host)

    private fun shelf(title: String, rows: List<JsonObject>, key: String = "musicShelfRenderer", continuation: String? = null) = obj(key to obj(
        "title" to runs(run(title)), "contents" to arr(rows),
        "continuations" to continuation?.let { arr(listOf(obj("nextContinuationData" to obj("continuation" to it)))) }
    ))

    private fun page(header: JsonObject?, sections: List<JsonObject>) = obj(
        "header" to header,
        "contents" to obj("singleColumnBrowseResultsRenderer" to obj("tabs" to arr(listOf(
            obj("tabRenderer" to obj("content" to obj("sectionListRenderer" to obj("contents" to arr(sections))))))))))

    private fun header(title: String, subtitle: String, description: String?, host: String, id: String) = obj("musicDetailHeaderRenderer" to obj(
        "title" to runs(run(title)), "subtitle" to runs(run(subtitle)), "description" to description?.let { runs(run(it)) },
        "thumbnail" to obj("croppedSquareThumbnailRenderer" to obj("thumbnail" to thumb(host, id)))))

    /** A playlist's rows from [from], one page long, with the token of the next page when more follow. */
    private fun playlistPage(p: JsonObject, from: Int, host: String): Pair<List<JsonObject>, String?> {
        val ids = p.ids("songs")
        val size = data.get("pageSize").asInt
        val rows = ids.drop(from).take(size).mapNotNull { song(it) }.map { row(it, host) }
        // The continuation token is a readable "playlistId:offset" pair, such as "PL1:20" for a
        // page size of 20, while innertube's tokens are opaque strings; a client that only sends
        // the token back sees no difference.
        return rows to (if (from + size < ids.size) "${p.s("playlistId")}:${from + size}" else null)
    }

    private fun browse(body: JsonObject, host: String): JsonObject? {
        body.s("continuation")?.let { token ->
            val (id, from) = token.split(':').let { it[0] to (it.getOrNull(1)?.toIntOrNull() ?: return null) }
            val p = playlist(id) ?: return null
            val (rows, next) = playlistPage(p, from, host)
            return obj("continuationContents" to obj("musicPlaylistShelfContinuation" to obj("contents" to arr(rows),
                "continuations" to next?.let { arr(listOf(obj("nextContinuationData" to obj("continuation" to it)))) })))
        }
        val id = body.s("browseId") ?: return null
        return when {
            id == "FEmusic_home" -> page(null, listOf(shelf("Quick picks", data.ids("home").mapNotNull { song(it) }.map { row(it, host) }, "musicCarouselShelfRenderer")))
            id == "FEmusic_new_releases" -> page(null, listOf(obj("gridRenderer" to obj("items" to arr(data.ids("newReleases").mapNotNull { album(it) }.map { albumCard(it, host) })))))
            id.startsWith("UC") -> artist(id)?.let { a ->
                page(header(a.s("name")!!, "Artist", a.s("description"), host, id), listOf(
                    shelf("Songs", artistSongs(id).map { row(it, host) }),
                    shelf("Albums", list("albums").filter { it.s("artist") == id }.map { albumCard(it, host) }, "musicCarouselShelfRenderer")))
            }
            id.startsWith("MPRE") -> album(id)?.let { a ->
                page(header(a.s("title")!!, "Album • ${artist(a.s("artist"))?.s("name")} • ${a.get("year").asString}", null, host, id),
                    listOf(shelf("", a.ids("songs").mapNotNull { song(it) }.map { row(it, host) })))
            }
            id.startsWith("VL") -> playlist(id.removePrefix("VL"))?.let { p ->
                val (rows, next) = playlistPage(p, 0, host)
                val author = artist(p.s("author"))?.s("name") ?: ""
                page(header(p.s("title")!!, "Playlist • $author • ${p.ids("songs").size} songs", p.s("description"), host, id),
                    listOf(shelf("", rows, "musicPlaylistShelfRenderer", next)))
            }
            else -> null
        }
    }

    /** innertube `next`: the automix queue after a song, its own artist's songs first. */
    private fun next(body: JsonObject, host: String): JsonObject? {
        val current = song(body.s("videoId") ?: return null) ?: return null
        val artistId = current.getAsJsonArray("artists").firstOrNull()?.asJsonObject?.s("id")
        val queue = songs().filter { it.s("videoId") != current.s("videoId") }.sortedByDescending { s ->
            s.getAsJsonArray("artists").any { it.asJsonObject.s("id") == artistId }
        }
        return obj("contents" to obj("singleColumnMusicWatchNextResultsRenderer" to obj("playlist" to obj("playlistPanelRenderer" to obj(
            "contents" to arr(queue.map { s ->
                obj("playlistPanelVideoRenderer" to obj(
                    "videoId" to s.s("videoId"), "title" to runs(run(s.s("title")!!)),
                    "longBylineText" to obj("runs" to arr(s.getAsJsonArray("artists").map { a -> run(a.asJsonObject.s("name")!!, a.asJsonObject.s("id")) })),
                    "lengthText" to runs(run(s.s("duration")!!)), "thumbnail" to thumb(host, s.s("videoId")!!)))
            }))))))
    }

    /** innertube `search`: songs whose title or artist holds the query, then matching albums and artists. */
    private fun search(body: JsonObject, host: String): JsonObject {
        val q = body.s("query").orEmpty().lowercase()
        val hits = songs().filter { s -> s.s("title")!!.lowercase().contains(q) || s.getAsJsonArray("artists").any { it.asJsonObject.s("name")!!.lowercase().contains(q) } }
        val cards = list("albums").filter { it.s("title")!!.lowercase().contains(q) }.map { albumCard(it, host) } +
            list("artists").filter { it.s("name")!!.lowercase().contains(q) }.map { card(it.s("browseId")!!, it.s("name")!!, listOf(run("Artist")), host) }
        val sections = obj("sectionListRenderer" to obj("contents" to arr(listOf(shelf("Songs", hits.map { row(it, host) }), shelf("More", cards, "musicCarouselShelfRenderer")))))
        val tab = obj("tabRenderer" to obj("content" to sections))
        return obj("contents" to obj("tabbedSearchResultsRenderer" to obj("tabs" to arr(listOf(tab)))))
    }

    /** innertube and the charts playlist (plain requests). */
    fun plain(exchange: HttpExchange, path: String, raw: ByteArray): Boolean {
        val host = "http://${exchange.requestHeaders.getFirst("Host")}"
        if (exchange.requestMethod == "GET" && path == "/youtube/playlist" && query(exchange)["list"] == data.s("chartsPlaylist")) {
            val items = data.ids("charts").mapNotNull { song(it) }.map { s ->
                obj("type" to "stream", "url" to "https://www.youtube.com/watch?v=${s.s("videoId")}", "name" to s.s("title"),
                    "thumbnails" to arr(listOf(obj("url" to "$host/youtube/img/${s.s("videoId")}.png", "width" to 120, "height" to 90))),
                    "uploaderName" to s.getAsJsonArray("artists").joinToString(", ") { it.asJsonObject.s("name")!! },
                    "duration" to s.get("durationSeconds").asInt)
            }
            StubBackend.send(exchange, Reply(200, obj("name" to "Top songs", "items" to arr(items))), null)
            return true
        }
        if (exchange.requestMethod != "POST" || !path.startsWith("/youtubei/v1/")) return false
        val body = runCatching { JsonParser.parseString(String(raw)).asJsonObject }.getOrNull()
        val answer = when (path.removePrefix("/youtubei/v1/")) {
            "browse" -> body?.let { browse(it, host) }
            "next" -> body?.let { next(it, host) }
            "search" -> body?.let { search(it, host) }
            else -> return false
        }
        StubBackend.send(exchange, answer?.let { Reply(200, it) } ?: Reply(404, obj("error" to obj("code" to 404, "message" to "Requested entity was not found."))), null)
        return true
    }

    // ── the backend's music home and browse calls ────────────────────────────────────

    private fun appSong(s: JsonObject) = s.deepCopy()
    private fun appAlbum(a: JsonObject) = obj("title" to a.s("title"), "browseId" to a.s("browseId"), "type" to "album", "year" to a.get("year").asString,
        "artists" to arr(listOfNotNull(artist(a.s("artist"))?.let { obj("name" to it.s("name"), "id" to it.s("browseId")) })))

    fun route(exchange: HttpExchange, path: String, body: JsonElement): Reply? {
        if (!path.startsWith("/api/music/")) return null
        val parts = path.removePrefix("/api/music/").split('/')
        val id = parts.getOrNull(1)
        if (exchange.requestMethod == "POST") {
            if (parts[0] != "artists" || id == null || artist(id) == null) return null
            when (parts.getOrNull(2)) { "subscribe" -> followed.add(id); "unsubscribe" -> followed.remove(id); else -> return null }
            return Reply(200, obj("success" to true, "subscribed" to followed.contains(id)))
        }
        if (exchange.requestMethod != "GET") return null
        return when (parts[0]) {
            // recommendations for a region the backend has none for fail; the rest are MusicStub's
            "recommendations" -> query(exchange)["region"]?.takeIf { r -> data.getAsJsonArray("regions").none { it.asString == r } }
                ?.let { failedRegions.add(it); Reply(503, obj("success" to false, "message" to "No recommendations for region $it")) }
            "home" -> Reply(200, obj("quickPicks" to arr(data.ids("home").mapNotNull { song(it) }.take(query(exchange)["limit"]?.toIntOrNull() ?: 3).map { appSong(it) })))
            "explore" -> Reply(200, obj("newReleases" to arr(list("albums").map { appAlbum(it) }), "moods" to data.getAsJsonArray("moods"),
                "genres" to arr(data.getAsJsonObject("genres").entrySet().map { (id, g) -> obj("title" to g.asJsonObject.s("title"), "browseId" to id, "type" to "genre") })))
            "moods" -> Reply(200, obj("results" to data.getAsJsonArray("moods")))
            "browse" -> data.getAsJsonObject("moodSongs").getAsJsonArray(id ?: "")?.let { ids ->
                Reply(200, obj("results" to arr(ids.mapNotNull { song(it.asString) }.map { appSong(it) })))
            } ?: Reply(404, obj("error" to "Unknown browse id"))
            "album" -> album(id)?.let { a ->
                Reply(200, appAlbum(a).apply { add("tracks", arr(a.ids("songs").mapNotNull { song(it) }.map { appSong(it) })); addProperty("audioPlaylistId", "OLAK5uy_${a.s("browseId")}") })
            } ?: Reply(404, obj("error" to "Unknown album"))
            "artist" -> artist(id)?.let { a ->
                if (parts.getOrNull(2) == "albums") Reply(200, obj("results" to arr(list("albums").filter { it.s("artist") == id }.map { appAlbum(it) })))
                else Reply(200, obj("name" to a.s("name"), "browseId" to id, "description" to a.s("description"), "subscribed" to followed.contains(id),
                    "songs" to arr(artistSongs(id!!).map { appSong(it) }), "albums" to arr(list("albums").filter { it.s("artist") == id }.map { appAlbum(it) })))
            } ?: Reply(404, obj("error" to "Unknown artist"))
            "genre" -> data.getAsJsonObject("genres").getAsJsonObject(id ?: "")?.let { g ->
                Reply(200, obj("title" to g.s("title"), "sections" to arr(g.getAsJsonArray("sections").map { sec ->
                    val s = sec.asJsonObject
                    obj("type" to "playlists", "title" to s.s("title"), "items" to arr(s.ids("playlists").mapNotNull { playlist(it) }.map { p ->
                        obj("title" to p.s("title"), "playlistId" to p.s("playlistId"), "type" to "playlist")
                    }))
                })))
            } ?: Reply(404, obj("error" to "Unknown genre"))
            else -> null
        }
    }
}
