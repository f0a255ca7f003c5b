/*
 * Reaches the network for the music screens: host settings, innertube calls for search and search
 * history, and the media3 DownloadManager that holds offline songs. RemoteDataSource and
 * DownloadUtil are created lazily as singletons, each built once under a lock and then shared. All
 * callers therefore use one OkHttpClient and one download cache. Remote calls run on
 * Dispatchers.IO inside post and report through onSuccess and onError callbacks instead of
 * throwing.
 */
package com.albelia.app.presentation.music

import android.content.Context
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import com.albelia.app.data.dto.MusicData
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.File
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The hosts the music screens call. Each is a setting (a system property) that the tests and the
 * start command point at the local stand-in; the defaults are the real hosts.
 */
object MusicHosts {
    val lrcLib: String get() = System.getProperty("albelia.lrclib.url")?.trimEnd('/') ?: "https://lrclib.net"
    val innertube: String get() = System.getProperty("albelia.innertube.url")?.trimEnd('/') ?: "https://music.youtube.com/youtubei/v1"
}

/** The search filters of the music search, with the value innertube's search takes. */
enum class SearchFilter(val value: String) {
    SONGS("songs"), VIDEOS("videos"), ALBUMS("albums"), ARTISTS("artists"), PLAYLISTS("playlists");

    companion object {
        /**
         * Matches either the value or the enum name, ignoring case, so "Albums" and "ALBUMS" both
         * give ALBUMS; an unknown name falls back to SONGS.
         */
        fun fromString(name: String): SearchFilter = values().firstOrNull { it.value.equals(name, true) || it.name.equals(name, true) } ?: SONGS
    }
}

/** A music search answer. */
data class SearchResult(val results: List<MusicData> = emptyList())

/** Calls to the music account's innertube API (likes, search, search history). */
class RemoteDataSource private constructor() {
    /**
     * One client for every call, sharing its connection pool.
     */
    private val client = OkHttpClient()
    private val gson = Gson()

    /**
     * Runs a blocking execute on the IO dispatcher. The body is read before the status is checked,
     * so it is consumed inside use either way. A non-2xx answer throws an IOException such as
     * "HTTP 404".
     */
    private suspend fun post(endpoint: String, postData: String): String = withContext(Dispatchers.IO) {
        val request = Request.Builder().url("${MusicHosts.innertube}/$endpoint")
            .post(postData.toRequestBody("application/json".toMediaType())).build()
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw java.io.IOException("HTTP ${response.code}")
            body
        }
    }

    suspend fun postMusicApi(endpoint: String, postData: String, context: Context, onSuccess: (String) -> Unit, onError: (String, Throwable?) -> Unit) {
        // Any exception, HTTP errors included, goes to onError with its message or "error";
        // onSuccess gets the raw body text.
        try { onSuccess(post(endpoint, postData)) } catch (e: Exception) { onError(e.message ?: "error", e) }
    }

    /**
     * Posts to the feedback endpoint a JSON object of the query and the remove_search_history
     * action; the answer body goes to onSuccess unparsed.
     */
    suspend fun deleteSearchHistory(query: String, context: Context, onSuccess: (String) -> Unit, onError: (String, Throwable?) -> Unit) =
        postMusicApi("feedback", gson.toJson(mapOf("query" to query, "action" to "remove_search_history")), context, onSuccess, onError)

    suspend fun search(query: String, filter: String, context: Context, onSuccess: (SearchResult) -> Unit, onError: (String, Throwable?) -> Unit) {
        try {
            // Parsing as a JSON object first sends a body that isn't an object to onError. Gson
            // then maps the object to SearchResult; since every field has a default, a missing
            // results field leaves an empty list.
            val json = JsonParser.parseString(post("search", gson.toJson(mapOf("query" to query, "filter" to filter)))).asJsonObject
            onSuccess(gson.fromJson(json, SearchResult::class.java))
        } catch (e: Exception) { onError(e.message ?: "error", e) }
    }

    companion object {
        @Volatile private var instance: RemoteDataSource? = null
        /**
         * Double-checked locking on the volatile field, so concurrent first calls still build only
         * one instance.
         */
        fun getInstance(): RemoteDataSource = instance ?: synchronized(this) { instance ?: RemoteDataSource().also { instance = it } }
    }
}

/** One offline download: its request (id, title bytes) and whether it is being removed. */
data class DownloadEntry(val request: androidx.media3.exoplayer.offline.DownloadRequest, val isRemoved: Boolean)

/** The media3 download manager of offline songs (its index tells which songs are downloaded). */
class DownloadUtil private constructor(context: Context) {
    /**
     * SimpleCache allows one instance per folder, which is a reason this sits in a singleton.
     * NoOpCacheEvictor keeps downloads until they are removed. Downloads run on one worker thread.
     */
    private val manager: DownloadManager = DownloadManager(
        context,
        StandaloneDatabaseProvider(context),
        SimpleCache(File(context.filesDir, "music_downloads"), NoOpCacheEvictor(), StandaloneDatabaseProvider(context)),
        DefaultHttpDataSource.Factory(),
        Executors.newSingleThreadExecutor()
    )

    fun getDownloadManager(): DownloadManager = manager

    companion object {
        @Volatile private var instance: DownloadUtil? = null
        /**
         * Only the application context is kept, so the long-lived instance holds no activity.
         */
        fun getInstance(context: Context): DownloadUtil =
            instance ?: synchronized(this) { instance ?: DownloadUtil(context.applicationContext).also { instance = it } }

        /** Every download the index holds, marked removed when it is being taken away. */
        fun getDownloads(context: Context): List<DownloadEntry> {
            // Reads every stored download through the index cursor; use closes the cursor even if
            // building the list fails.
            val cursor = getInstance(context).getDownloadManager().downloadIndex.getDownloads()
            // A download counts as removed only while its state is STATE_REMOVING; every other
            // state, failed ones included, gives false.
            return cursor.use { buildList { while (it.moveToNext()) add(DownloadEntry(it.download.request, it.download.state == Download.STATE_REMOVING)) } }
        }
    }
}
