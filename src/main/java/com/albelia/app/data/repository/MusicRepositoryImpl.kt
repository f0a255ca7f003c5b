/*
 * Serves MusicRepository mostly by calling the backend's api/music endpoints through [MusicApi]
 * and wrapping every outcome in a Result. The JSON comes back either as plain Gson maps and lists
 * or parsed into typed classes. get and post build the path, drop null query values and turn any
 * exception into a failure. Song lists pass through songs, which accepts a bare array or the first
 * array found under one of several keys. Liked songs, downloads, local playlists, recent items and
 * play history come from on-device stores. getStreamUrl checks cache before the network and writes
 * a fresh URL back.
 */
package com.albelia.app.data.repository

import android.app.Application
import api.MusicApi
import app.cache.DownloadedSongDao
import app.cache.LikedSongDao
import app.cache.LocalMediaDao
import com.albelia.app.data.cache.MusicCacheRepository
import com.albelia.app.data.cache.MusicDatabase
import com.albelia.app.data.cache.MusicPreferencesDataStore
import com.albelia.app.data.dto.AddPlaylistItemsRequest
import com.albelia.app.data.dto.AlbumDetail
import com.albelia.app.data.dto.GenreBrowseResponse
import com.albelia.app.data.dto.ArtistData
import com.albelia.app.data.dto.CreatePlaylistRequest
import com.albelia.app.data.dto.MusicApiResponse
import com.albelia.app.data.dto.MusicAuthStatus
import com.albelia.app.data.dto.MusicAuthStoreRequest
import com.albelia.app.data.dto.MusicData
import com.albelia.app.data.dto.MusicStreamData
import com.albelia.app.data.dto.ReorderPlaylistRequest
import com.albelia.app.data.dto.SimilarSection
import com.albelia.app.data.dto.StreamFormatsResponse
import com.albelia.app.data.dto.TrackActivityRequest
import com.albelia.app.data.local.db.LocalSongRepository
import com.albelia.app.domain.repository.MusicRepository
import com.albelia.app.presentation.music.HomeData
import com.albelia.app.presentation.music.MusicAuthInfo
import com.albelia.app.presentation.music.NetworkResult
import com.albelia.app.presentation.music.PlayedTrack
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The music repository over the backend's music API (api/music/...): each call answers with the
 * backend's JSON as maps and lists, or the typed form its callers read. The local library parts
 * (liked songs, recent items, played history) live on the device. A song's stream URL is kept in
 * [cache] for six hours; expired cache rows are purged when the repository starts.
 */
class MusicRepositoryImpl(
    val api: MusicApi,
    private val app: Application,
    private val likedSongDao: LikedSongDao,
    private val localMediaDao: LocalMediaDao,
    private val cache: MusicCacheRepository,
    private val newPipeExtractor: NewPipeMusicExtractor
) : MusicRepository {
    /**
     * A single Gson instance does every conversion here and also backs prefs.
     */
    private val gson = Gson()
    /**
     * Built on first use, so the preferences store exists only once recent items or the current
     * song are saved.
     */
    private val prefs by lazy { MusicPreferencesDataStore(app, gson) }
    /**
     * Looked up from the database singleton on every access rather than passed in.
     */
    private val downloadedSongDao: DownloadedSongDao get() = MusicDatabase.getInstance(app).downloadedSongDao()
    /**
     * Launched on its own IO scope with no link to any lifecycle. Construction does not wait for
     * it, so the purge may still be running when the first calls arrive.
     */
    init { CoroutineScope(Dispatchers.IO).launch { cache.purgeExpired() } }
    private val searchHistory by lazy { LocalSearchHistoryStore(app) }

    /**
     * Gson parses into Any, which gives maps for objects, lists for arrays and Double for every
     * number.
     */
    private fun plain(json: JsonElement): Any? = gson.fromJson(json, Any::class.java)
    private fun <T> typed(json: JsonElement, type: Class<T>): T = gson.fromJson(json, type)
    /**
     * An array is used as it is. For an object, the first key among results, items, songs, tracks
     * and data whose value is an array wins, so {"items":[…],"data":[…]} reads items. Null, a
     * primitive, or an object with none of these keys gives an empty list.
     */
    private fun songs(json: JsonElement?): List<MusicData> {
        if (json == null || json.isJsonNull) return emptyList()
        val list = when {
            json.isJsonArray -> json
            json.isJsonObject -> listOf("results", "items", "songs", "tracks", "data").firstNotNullOfOrNull { k -> json.asJsonObject.get(k)?.takeIf { it.isJsonArray } }
            else -> null
        } ?: return emptyList()
        // The TypeToken keeps the element type, so each element becomes a MusicData rather than a
        // map.
        return gson.fromJson(list, object : TypeToken<List<MusicData>>() {}.type)
    }

    /**
     * Null query values are dropped and the rest are turned into strings, so ("limit" to null)
     * sends no limit and ("limit" to 20) sends "20". The !! turns a JSON null body into an
     * exception, which runCatching returns as a failure.
     */
    private suspend fun get(path: String, vararg query: Pair<String, Any?>): Result<Any> = runCatching {
        plain(api.get("api/music/$path", query.filter { it.second != null }.associate { it.first to it.second.toString() }))!!
    }

    /**
     * The body goes to the API as it is given. Any exception, a null parse included, comes back as
     * a failure.
     */
    private suspend fun post(path: String, body: Any): Result<Any> = runCatching { plain(api.post("api/music/$path", body))!! }

    override suspend fun search(query: String, filter: String?, limit: Int?) = get("search", "q" to query, "filter" to filter, "limit" to limit)
    override suspend fun getSuggestions(query: String): Result<Any> = SuggestionsCall(this, query)()
    /**
     * Only quickPicks is read from the home payload, and a null limit asks for 3. A body that is
     * not an object makes asJsonObject throw, which becomes a failure.
     */
    override suspend fun getHome(limit: Int?): Result<HomeData> = runCatching {
        HomeData(quickPicks = songs(api.get("api/music/home", mapOf("limit" to (limit ?: 3).toString())).asJsonObject.get("quickPicks")))
    }
    override suspend fun getGlobalTrending(limit: Int?) = get("trending", "limit" to limit)
    override suspend fun getRegionalTrending(region: String?, limit: Int?) = get("trending", "region" to region, "limit" to limit)
    /**
     * region is sent only when given, and limit defaults to 50. Only the recommendations list is
     * kept.
     */
    override suspend fun getRecommendations(region: String?, limit: Int?): Result<MusicApiResponse> = runCatching {
        val json = api.get("api/music/recommendations", listOfNotNull(region?.let { "region" to it }, "limit" to (limit ?: 50).toString()).toMap())
        MusicApiResponse(recommendations = songs(json.asJsonObject.get("recommendations")))
    }
    override suspend fun getSong(videoId: String): Result<MusicApiResponse> = runCatching { typed(api.get("api/music/song/$videoId"), MusicApiResponse::class.java) }
    override suspend fun getLyrics(videoId: String, targetLang: String?) = get("lyrics/$videoId", "lang" to targetLang)
    override suspend fun getSimilar(videoId: String, limit: Int) = get("similar/$videoId", "limit" to limit)
    override suspend fun getAlbum(browseId: String) = get("album/$browseId")
    override suspend fun getArtist(browseId: String) = get("artist/$browseId")
    override suspend fun getPlaylist(playlistId: String, limit: Int?) = get("playlist/$playlistId", "limit" to limit)
    /**
     * A cache hit returns without any network call. On a miss, the server's answer is returned as
     * it is and cached only when it has a non-empty URL, with a null mime type stored as "".
     */
    override suspend fun getStreamUrl(videoId: String): Result<MusicApiResponse.Stream> = runCatching {
        cache.cachedStream(videoId)?.let { return@runCatching MusicApiResponse.Stream(MusicStreamData(videoId, it.streamUrl, it.mimeType)) }
        typed(api.get("api/music/stream/$videoId"), MusicApiResponse.Stream::class.java).also { s ->
            s.data?.url?.takeIf { it.isNotEmpty() }?.let { cache.writeStreamCache(videoId, it, s.data.mimeType ?: "") }
        }
    }
    /**
     * getOrThrow rethrows the failure, so this call throws instead of returning a Result.
     */
    override suspend fun getStreamFormats(videoId: String): StreamFormatsResponse = StreamFormatsCall(this, videoId)().getOrThrow()
    override suspend fun getWatchNext(videoId: String, playlistId: String?, limit: Int?) = get("watch-next/$videoId", "playlistId" to playlistId, "limit" to limit)
    override suspend fun getLikedSongs(limit: Int?) = get("liked", "limit" to limit)
    override suspend fun rateSong(videoId: String, rating: String) = post("rate", mapOf("videoId" to videoId, "rating" to rating))
    /**
     * Always returns a flow that wraps likedSongDao.observeAll().
     */
    override suspend fun getLikedSongsLocal(): Flow<List<MusicData>>? = LikedSongsMusicFlow(likedSongDao.observeAll())
    /**
     * Liking stores the converted song. Unliking deletes by videoId, and a song with no videoId is
     * left as it is.
     */
    override suspend fun toggleLikedSongLocal(song: MusicData, isLiked: Boolean) {
        if (isLiked) likedSongDao.insertLikedSong(song.toLikedSong()) else likedSongDao.deleteLikedSong(song.videoId ?: return)
    }
    override suspend fun getHistory() = get("history")
    override suspend fun trackActivity(request: TrackActivityRequest) = post("activity", request)
    /**
     * Library playlists and library songs ask for 25 items when no limit is given.
     */
    override suspend fun getLibraryPlaylists(limit: Int?): Result<MusicApiResponse> = runCatching { typed(api.get("api/music/library/playlists", mapOf("limit" to (limit ?: 25).toString())), MusicApiResponse::class.java) }
    override suspend fun getLibraryAlbums(limit: Int?) = get("library/albums", "limit" to limit)
    override suspend fun getLibraryArtists(limit: Int?) = get("library/artists", "limit" to limit)
    override suspend fun getLibrarySongs(limit: Int?): Result<MusicApiResponse> = runCatching { typed(api.get("api/music/library/songs", mapOf("limit" to (limit ?: 25).toString())), MusicApiResponse::class.java) }
    override suspend fun getMusicHistory(limit: Int?) = get("history", "limit" to limit)
    override suspend fun getArtistAlbumsFull(channelId: String, params: String?) = get("artist/$channelId/albums", "params" to params)
    override suspend fun browse(browseId: String, params: String?) = get("browse/$browseId", "params" to params)
    override suspend fun getHomeSections(country: String?) = get("home/sections", "country" to country)
    override suspend fun getQuickPicks(country: String?) = get("quick-picks", "country" to country)
    override suspend fun getMoods() = get("moods")
    /**
     * Returns the DAO's list typed as Any inside the Result.
     */
    override suspend fun getLocalSongs(): Result<Any> = runCatching { localMediaDao.getAllLocalMedia() }
    override suspend fun syncLocalMedia() {}
    /**
     * Each downloaded row becomes a song with one artist holding the stored artistNames text, type
     * "song" and hasDownload true.
     */
    override suspend fun getDownloadedSongs(): Result<List<MusicData>> = runCatching {
        downloadedSongDao.getAll().map { s ->
            MusicData(videoId = s.videoId, title = s.title, artists = listOf(ArtistData(s.artistNames)), artist = s.artistNames,
                thumbnailUrl = s.thumbnailUrl, durationSeconds = s.durationSeconds, type = "song", hasDownload = true)
        }
    }
    override suspend fun createPlaylist(request: CreatePlaylistRequest) = post("playlists", request)
    override suspend fun deletePlaylist(playlistId: String): Result<Any> = runCatching { plain(api.delete("api/music/playlists/$playlistId"))!! }
    override suspend fun addPlaylistItems(playlistId: String, request: AddPlaylistItemsRequest) = post("playlists/$playlistId/items", request)
    override suspend fun removePlaylistItems(playlistId: String, tracks: List<Map<String, String>>) = post("playlists/$playlistId/remove", mapOf("tracks" to tracks))
    override suspend fun reorderPlaylistItem(playlistId: String, request: ReorderPlaylistRequest) = post("playlists/$playlistId/reorder", request)
    override suspend fun subscribeArtist(browseId: String) = post("artists/$browseId/subscribe", emptyMap<String, String>())
    override suspend fun unsubscribeArtist(browseId: String) = post("artists/$browseId/unsubscribe", emptyMap<String, String>())
    override suspend fun getMusicAuthStatus(): Result<MusicAuthStatus> = runCatching { typed(api.get("api/music/auth/status"), MusicAuthStatus::class.java) }
    override suspend fun deleteMusicAuth(): Result<Any> = runCatching { plain(api.delete("api/music/auth"))!! }
    override suspend fun storeMusicAuth(request: MusicAuthStoreRequest) = post("auth", request)
    override suspend fun getOAuthInstructions() = get("auth/oauth")

    override suspend fun getSimilarRecommendations(videoId: String) = get("similar/$videoId")
    override suspend fun getArtistSimilarRecommendations(artist: String, limit: Int) = get("similar/artist", "artist" to artist, "limit" to limit)
    /**
     * Emits at most once, with the recommendations for no region and limit 20. A failure ends the
     * flow without any emission.
     */
    override fun getGenericRecommendations(): Flow<List<Any>> = flow {
        getRecommendations(null, 20).onSuccess { emit(it.recommendations) }
    }
    /**
     * Parses the watch-next answer through songs, so any shape that songs accepts works.
     */
    override suspend fun getNextTracks(videoId: String): Result<MusicApiResponse> = runCatching {
        MusicApiResponse(songs = songs(api.get("api/music/watch-next/$videoId")))
    }
    override suspend fun getExploreData() = get("explore")
    override suspend fun saveRecentItems(items: List<MusicData>) = prefs.saveList(0, items)
    /**
     * Builds a new LocalPlaylistRepository on each call and appends the song after the playlist's
     * last one. Artists are joined with ", ", the last thumbnail is used, and a missing duration
     * becomes "", which counts as 0 seconds. Any exception gives false.
     */
    override suspend fun addSongToLocalPlaylist(playlistId: Long, song: MusicData): Boolean = runCatching {
        LocalPlaylistRepository(com.albelia.app.data.cache.MusicDatabase.getInstance(app).localPlaylistDao()).addToPlaylist(playlistId,
            com.albelia.app.presentation.music.PlaylistTrack(song.videoId ?: "", song.title, song.artists.joinToString(", ") { it.name },
                song.thumbnails?.lastOrNull()?.url, song.duration ?: ""))
    }.isSuccess
    /**
     * Returns true only when the backend call succeeded.
     */
    override suspend fun addSongToPlaylist(playlistId: String, videoId: String): Boolean =
        addPlaylistItems(playlistId, AddPlaylistItemsRequest(listOf(videoId))).isSuccess
    override suspend fun clearPlaybackState() = prefs.saveCurrentSong(null)
    override suspend fun clearSearchHistory() = searchHistory.clear(LocalSearchHistoryStore.CATEGORY_MUSIC)
    /**
     * Returns the last 100 plays of every data type, newest first. The fourth PlayedTrack value is
     * always "".
     */
    override suspend fun getPlayedHistory(): List<PlayedTrack> = LocalSongRepository.playHistoryDao().getRecentPlays(100).map {
        PlayedTrack(it.title, it.videoId, it.thumbnail, "")
    }
    override suspend fun ensureClientInit(): Boolean = false
    override suspend fun initAuth() {}
    override suspend fun browseAlbum(browseId: String): Result<Any> = runCatching { typed(api.get("api/music/album/$browseId"), AlbumDetail::class.java) }
    override suspend fun browseArtist(browseId: String) = getArtist(browseId)
    /**
     * Sends params only when it is non-null.
     */
    override suspend fun browseArtistSubPage(channelId: String, params: String?): Result<List<MusicData>> = runCatching {
        songs(api.get("api/music/artist/$channelId/albums", listOfNotNull(params?.let { "params" to it }).toMap()))
    }
    override suspend fun browseCategory(browseId: String): Result<List<MusicData>> = runCatching { songs(api.get("api/music/browse/$browseId")) }
    /**
     * Each genre section keeps its title and items as a SimilarSection.
     */
    override suspend fun browseGenrePlaylists(browseId: String): Result<List<SimilarSection>> = runCatching {
        typed(api.get("api/music/genre/$browseId"), GenreBrowseResponse::class.java).sections.map { SimilarSection(it.title, it.items) }
    }
    /**
     * The browse result becomes one section under the given title. A failure passes through map
     * unchanged.
     */
    override suspend fun browseGenre(browseId: String, title: String): Result<List<SimilarSection>> =
        browseCategory(browseId).map { listOf(SimilarSection(title, it)) }
    override suspend fun fetchHistory(): Result<List<MusicData>> = runCatching { songs(api.get("api/music/history")) }
    /**
     * Both outcomes come from the same call. Error carries the exception's message, which can be
     * null.
     */
    override suspend fun fetchLibraryAlbums(): NetworkResult<List<MusicData>> =
        runCatching { songs(api.get("api/music/library/albums")) }.fold({ NetworkResult.Success(it) }, { NetworkResult.Error(it.message) })
    override suspend fun getAuthState(): NetworkResult<MusicAuthInfo> =
        runCatching { typed(api.get("api/music/auth/status"), MusicAuthInfo::class.java) }.fold({ NetworkResult.Success(it) }, { NetworkResult.Error(it.message) })
    /**
     * These three calls discard the Result, so callers learn of neither success nor failure.
     */
    override suspend fun followArtist(browseId: String, name: String) { subscribeArtist(browseId) }
    override suspend fun unfollowArtist(browseId: String) { unsubscribeArtist(browseId) }
    override suspend fun disconnectMusic() { deleteMusicAuth() }
}
