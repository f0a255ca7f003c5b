/*
 * Declares the music calls: online search and browse, song content, streaming, library and
 * playlist actions, music auth, and local storage of liked, recent and downloaded songs. Most
 * remote calls return Result<Any>, so the caller must cast or parse the payload itself. A few
 * return a typed MusicApiResponse, a list of MusicData, or the presentation layer's NetworkResult
 * instead. Some members step outside Result entirely: getStreamFormats and getPlayedHistory return
 * their values directly, getLikedSongsLocal hands back a nullable Flow, and the add-to-playlist
 * calls report their outcome as a Boolean.
 */
package com.albelia.app.domain.repository

import com.albelia.app.data.dto.AddPlaylistItemsRequest
import com.albelia.app.data.dto.CreatePlaylistRequest
import com.albelia.app.data.dto.MusicAuthStoreRequest
import com.albelia.app.data.dto.MusicData
import com.albelia.app.data.dto.ReorderPlaylistRequest
import com.albelia.app.data.dto.StreamFormatsResponse
import com.albelia.app.data.dto.TrackActivityRequest
import com.albelia.app.data.dto.MusicApiResponse
import com.albelia.app.data.dto.SimilarSection
import com.albelia.app.presentation.music.HomeData
import com.albelia.app.presentation.music.MusicAuthInfo
import com.albelia.app.presentation.music.NetworkResult
import com.albelia.app.presentation.music.PlayedTrack
import kotlinx.coroutines.flow.Flow

interface MusicRepository {
    // Search & Discovery
    suspend fun search(query: String, filter: String? = "songs", limit: Int? = 10): Result<Any>
    suspend fun getSuggestions(query: String): Result<Any>
    /**
     * Unlike the other discovery calls, it returns the typed HomeData from the presentation layer.
     */
    suspend fun getHome(limit: Int? = 3): Result<HomeData>
    suspend fun getGlobalTrending(limit: Int? = 50): Result<Any>
    suspend fun getRegionalTrending(region: String? = null, limit: Int? = 50): Result<Any>
    /**
     * Returns a typed MusicApiResponse, unlike the Result<Any> of the trending calls above. region
     * is nullable and defaults to null.
     */
    suspend fun getRecommendations(region: String? = null, limit: Int? = 50): Result<MusicApiResponse>

    // Content
    suspend fun getSong(videoId: String): Result<MusicApiResponse>
    /**
     * targetLang defaults to null, so lyrics can be requested without naming a language.
     */
    suspend fun getLyrics(videoId: String, targetLang: String? = null): Result<Any>
    suspend fun getSimilar(videoId: String, limit: Int = 25): Result<Any>
    suspend fun getAlbum(browseId: String): Result<Any>
    suspend fun getArtist(browseId: String): Result<Any>
    suspend fun getPlaylist(playlistId: String, limit: Int? = 100): Result<Any>

    // Streaming
    suspend fun getStreamUrl(videoId: String): Result<MusicApiResponse.Stream>
    /**
     * Returns StreamFormatsResponse directly rather than inside a Result, so there is no failure
     * value for the caller to inspect.
     */
    suspend fun getStreamFormats(videoId: String): StreamFormatsResponse

    // Watch next
    suspend fun getWatchNext(videoId: String, playlistId: String? = null, limit: Int? = 25): Result<Any>

    // Liked Songs
    suspend fun getLikedSongs(limit: Int? = 25): Result<Any>
    /**
     * rating is a free string, so the type does not limit which values are accepted.
     */
    suspend fun rateSong(videoId: String, rating: String): Result<Any>
    /**
     * The returned Flow itself is nullable, so callers must check for null before collecting the
     * liked-song list.
     */
    suspend fun getLikedSongsLocal(): Flow<List<MusicData>>?
    suspend fun toggleLikedSongLocal(song: MusicData, isLiked: Boolean)

    // History
    suspend fun getHistory(): Result<Any>
    suspend fun trackActivity(request: TrackActivityRequest): Result<Any>

    // User Content
    suspend fun getLibraryPlaylists(limit: Int? = 25): Result<MusicApiResponse>
    suspend fun getLibraryAlbums(limit: Int? = 25): Result<Any>
    suspend fun getLibraryArtists(limit: Int? = 25): Result<Any>
    suspend fun getLibrarySongs(limit: Int? = 25): Result<MusicApiResponse>
    suspend fun getMusicHistory(limit: Int? = 50): Result<Any>
    /**
     * params is nullable and defaults to null, like the params of browse below.
     */
    suspend fun getArtistAlbumsFull(channelId: String, params: String? = null): Result<Any>

    // Browse
    suspend fun browse(browseId: String, params: String? = null): Result<Any>
    suspend fun getHomeSections(country: String? = null): Result<Any>
    suspend fun getQuickPicks(country: String? = null): Result<Any>
    suspend fun getMoods(): Result<Any>

    // Local Music
    suspend fun getLocalSongs(): Result<Any>
    /**
     * Returns Unit rather than a Result, so a caller gets no success or failure value from it.
     */
    suspend fun syncLocalMedia()
    suspend fun getDownloadedSongs(): Result<List<MusicData>>

    // Playlist CRUD & Actions
    suspend fun createPlaylist(request: CreatePlaylistRequest): Result<Any>
    suspend fun deletePlaylist(playlistId: String): Result<Any>
    suspend fun addPlaylistItems(playlistId: String, request: AddPlaylistItemsRequest): Result<Any>
    /**
     * Each track is a string-to-string map, so the type does not fix which keys a removal needs.
     */
    suspend fun removePlaylistItems(playlistId: String, tracks: List<Map<String, String>>): Result<Any>
    suspend fun reorderPlaylistItem(playlistId: String, request: ReorderPlaylistRequest): Result<Any>
    suspend fun subscribeArtist(browseId: String): Result<Any>
    suspend fun unsubscribeArtist(browseId: String): Result<Any>

    // Music auth
    suspend fun getMusicAuthStatus(): Result<com.albelia.app.data.dto.MusicAuthStatus>
    suspend fun deleteMusicAuth(): Result<Any>
    suspend fun storeMusicAuth(request: MusicAuthStoreRequest): Result<Any>
    suspend fun getOAuthInstructions(): Result<Any>

    // Player, library and browse calls of the music screens
    suspend fun getSimilarRecommendations(videoId: String): Result<Any>
    suspend fun getArtistSimilarRecommendations(artist: String, limit: Int = 5): Result<Any>
    /**
     * Not a suspend function; it returns a Flow of untyped items that the caller collects.
     */
    fun getGenericRecommendations(): Flow<List<Any>>
    suspend fun getNextTracks(videoId: String): Result<MusicApiResponse>
    suspend fun getExploreData(): Result<Any>
    suspend fun saveRecentItems(items: List<MusicData>)
    /**
     * Local playlists take a Long id and a whole MusicData, while addSongToPlaylist takes a String
     * id and a videoId. Both report the outcome only as a Boolean.
     */
    suspend fun addSongToLocalPlaylist(playlistId: Long, song: MusicData): Boolean
    suspend fun addSongToPlaylist(playlistId: String, videoId: String): Boolean
    suspend fun clearPlaybackState()
    suspend fun clearSearchHistory()
    /**
     * Returns the list directly, without a Result wrapper.
     */
    suspend fun getPlayedHistory(): List<PlayedTrack>
    suspend fun ensureClientInit(): Boolean
    suspend fun initAuth()
    suspend fun browseAlbum(browseId: String): Result<Any>
    suspend fun browseArtist(browseId: String): Result<Any>
    /**
     * params is nullable but has no default here, so the caller must pass it, even when the value
     * is null.
     */
    suspend fun browseArtistSubPage(channelId: String, params: String?): Result<List<MusicData>>
    suspend fun browseCategory(browseId: String): Result<List<MusicData>>
    suspend fun browseGenrePlaylists(browseId: String): Result<List<SimilarSection>>
    /**
     * Needs a title as well as the browseId, unlike browseGenrePlaylists.
     */
    suspend fun browseGenre(browseId: String, title: String): Result<List<SimilarSection>>
    suspend fun fetchHistory(): Result<List<MusicData>>
    /**
     * fetchLibraryAlbums and getAuthState return NetworkResult from the presentation layer instead
     * of Result.
     */
    suspend fun fetchLibraryAlbums(): NetworkResult<List<MusicData>>
    suspend fun getAuthState(): NetworkResult<MusicAuthInfo>
    /**
     * followArtist also takes a display name, while unfollowArtist needs only the browseId. Both
     * return Unit.
     */
    suspend fun followArtist(browseId: String, name: String)
    suspend fun unfollowArtist(browseId: String)
    suspend fun disconnectMusic()
}
