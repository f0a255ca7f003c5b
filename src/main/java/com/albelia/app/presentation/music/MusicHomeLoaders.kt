/*
 * Provides the innertube and repository calls behind the music home and browse pages: new
 * releases, home and related songs, an artist's songs, and remote playlist pages. The action
 * functions work on a MusicPlayerViewModel's service, repository and state.
 * loadMoreBrowsePlaylistAction continues from the continuation token that the last playlist page
 * stored in the state, so a first page must have been loaded before it. Song lists keep only items
 * that have a videoId.
 */
package com.albelia.app.presentation.music

import android.util.Log
import com.albelia.app.data.dto.ArtistData
import com.albelia.app.data.dto.MusicData
import com.albelia.app.data.dto.PlaylistData
import com.albelia.app.data.dto.ThumbnailData
import com.albelia.app.data.music.InnertubeMusicService
import kotlinx.coroutines.flow.update

// ── innertube lists of the music home and the browse pages ──
suspend fun fetchInnertubeNewReleases(service: InnertubeMusicService): List<MusicData> =
    service.items(service.browse("FEmusic_new_releases"))

/** The artist's songs from the artist page; when it has none (or fails), a search by the artist's name. */
suspend fun loadArtistSuggestedSongs(service: InnertubeMusicService, artistId: String, artistName: String): List<MusicData> {
    // A failure is logged under "MusicVM" and becomes an empty list.
    val fromPage = runCatching { service.items(service.browse(artistId)).filter { it.videoId != null } }
        .onFailure { Log.w("MusicVM", "Artist page $artistId failed: ${it.message}") }.getOrDefault(emptyList())
    // The name search runs only when the page gave no songs and the name is not blank.
    if (fromPage.isNotEmpty() || artistName.isBlank()) return fromPage
    // A failed search gives an empty list without a log.
    return runCatching { service.items(service.search(artistName)).filter { it.videoId != null } }.getOrDefault(emptyList())
}

/**
 * Keeps only the home feed's playable items.
 */
suspend fun loadHomeSongs(service: InnertubeMusicService): List<MusicData> =
    service.items(service.browse("FEmusic_home")).filter { it.videoId != null }

/**
 * Drops the seed song itself from its related list.
 */
suspend fun loadRelatedSongs(service: InnertubeMusicService, videoId: String): List<MusicData> =
    service.items(service.next(videoId)).filter { it.videoId != videoId }

/** One page of a remote playlist: the first with its header, or the page after [continuation]. */
suspend fun loadBrowsePlaylistPage(service: InnertubeMusicService, playlistId: String, continuation: String?): PlaylistData {
    // The first page is browsed as "VL" plus the id; later pages use the continuation token alone.
    val answer = if (continuation == null) service.browse("VL$playlistId") else service.browse(null, continuation = continuation)
    val header = service.header(answer)
    // Parts 1 and 2 of the subtitle give the author and the count, so "Playlist • Someone • 42
    // songs" yields author "Someone" and trackCount 42; missing or non-numeric parts give null.
    val subtitle = service.runText(header, "subtitle")?.split(" • ").orEmpty()
    return PlaylistData(
        id = playlistId,
        title = service.runText(header, "title").orEmpty(),
        description = service.runText(header, "description"),
        thumbnails = listOfNotNull(service.headerThumbnail(header)?.let { ThumbnailData(it) }),
        author = subtitle.getOrNull(1)?.let { ArtistData(it) },
        trackCount = subtitle.getOrNull(2)?.substringBefore(' ')?.toIntOrNull(),
        tracks = service.items(answer).filter { it.videoId != null },
        continuation = service.continuation(answer)
    )
}

/** The next page of the open remote playlist, appended after the songs already shown. */
suspend fun loadMoreBrowsePlaylistAction(viewModel: MusicPlayerViewModel, playlistId: String) {
    val token = viewModel.uiState.value.browsePlaylistContinuation
    // No stored token, or a failed request, leaves page null.
    val page = token?.let { runCatching { loadBrowsePlaylistPage(viewModel.innertubeMusicService, playlistId, it) }.getOrNull() }
    // A null page only clears the loading flag; otherwise its tracks are appended and its token
    // replaces the old one, and a null token ends further paging.
    viewModel._uiState.update { s ->
        if (page == null) s.copy(isLoadingMoreBrowsePlaylist = false)
        else s.copy(browseCategorySongs = s.browseCategorySongs + page.tracks, browsePlaylistContinuation = page.continuation, isLoadingMoreBrowsePlaylist = false)
    }
}

/**
 * Asks for 40 recommendations; a failure passes an empty list to onResult.
 */
suspend fun loadRecommendationsAction(viewModel: MusicPlayerViewModel, onResult: (List<MusicData>) -> Unit) =
    onResult(viewModel.repository.getRecommendations(null, 40).getOrNull()?.recommendations.orEmpty())

/**
 * Asks for 50 trending items for the country and maps them; a failed call hands null to the
 * mapper.
 */
suspend fun loadRegionalTrendingAction(viewModel: MusicPlayerViewModel, country: String?, onResult: (List<MusicData>) -> Unit) =
    onResult(viewModel.mapToMusicDataList(viewModel.repository.getRegionalTrending(country, 50).getOrNull()))

/**
 * Asks for 25 library artists and maps them in the same way.
 */
suspend fun loadLibraryArtistsAction(viewModel: MusicPlayerViewModel, onResult: (List<MusicData>) -> Unit) =
    onResult(viewModel.mapToMusicDataList(viewModel.repository.getLibraryArtists(25).getOrNull()))
