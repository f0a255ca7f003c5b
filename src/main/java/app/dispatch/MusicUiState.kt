package app.dispatch

import app.compat.VideoOverlayState

/**
 * Immutable snapshot of the music screens' state; change it with copy() so other fields keep their
 * values, and because equality is structural, a copy with equal field values compares equal to the
 * previous state. isLoading and isHomeLoading default to true, so a fresh state already reads as
 * loading; clear them once content arrives or the loading state stays up. artistData defaults to
 * an empty map while albumDetail defaults to null, so code that checks artistData for null will
 * not see a fresh state as unloaded. repeatMode is a raw Int that defaults to 2, and eqBands
 * starts as ten zero entries, so code that indexes the bands should keep to that count of ten.
 * tempo and pitch both start at 1.0f.
 */
data class MusicUiState(
    val isPlaying: Boolean = false,
    val isBuffering: Boolean = false,
    val isStreamLoading: Boolean = false,
    val isLoading: Boolean = true,
    val isHomeLoading: Boolean = true,
    val isSearchLoading: Boolean = false,
    val currentPosition: Long = 0L,
    val duration: Long = 0L,
    val currentSong: com.albelia.app.data.dto.MusicData? = null,
    val currentVideoId: String? = null,
    val currentRating: String = "INDIFFERENT",
    val queue: List<com.albelia.app.data.dto.MusicData> = emptyList(),
    val watchNextSongs: List<com.albelia.app.data.dto.MusicData> = emptyList(),
    val searchResults: List<com.albelia.app.data.dto.MusicData> = emptyList(),
    val searchHistory: List<String> = emptyList(),
    val searchQuery: String = "",
    val searchFilter: String = "Songs",
    val librarySongs: List<com.albelia.app.data.dto.MusicData> = emptyList(),
    val playlists: List<com.albelia.app.data.dto.MusicData> = emptyList(),
    val quickPicks: List<com.albelia.app.data.dto.FeaturedArtistInfo> = emptyList(),
    val popularArtists: List<com.albelia.app.data.dto.ArtistOption> = emptyList(),
    val featuredPlaylists: List<com.albelia.app.data.dto.MusicData> = emptyList(),
    val featuredAlbums: List<com.albelia.app.data.dto.MusicData> = emptyList(),
    val newReleases: List<com.albelia.app.data.dto.MusicData> = emptyList(),
    val topVideos: List<com.albelia.app.data.dto.MusicData> = emptyList(),
    val recommendations: List<com.albelia.app.data.dto.MusicData> = emptyList(),
    val trending: List<com.albelia.app.data.dto.MusicData> = emptyList(),
    val recommendedSections: List<com.albelia.app.data.dto.SimilarSection> = emptyList(),
    val similarSection: com.albelia.app.data.dto.SimilarSectionResponse? = null,
    val selectedChip: String? = null,
    val lyricsLines: List<LyricLine> = emptyList(),
    val rawLyrics: String? = null,
    val translatedLyrics: String? = null,
    val isTranslationEnabled: Boolean = false,
    val isShuffleEnabled: Boolean = false,
    val repeatMode: Int = 2,
    val tempo: Float = 1.0f,
    val pitch: Float = 1.0f,
    val isNormalizationEnabled: Boolean = false,
    val isSkipSilenceEnabled: Boolean = false,
    val isEqualizerEnabled: Boolean = false,
    val eqBands: List<Float> = listOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f),
    val sleepTimerActive: Boolean = false,
    val sleepTimerRemainingMs: Long = 0,
    val error: String? = null,
    val streamError: String? = null,
    val suggestions: List<String> = emptyList(),

    val isRefreshing: Boolean = false,
    val artistData: Map<String, Any>? = emptyMap(),
    val isArtistLoading: Boolean = false,
    val loadedArtistBrowseId: String? = null,
    val recommendedPlaylists: List<com.albelia.app.data.dto.MusicData> = emptyList(),
    val recentlyPlayed: List<com.albelia.app.data.dto.MusicData> = emptyList(),
    val downloadingIds: Set<String> = emptySet(),
    val downloadedIds: Set<String> = emptySet(),

    val streamFormats: com.albelia.app.data.dto.StreamFormatsData? = null,
    val isLoadingFormats: Boolean = false,
    val historyItems: List<com.albelia.app.data.dto.HistoryItem> = emptyList(),
    val isHistoryLoading: Boolean = false,
    val chipFilteredSongs: List<com.albelia.app.data.dto.MusicData> = emptyList(),
    val isChipLoading: Boolean = false,
    val followedArtistIds: Set<String> = emptySet(),

    val browsePlaylistSongs: List<com.albelia.app.data.dto.MusicData> = emptyList(),
    val browsePlaylistTitle: String = "",
    val browsePlaylistDescription: String? = null,
    val browsePlaylistThumbnail: String? = null,
    val browsePlaylistAuthor: String? = null,
    val browsePlaylistAuthorId: String? = null,
    val browsePlaylistCount: String? = null,
    val browsePlaylistDuration: String? = null,
    val browsePlaylistContinuation: String? = null,
    val isBrowseLoading: Boolean = false,
    val isBrowseLoadingMore: Boolean = false,
    val playlistSearchQuery: String = "",
    val albumDetail: Map<String, Any>? = null,
    val isAlbumLoading: Boolean = false,
    val moods: List<com.albelia.app.data.dto.MusicData> = emptyList(),
    val genres: List<com.albelia.app.data.dto.MusicData> = emptyList(),

    val likedSongs: List<com.albelia.app.data.dto.MusicData> = emptyList(),
    val downloadedSongs: List<com.albelia.app.data.dto.MusicData> = emptyList(),
    val localSongs: List<com.albelia.app.data.dto.MusicData> = emptyList(),
    val localVideos: List<com.albelia.app.data.dto.MusicData> = emptyList(),
    val cachedSimilarArtists: List<com.albelia.app.data.dto.SimilarArtist> = emptyList(),
    val similarSections: List<com.albelia.app.data.dto.SimilarSection> = emptyList(),
    val isGenreLoading: Boolean = false,
    val genreSections: List<com.albelia.app.data.dto.SimilarSection> = emptyList(),
    val genreTitle: String = "",
    val loadedGenreBrowseId: String? = null,

    // Local playlists
    val localPlaylists: List<com.albelia.app.data.db.LocalPlaylist> = emptyList(),
    val playlistSongCounts: Map<String, Int> = emptyMap(),
    val showAddToPlaylistDialog: Boolean = false,
    val addToPlaylistSong: com.albelia.app.data.dto.MusicData? = null,
    val playlistDetailSongs: List<com.albelia.app.data.dto.MusicData> = emptyList(),
    val playlistDetail: app.cache.PlaylistDetail? = null,

    // Global video overlay state
    val videoOverlayState: VideoOverlayState = VideoOverlayState.Hidden,
    val videoPlayerReady: Boolean = false,
    val videoSeekPositionMs: Long = 0,

    // Global dialog state
    val showDownloadDialog: Boolean = false,
    val downloadDialogSong: com.albelia.app.data.dto.MusicData? = null,

    // Song details dialog
    val showSongDetailsDialog: Boolean = false,
    val songDetailsDialogSong: com.albelia.app.data.dto.MusicData? = null,
)
