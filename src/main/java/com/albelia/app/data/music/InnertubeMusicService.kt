/*
 * Turns innertube answers into the app's MusicData list items and fetches them over HTTP. The init
 * block sets the shared ClientConfig locale, the lazy client reads it, and browse, next and search
 * return raw JSON that callers pass to items, continuation or header. Items are found by walking
 * the whole answer in collect and turning each known renderer into a MusicItem with row, card or
 * queueRow. Each MusicItem then becomes MusicData with fromSong, fromAlbum or fromPlaylist.
 */
package com.albelia.app.data.music

import models.LocaleSettings
import app.innertube.models.MusicArtistPage
import models.MusicItem
import models.MusicPlaylist
import app.innertube.models.MusicPlaylistItem
import models.MusicSong
import models.NamedRef
import com.albelia.app.data.dto.AlbumData
import com.albelia.app.data.dto.ArtistData
import com.albelia.app.data.dto.MusicData
import com.albelia.app.data.dto.ThumbnailData
import client.ClientConfig
import app.ai.requests.AiApiClient
import app.ai.requests.NextPageRequest
import app.ai.requests.SearchRequest
import app.client.ClientProfile
import app.client.ContextParams
import com.albelia.app.presentation.music.MusicHosts
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class InnertubeMusicService @Inject constructor() {

    /**
     * Runs before the lazy client is first read, so the client picks up this locale; an empty
     * device language falls back to "en" and an empty country to "US".
     */
    init {
        val language = Locale.getDefault().language.ifEmpty { "en" }
        val country = Locale.getDefault().country.ifEmpty { "US" }
        ClientConfig.context.locale = LocaleSettings(gl = country, hl = language)
    }

    /**
     * The same Json instance serves both the client's content negotiation and answer(), so unknown
     * renderer fields never make parsing fail.
     */
    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false }

    /** The innertube client; its base URL is the `albelia.innertube.url` setting ([MusicHosts.innertube]). */
    val client: AiApiClient by lazy {
        val locale = ClientConfig.context.locale
        AiApiClient().apply {
            httpClient = HttpClient(OkHttp) {
                // With expectSuccess Ktor throws on any non-2xx status, so answer() only ever
                // parses success bodies.
                expectSuccess = true
                install(ContentNegotiation) { json(json) }
                // The trailing slash keeps relative request paths under the configured host
                // instead of replacing its last path segment.
                defaultRequest { url(MusicHosts.innertube + "/") }
            }
            baseUrl = ContextParams(locale.gl, locale.hl)
            // When the system property is unset the key is an empty string rather than null.
            apiKey = System.getProperty("albelia.innertube.key").orEmpty()
            this.locale = locale.hl
            headers = emptyMap()
        }
    }

    /**
     * The request result must be an HttpResponse; any other type fails the cast with a
     * ClassCastException before the body is read.
     */
    private suspend fun answer(response: Any?): JsonElement = json.parseToJsonElement((response as HttpResponse).bodyAsText())

    /** innertube `browse`: a page by [browseId] (and [params]), or the page after [continuation]. */
    suspend fun browse(browseId: String?, params: String? = null, continuation: String? = null): JsonElement =
        answer(client.send(ClientProfile.WEB_REMIX, browseId, continuation, params))

    /** innertube `next`: the songs that play after [videoId]. */
    suspend fun next(videoId: String, playlistId: String? = null, continuation: String? = null): JsonElement =
        answer(NextPageRequest(client, ClientProfile.WEB_REMIX, videoId, playlistId, continuation, null, null, null)())

    /** innertube `search` for [query]; [params] picks the filter. */
    suspend fun search(query: String, params: String? = null, continuation: String? = null): JsonElement =
        answer(SearchRequest(client, ClientProfile.WEB_REMIX, query, params.orEmpty(), continuation)())

    /** The songs, albums, playlists and artists of an innertube answer, in page order. */
    fun items(answer: JsonElement): List<MusicData> = buildList { collect(answer) { toMusicData(it)?.let(::add) } }

    /** The token of the page after this one, if there is one. */
    fun continuation(answer: JsonElement): String? = when (answer) {
        is JsonObject -> (answer["nextContinuationData"] as? JsonObject)?.text("continuation")
            ?: (answer["continuationCommand"] as? JsonObject)?.text("token")
            ?: answer.values.firstNotNullOfOrNull { continuation(it) }
        is JsonArray -> answer.firstNotNullOfOrNull { continuation(it) }
        else -> null
    }

    /** A browse page's header renderer (title, subtitle, description, thumbnail). */
    fun header(answer: JsonElement): JsonObject? =
        (answer as? JsonObject)?.get("header").obj()?.let { h -> h.values.firstOrNull() as? JsonObject }

    /**
     * Follows thumbnail, croppedSquareThumbnailRenderer and thumbnail, then takes the url of the
     * last entry in its thumbnails array; any missing step gives null.
     */
    fun headerThumbnail(header: JsonObject?): String? =
        (header.obj("thumbnail", "croppedSquareThumbnailRenderer", "thumbnail")?.get("thumbnails") as? JsonArray)?.lastOrNull().obj()?.text("url")

    /** The first run of a renderer's [key] text (title, subtitle, ...). */
    fun runText(obj: JsonObject?, key: String): String? = runs(obj, key).firstOrNull()?.text("text")

    /**
     * Gives null for a missing key, a non-primitive value or a JSON null.
     */
    private fun JsonObject.text(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull
    /**
     * Walks the keys in order and stops at null as soon as one step is not an object; with no keys
     * it only casts the receiver.
     */
    private fun JsonElement?.obj(vararg path: String): JsonObject? = path.fold(this as? JsonObject) { o, k -> o?.get(k) as? JsonObject }
    /**
     * Yields an empty list when the key, its runs array or any object entry is missing.
     */
    private fun runs(obj: JsonObject?, key: String): List<JsonObject> = ((obj?.get(key) as? JsonObject)?.get("runs") as? JsonArray)?.mapNotNull { it as? JsonObject }.orEmpty()
    private fun browseIdOf(run: JsonObject?) = run.obj("navigationEndpoint", "browseEndpoint")?.text("browseId")
    /**
     * Tries three thumbnail paths in this order and uses the last thumbnail url of the first one
     * that has it; with none found it returns an empty string, never null.
     */
    private fun thumbnailOf(r: JsonObject): String =
        listOf(r.obj("thumbnail", "musicThumbnailRenderer", "thumbnail"), r.obj("thumbnailRenderer", "musicThumbnailRenderer", "thumbnail"), r.obj("thumbnail"))
            .firstNotNullOfOrNull { (it?.get("thumbnails") as? JsonArray)?.lastOrNull().obj()?.text("url") }.orEmpty()
    /**
     * Text without a colon gives null; the parts are folded base 60, so "3:25" gives 3*60+25 = 205
     * and "1:02:03" gives 3723, while non-numeric parts are skipped.
     */
    private fun durationOf(text: String?): Int? = text?.takeIf { ':' in it }?.split(':')?.mapNotNull { it.toIntOrNull() }?.fold(0) { acc, n -> acc * 60 + n }

    /** Walks the answer and hands on each list item it knows: list rows, cards and queue rows. */
    private fun collect(e: JsonElement, out: (MusicItem) -> Unit) {
        // Depth-first and in key order, so the items come out in page order.
        when (e) {
            is JsonArray -> e.forEach { collect(it, out) }
            is JsonObject -> e.forEach { (key, value) ->
                val r = value as? JsonObject
                val item = when (key) {
                    "musicResponsiveListItemRenderer" -> r?.let { row(it) }
                    "musicTwoRowItemRenderer" -> r?.let { card(it) }
                    "playlistPanelVideoRenderer" -> r?.let { queueRow(it) }
                    else -> null
                }
                // A recognised renderer that yields no item is still searched inside; one that
                // yields an item is not searched further, so nested rows inside it are not
                // reported twice.
                if (item != null) out(item) else collect(value, out)
            }
            else -> {}
        }
    }

    /**
     * Needs a title in the first flex column. With no playlistItemData videoId, the row is a
     * browse item if it has a browse endpoint and is otherwise dropped.
     */
    private fun row(r: JsonObject): MusicItem? {
        val columns = (r["flexColumns"] as? JsonArray)?.map { it.obj("musicResponsiveListItemFlexColumnRenderer") }.orEmpty()
        val title = runText(columns.getOrNull(0), "text") ?: return null
        val details = columns.drop(1).flatMap { runs(it, "text") }
        val videoId = r.obj("playlistItemData")?.text("videoId")
        val browseId = r.obj("navigationEndpoint", "browseEndpoint")?.text("browseId")
        // Later flex columns stand in for the subtitle here, so their artist runs and numeric year
        // run feed browseItem.
        if (videoId == null) return browseId?.let { browseItem(r, it, title, details) }
        return MusicSong(
            videoId = videoId, title = title,
            artists = details.filter { browseIdOf(it)?.startsWith("UC") == true }.map { NamedRef(it.text("text").orEmpty(), browseIdOf(it)) },
            album = details.firstOrNull { browseIdOf(it)?.startsWith("MPRE") == true }?.let { NamedRef(it.text("text").orEmpty(), browseIdOf(it)) },
            duration = durationOf(runText((r["fixedColumns"] as? JsonArray)?.firstOrNull().obj("musicResponsiveListItemFixedColumnRenderer"), "text")),
            thumbnailUrl = thumbnailOf(r)
        )
    }

    /**
     * A card without a title run, or with no browse id on its title run or on the card itself,
     * yields null.
     */
    private fun card(r: JsonObject): MusicItem? {
        val titleRun = runs(r, "title").firstOrNull() ?: return null
        val title = titleRun.text("text").orEmpty()
        val browseId = browseIdOf(titleRun) ?: r.obj("navigationEndpoint", "browseEndpoint")?.text("browseId") ?: return null
        return browseItem(r, browseId, title, runs(r, "subtitle"))
    }

    /** A list row or card without a video id, by its browse id: an album (MPRE), a playlist (VL) or an artist. */
    private fun browseItem(r: JsonObject, browseId: String, title: String, subtitle: List<JsonObject>): MusicItem {
        val artists = subtitle.filter { browseIdOf(it)?.startsWith("UC") == true }.map { NamedRef(it.text("text").orEmpty(), browseIdOf(it)) }
        return when {
            browseId.startsWith("MPRE") -> MusicArtistPage(browseId, null, title, artists,
                subtitle.firstNotNullOfOrNull { it.text("text")?.toIntOrNull() }, thumbnailOf(r))
            // The "VL" prefix is stripped, so "VLxyz" becomes playlist id "xyz".
            browseId.startsWith("VL") -> MusicPlaylist(browseId.removePrefix("VL"), title, artists.firstOrNull(), thumbnailOf(r))
            else -> MusicPlaylistItem(browseId, title, thumbnailOf(r))
        }
    }

    /**
     * Queue rows without a videoId are dropped. A missing title becomes an empty string, and
     * artists and album come from the longBylineText runs by the same "UC" and "MPRE" rules as
     * list rows.
     */
    private fun queueRow(r: JsonObject): MusicItem? {
        val videoId = r.text("videoId") ?: return null
        val byline = runs(r, "longBylineText")
        return MusicSong(videoId, runText(r, "title").orEmpty(),
            byline.filter { browseIdOf(it)?.startsWith("UC") == true }.map { NamedRef(it.text("text").orEmpty(), browseIdOf(it)) },
            byline.firstOrNull { browseIdOf(it)?.startsWith("MPRE") == true }?.let { NamedRef(it.text("text").orEmpty(), browseIdOf(it)) },
            durationOf(runText(r, "lengthText")), thumbnailOf(r))
    }

    /**
     * Any other MusicItem subtype maps to null and is left out of items(). MusicPlaylistItem gets
     * no thumbnail list when its url is null.
     */
    private fun toMusicData(item: MusicItem): MusicData? {
        return when (item) {
            is MusicSong -> fromSong(item)
            is MusicArtistPage -> fromAlbum(item)
            is MusicPlaylist -> fromPlaylist(item)
            is MusicPlaylistItem -> MusicData(
                id = item.browseId,
                title = item.title,
                thumbnails = item.thumbnailUrl?.let { listOf(ThumbnailData(it, 480, 360)) },
                entityType = "artist"
            )
            else -> null
        }
    }

    /**
     * A blank videoId gives null. For duration, 205 s formats as "3:25", and 3723 s as "2:03"
     * while durationSeconds keeps 3723.
     */
    fun fromSong(item: MusicSong): MusicData? {
        if (item.videoId.isBlank()) return null
        return MusicData(
            videoId = item.videoId,
            artists = item.artists.map { ArtistData(it.name, it.id) },
            album = item.album?.let { AlbumData(it.name, it.id) },
            // m:ss, whole hours are dropped
            duration = item.duration?.let { s -> "%d:%02d".format(s % 3600 / 60, s % 60) },
            durationSeconds = item.duration,
            thumbnails = listOf(ThumbnailData(item.thumbnailUrl, 480, 360)),
            isExplicit = item.isExplicit,
            title = item.title,
            entityType = "online"
        )
    }

    /**
     * Null artists become an empty list, and the year int becomes a string or stays null.
     */
    private fun fromAlbum(album: MusicArtistPage): MusicData {
        return MusicData(
            id = album.browseId,
            playlistId = album.playlistId,
            title = album.title,
            artists = album.artists?.map { ArtistData(it.name, it.id) } ?: emptyList(),
            year = album.year?.toString(),
            thumbnails = listOf(ThumbnailData(url = album.thumbnailUrl, width = 480, height = 360)),
            isExplicit = album.isExplicit,
            entityType = "album"
        )
    }

    /**
     * Only the playlist id (without "VL") is set, not id; the single author, if any, becomes a
     * one-element artists list.
     */
    private fun fromPlaylist(playlist: MusicPlaylist): MusicData {
        return MusicData(
            playlistId = playlist.playlistId,
            title = playlist.title,
            artists = playlist.author?.let { listOf(ArtistData(it.name, it.id)) } ?: emptyList(),
            thumbnails = listOf(ThumbnailData(url = playlist.thumbnailUrl, width = 480, height = 360)),
            entityType = "playlist"
        )
    }
}
