// STAND-IN, not the real upstream movie API: the movies area's part of the local stand-in server
// (StubBackend). It answers the upstream movie API's calls (paths under /wefeed-mobile-bff/) from
// the "movies" seed and serves tiny media files for episodes (/media/...). Every answer is computed
// from the request: tabs, blocks, trending pages, type lists, filters, rankings, search, details,
// seasons, episode batches, related titles and staff.
package com.albelia.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange

internal object MoviesStub {
    /** Test hook: while true every upstream call fails with HTTP 503. */
    @Volatile var failUpstream = false
    /** Upstream calls answered since the last reset, by path. */
    val calls = java.util.concurrent.CopyOnWriteArrayList<String>()
    /** This server's address as the app called it, for the media links it hands out. */
    @Volatile private var base = ""

    fun reset() {
        failUpstream = false
        calls.clear()
    }

    private val movies: JsonObject get() = StubBackend.seed.getAsJsonObject("movies")

    private fun subjects(): List<JsonObject> = movies.getAsJsonArray("subjects").map { it.asJsonObject }

    private fun subject(id: String?): JsonObject? = subjects().firstOrNull { it.get("subjectId").asString == id }

    /** A subject as the API lists it (its cover a stand-in image URL). */
    private fun card(s: JsonObject): JsonObject = JsonObject().apply {
        for (key in listOf("subjectId", "subjectType", "title", "genre", "countryName", "releaseDate", "imdbRatingValue", "description")) {
            s.get(key)?.let { add(key, it) }
        }
        add("cover", JsonObject().apply { addProperty("url", "/media/cover/${s.get("subjectId").asString}.jpg") })
    }

    private fun cards(ids: JsonArray?): JsonArray = JsonArray().apply {
        ids?.forEach { id -> subject(id.asString)?.let { add(card(it)) } }
    }

    private fun cardsOf(list: List<JsonObject>): JsonArray = JsonArray().apply { list.forEach { add(card(it)) } }

    private fun pager(page: Int, hasMore: Boolean, total: Int) = JsonObject().apply {
        addProperty("page", page); addProperty("hasMore", hasMore); addProperty("totalCount", total)
    }

    private fun <T> pageOf(list: List<T>, page: Int, perPage: Int): List<T> =
        list.drop((page - 1).coerceAtLeast(0) * perPage).take(perPage)

    fun route(exchange: HttpExchange, path: String, raw: ByteArray): Boolean {
        if (path.startsWith("/media/")) return sendMedia(exchange)
        if (!path.startsWith("/wefeed-mobile-bff/")) return false
        calls.add(path)
        base = "http://" + exchange.requestHeaders.getFirst("Host")
        if (failUpstream) {
            StubBackend.send(exchange, StubBackend.Reply(503, JsonObject().apply { addProperty("message", "Upstream unavailable") }), null)
            return true
        }
        val q = StubBackend.query(exchange)
        val body: JsonObject = if (raw.isEmpty()) JsonObject() else JsonParser.parseString(String(raw)).asJsonObject
        fun arg(name: String): String? = q[name] ?: body.get(name)?.takeIf { !it.isJsonNull }?.asString
        val data: JsonElement? = when (path.removePrefix("/wefeed-mobile-bff")) {
            "/subject-api/bottom-tab" -> JsonObject().apply {
                add("tabList", movies.getAsJsonArray("tabs"))
                add("defaultTab", movies.getAsJsonArray("tabs")[0])
            }
            "/tab-operating" -> tabOperating(arg("tabId") ?: "0")
            "/tab/trending-v2" -> trending(arg("tabId") ?: "0", arg("page")?.toIntOrNull() ?: 1)
            "/tab/type-list" -> typeList(body.getAsJsonObject("pageReq")?.get("subjectId")?.asString ?: "")
            "/subject-api/get" -> subject(arg("subjectId"))?.let { detail(it) }
            "/subject-api/season-info" -> subject(arg("subjectId"))?.let { s ->
                JsonObject().apply { addProperty("subjectId", s.get("subjectId").asString); add("seasons", seasons(s)) }
            }
            "/subject-api/resource" -> subject(arg("subjectId"))?.let { s ->
                episodes(s, arg("se")?.toIntOrNull() ?: 1, arg("epFrom")?.toIntOrNull() ?: 1, arg("epTo")?.toIntOrNull() ?: 1, arg("resolution")?.toIntOrNull() ?: 0)
            }
            "/subject-api/detail-rec", "/subject/detail-rec" -> subject(arg("subjectId"))?.let { s ->
                val related = subjects().filter { it !== s && it.get("genre").asString == s.get("genre").asString } +
                    subjects().filter { it !== s && it.get("genre").asString != s.get("genre").asString }
                JsonObject().apply { add("items", cardsOf(related)); add("pager", pager(1, false, related.size)) }
            }
            "/subject-api/list" -> list(body)
            "/subject-api/filter-items" -> JsonObject().apply { add("typeList", movies.getAsJsonArray("channels")) }
            "/subject-api/top" -> top(arg("type") ?: "", arg("page")?.toIntOrNull() ?: 1, arg("perPage")?.toIntOrNull() ?: 10)
            "/tab/ranking-list" -> ranking(arg("categoryType"), arg("page")?.toIntOrNull() ?: 1, arg("perPage")?.toIntOrNull() ?: 10)
            "/subject-api/search-rank/v2" -> JsonObject().apply { add("everyoneSearch", cards(movies.getAsJsonArray("search_rank"))) }
            "/subject-api/search/v2" -> search(arg("keyword") ?: "", arg("page")?.toIntOrNull() ?: 1, arg("perPage")?.toIntOrNull() ?: 15)
            "/subject-api/staff-info" -> staff(arg("staffId"))?.let { p ->
                p.deepCopy().apply { addProperty("subjectNum", filmography(p).size) }
            }
            "/subject-api/staff-subject-list" -> staff(arg("staffId"))?.let { p ->
                val all = filmography(p)
                val start = arg("start")?.toIntOrNull() ?: 1
                val end = arg("end")?.toIntOrNull() ?: 20
                val slice = all.drop(start - 1).take((end - start + 1).coerceAtLeast(0))
                JsonObject().apply { add("items", cardsOf(slice)); add("pager", pager(1, end < all.size, all.size)) }
            }
            "/playlist/content" -> subjects().filter { it.get("subjectType").asInt == 7 }.let { shorts ->
                JsonObject().apply { add("items", cardsOf(shorts)); add("pager", pager(1, false, shorts.size)) }
            }
            "/post-api/get" -> reels().firstOrNull { it.get("postId").asString == arg("postId") }?.let { post(it) }
            "/post-api/recommend" -> {
                // Page 0 with a nickname: that author's posts; pages from 1: every post, two a page.
                val page = arg("page")?.toIntOrNull() ?: 1
                val nickname = arg("nickname")
                val all = if (page == 0 && nickname != null) reels().filter { it.get("nickname").asString == nickname } else reels()
                val slice = if (page == 0) all else pageOf(all, page, 2)
                JsonObject().apply { add("items", JsonArray().apply { slice.forEach { add(post(it)) } }); add("pager", pager(page, page in 1 until (all.size + 1) / 2, all.size)) }
            }
            "/post-api/comments" -> reels().firstOrNull { it.get("postId").asString == arg("postId") }?.let { p ->
                val page = arg("page")?.toIntOrNull() ?: 1
                val all = p.getAsJsonArray("comments").map { it.asJsonObject }
                JsonObject().apply {
                    add("items", JsonArray().apply { pageOf(all, page, 2).forEach { add(it) } })
                    add("pager", pager(page, page * 2 < all.size, all.size))
                }
            }
            else -> null
        }
        val reply = if (data == null) StubBackend.Reply(200, JsonObject().apply { addProperty("code", 404); addProperty("message", "Not found") })
        else StubBackend.Reply(200, JsonObject().apply { addProperty("code", 0); addProperty("message", "ok"); add("data", data) })
        StubBackend.send(exchange, reply, null)
        return true
    }

    private fun reels(): List<JsonObject> = movies.getAsJsonArray("reels").map { it.asJsonObject }

    private fun post(r: JsonObject): JsonObject = JsonObject().apply {
        val id = r.get("postId").asString
        addProperty("postId", id); add("description", r.get("description"))
        add("user", JsonObject().apply { add("nickname", r.get("nickname")) })
        add("cover", JsonObject().apply { addProperty("url", "$base/media/reels/$id.jpg") })
        add("media", JsonObject().apply { add("video", JsonArray().apply { add(JsonObject().apply { addProperty("url", "$base/media/reels/$id.mp4") }) }) })
    }

    private fun tabOperating(tabId: String): JsonObject {
        val blocks = JsonArray()
        movies.getAsJsonObject("tab_blocks").getAsJsonArray(tabId)?.forEach { b ->
            val block = b.asJsonObject
            blocks.add(JsonObject().apply {
                add("blockId", block.get("blockId")); add("blockType", block.get("blockType")); add("blockName", block.get("blockName"))
                add("script", JsonObject().apply { add("subjects", cards(block.getAsJsonArray("subjectIds"))) })
            })
        }
        val trending = movies.getAsJsonObject("trending").getAsJsonArray(tabId)
        return JsonObject().apply {
            add("blocks", blocks)
            addProperty("version", "v-$tabId")
            if (trending != null) addProperty("trendingTitle", "Trending now")
            add("pageResponse", JsonObject().apply { addProperty("isNext", trending != null && trending.size() > 0) })
        }
    }

    /** Page 1 is the tab's operating page; trending pages follow it from page 2. */
    private fun trending(tabId: String, page: Int): JsonObject {
        val ids = movies.getAsJsonObject("trending").getAsJsonArray(tabId)?.map { it.asString }.orEmpty()
        val perPage = movies.get("per_page_trending").asInt
        val slice = pageOf(ids, page - 1, perPage)
        val hasNext = (page - 1) * perPage < ids.size
        return JsonObject().apply {
            addProperty("trendingTitle", "Trending now")
            add("pageList", JsonObject().apply {
                add("blocks2", JsonArray().apply {
                    add(JsonObject().apply { addProperty("isBlocks", false); add("allTrendingSubjects", cards(JsonArray().apply { slice.forEach { add(it) } })) })
                })
                add("nextPage", JsonObject().apply { addProperty("page", page + 1); addProperty("hasNext", hasNext) })
            })
        }
    }

    private fun typeList(tabId: String): JsonObject {
        val list = movies.getAsJsonObject("type_lists").getAsJsonObject(tabId) ?: JsonObject()
        return JsonObject().apply {
            list.get("trendingTitle")?.let { add("trendingTitle", it) }
            addProperty("version", "t-$tabId")
            add("pageBlocks", JsonObject().apply {
                add("blocks2", JsonArray().apply { add(JsonObject().apply { add("streams", cards(list.getAsJsonArray("subjectIds"))) }) })
            })
            add("pageList", JsonObject().apply { add("nextPage", JsonObject().apply { addProperty("page", 1); addProperty("hasNext", false) }) })
        }
    }

    private fun seasons(s: JsonObject): JsonArray = JsonArray().apply {
        s.getAsJsonArray("seasons").forEach { se ->
            add(JsonObject().apply {
                add("se", se.asJsonObject.get("se")); add("maxEp", se.asJsonObject.get("eps"))
                add("resolutions", JsonArray().apply {
                    s.getAsJsonArray("resolutions").forEach { r -> add(JsonObject().apply { add("resolution", r); add("epNum", se.asJsonObject.get("eps")) }) }
                })
            })
        }
    }

    private fun detail(s: JsonObject): JsonObject = card(s).apply {
        add("staffList", JsonArray().apply {
            s.getAsJsonArray("staff")?.forEach { id -> staff(id.asString)?.let { p -> add(JsonObject().apply { add("staffId", p.get("staffId")); add("name", p.get("name")) }) } }
        })
        addProperty("totalEpisode", s.getAsJsonArray("seasons").sumOf { it.asJsonObject.get("eps").asInt })
    }

    /** Episodes epFrom..epTo of season [se] at [resolution] (the nearest one the subject has, 0 meaning its best). */
    private fun episodes(s: JsonObject, se: Int, epFrom: Int, epTo: Int, resolution: Int): JsonObject {
        val id = s.get("subjectId").asString
        val maxEp = s.getAsJsonArray("seasons").firstOrNull { it.asJsonObject.get("se").asInt == se }?.asJsonObject?.get("eps")?.asInt ?: 0
        val resolutions = s.getAsJsonArray("resolutions").map { it.asInt }
        val res = if (resolution in resolutions) resolution else resolutions.max()
        val list = JsonArray()
        for (ep in epFrom..minOf(epTo, maxEp)) list.add(JsonObject().apply {
            addProperty("subjectId", id); addProperty("se", se); addProperty("ep", ep); addProperty("resolution", res)
            addProperty("title", "${s.get("title").asString} S${se}E$ep")
            addProperty("resourceLink", "$base/media/$id/$se/$ep/$res.mp4")
        })
        return JsonObject().apply { add("list", list); add("pager", pager(1, epTo < maxEp, maxEp)) }
    }

    private fun list(body: JsonObject): JsonObject {
        fun f(name: String) = body.get(name)?.takeIf { !it.isJsonNull }?.asString?.takeIf { it.isNotEmpty() && it != "All" }
        val channel = f("channelId")?.toIntOrNull()
        val matches = subjects().filter { s ->
            (channel == null || s.get("channelId").asInt == channel) &&
                (f("genre") == null || s.get("genre").asString.equals(f("genre"), true)) &&
                (f("country") == null || s.get("countryName").asString.equals(f("country"), true)) &&
                (f("year") == null || s.get("releaseDate").asString == f("year")) &&
                (f("rate") == null || s.get("imdbRatingValue").asString.toDouble().let { r ->
                    val (lo, hi) = f("rate")!!.split('-').map { it.toDouble() }
                    r in lo..hi
                })
        }.let { found -> if (f("sort") == "Rating") found.sortedByDescending { it.get("imdbRatingValue").asString.toDouble() } else found }
        val page = f("page")?.toIntOrNull() ?: 1
        val perPage = f("perPage")?.toIntOrNull() ?: 12
        return JsonObject().apply {
            add("items", cardsOf(pageOf(matches, page, perPage)))
            add("pager", pager(page, page * perPage < matches.size, matches.size))
        }
    }

    private fun top(type: String, page: Int, perPage: Int): JsonObject {
        val matches = subjects().filter { it.get("genre").asString.equals(type, true) || type.isEmpty() }
            .sortedByDescending { it.get("imdbRatingValue").asString.toDouble() }
        return JsonObject().apply { add("items", cardsOf(pageOf(matches, page, perPage))); add("pager", pager(page, page * perPage < matches.size, matches.size)) }
    }

    private fun ranking(categoryType: String?, page: Int, perPage: Int): JsonObject {
        val categories = movies.getAsJsonArray("ranking_categories")
        val type = categoryType ?: categories[0].asJsonObject.get("type").asString
        val ids = movies.getAsJsonObject("rankings").getAsJsonArray(type)?.map { it.asString }.orEmpty()
        return JsonObject().apply {
            add("categoryList", categories)
            add("subjects", cards(JsonArray().apply { pageOf(ids, page, perPage).forEach { add(it) } }))
            add("pager", pager(page, page * perPage < ids.size, ids.size))
        }
    }

    private fun search(keyword: String, page: Int, perPage: Int): JsonObject {
        val matches = subjects().filter { s ->
            listOf("title", "genre", "countryName").any { s.get(it).asString.contains(keyword, ignoreCase = true) }
        }
        return JsonObject().apply {
            add("results", JsonArray().apply {
                add(JsonObject().apply { addProperty("topicType", "SUBJECT"); add("subjects", cardsOf(pageOf(matches, page, perPage))) })
            })
            add("pager", pager(page, page * perPage < matches.size, matches.size))
        }
    }

    private fun staff(id: String?): JsonObject? =
        movies.getAsJsonArray("staff").map { it.asJsonObject }.firstOrNull { it.get("staffId").asString == id }

    private fun filmography(p: JsonObject): List<JsonObject> =
        subjects().filter { s -> s.getAsJsonArray("staff")?.any { it.asString == p.get("staffId").asString } == true }

    /** A tiny stand-in media file: an image's bytes, or for an episode 20 s of silence (8-bit mono WAV at 4 kHz) that the player can play. */
    private fun sendMedia(exchange: HttpExchange): Boolean {
        val image = exchange.requestURI.path.endsWith(".jpg")
        val bytes = if (image) ByteArray(2048) { (it * 31 + exchange.requestURI.path.length).toByte() } else {
            val rate = 4000
            val samples = rate * 20
            java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN).apply {
                put("RIFF".toByteArray()).putInt(36 + samples).put("WAVE".toByteArray())
                put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate).putShort(1).putShort(8)
                put("data".toByteArray()).putInt(samples)
                repeat(samples) { put(128.toByte()) }
            }.array()
        }
        exchange.responseHeaders.add("Content-Type", if (image) "image/jpeg" else "audio/wav")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
        exchange.responseBody.close()
        return true
    }
}
