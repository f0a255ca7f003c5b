package com.albelia.app.presentation.music

import com.albelia.app.data.dto.MusicData
import com.albelia.app.data.music.InnertubeMusicService

// ── innertube lists of the music home (part 2 fills them from the innertube client) ──
suspend fun fetchInnertubeNewReleases(service: InnertubeMusicService): List<MusicData> = emptyList()
suspend fun loadArtistSuggestedSongs(service: InnertubeMusicService, artistId: String, artistName: String): List<MusicData> = emptyList()
suspend fun loadHomeSongs(service: InnertubeMusicService): List<MusicData> = emptyList()
suspend fun loadRelatedSongs(service: InnertubeMusicService, videoId: String): List<MusicData> = emptyList()
suspend fun loadMoreBrowsePlaylistAction(viewModel: MusicPlayerViewModel, playlistId: String) {}

suspend fun loadRecommendationsAction(viewModel: MusicPlayerViewModel, onResult: (List<MusicData>) -> Unit) =
    onResult(viewModel.repository.getRecommendations(null, 40).getOrNull()?.recommendations.orEmpty())

suspend fun loadRegionalTrendingAction(viewModel: MusicPlayerViewModel, country: String?, onResult: (List<MusicData>) -> Unit) =
    onResult(viewModel.mapToMusicDataList(viewModel.repository.getRegionalTrending(country, 50).getOrNull()))

suspend fun loadLibraryArtistsAction(viewModel: MusicPlayerViewModel, onResult: (List<MusicData>) -> Unit) =
    onResult(viewModel.mapToMusicDataList(viewModel.repository.getLibraryArtists(25).getOrNull()))
