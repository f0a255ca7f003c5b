package com.albelia.app.presentation.music

import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.session.MediaController
import app.dispatch.MusicUiState
import com.albelia.app.data.dto.ArtistData
import com.albelia.app.data.dto.LyricsData
import com.albelia.app.data.dto.MusicData
import com.albelia.app.data.dto.MusicStreamData
import com.albelia.app.data.dto.ThumbnailData
import com.albelia.app.data.music.InnertubeMusicService
import com.albelia.app.data.queue.QueueStorage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.shimmer.LrcLine

/**
 * Music player ViewModel backed by the Innertube music service.
 */
@HiltViewModel
class MusicPlayerViewModel @Inject constructor(
    private val queueStorage: QueueStorage,
    val innertubeMusicService: InnertubeMusicService
) : ViewModel() {

    val _uiState: MutableStateFlow<MusicUiState> = MutableStateFlow(MusicUiState())
    var mediaController: MediaController? = null
        private set

    fun parseLyricsToLines(data: LyricsData?): List<LrcLine> {
        // A null result or null lyrics yields an empty list instead of failing.
        if (data?.lyrics == null) return emptyList()
        val originalLines = data.lyrics.split("\n")
        val translatedLines = data.translatedLyrics?.split("\n")

        // Spread the track duration evenly over the non-blank lines to get timestamps
        val currentDuration = _uiState.value.duration.takeIf { it > 0 } ?: 240000L
        val count = originalLines.filter { it.isNotBlank() }.size
        // The 3000 ms fallback only applies when every line is blank, in which case no line is
        // emitted anyway.
        val lineDuration = if (count > 0) currentDuration / count else 3000L

        var transIndex = 0
        // transIndex advances only for non-blank lines, so translations pair with non-blank
        // originals in order; blank lines in the translation still consume a slot.
        return originalLines.mapIndexedNotNull { index, original ->
            if (original.isBlank()) null else LrcLine(
                text = original.trim(),
                translatedText = translatedLines?.getOrNull(transIndex++)?.trim(),
                timeMs = index * lineDuration
            )
        }
    }

    // ─── Local File Playback ───

    private fun playLocalFile(path: String, song: MusicData) {
        val uri = if (path.startsWith("content://")) {
            Uri.parse(path)
        } else if (path.startsWith("file://")) {
            Uri.parse(path)
        } else {
            Uri.parse("file://$path")
        }

        val metadata = MediaMetadata.Builder()
            .setTitle(song.title)
            .setArtist(song.artists.joinToString(", ") { it.name })
            .setArtworkUri(song.thumbnails?.lastOrNull()?.url?.let { Uri.parse(it) })
            .setMediaType(MediaMetadata.MEDIA_TYPE_MUSIC)
            .build()

        val mediaItem = MediaItem.Builder()
            .setMediaId(path)
            .setUri(uri)
            .setMediaMetadata(metadata)
            .build()

        // Existing items are cleared before the new one is set, so the local file plays alone;
        // with no controller nothing plays, but the loading flag is still cleared below.
        mediaController?.apply {
            clearMediaItems()
            setMediaItem(mediaItem)
            prepare()
            play()
        }

        _uiState.update {
            it.copy(
                isLoadingStream = false
            )
        }
    }

    // ─── Stream & Playback ───

    /**
     * Pushes metadata and the playable stream URL into the active [MediaController].
     */
    fun playStreamUrl(videoId: String, stream: MusicStreamData) {
        // Metadata comes from the current song in state, not from the stream, so that song must be
        // set before this call.
        val currentSong = _uiState.value.currentSong
        val metadata = MediaMetadata.Builder()
            .setTitle(currentSong?.title)
            .setArtist(currentSong?.artists?.joinToString(", ") { it.name })
            .setArtworkUri(currentSong?.thumbnails?.lastOrNull()?.url?.let { Uri.parse(it) })
            .build()

        val mediaItem = MediaItem.Builder()
            .setMediaId(videoId)
            .setUri(stream.url)
            .setMediaMetadata(metadata)
            .build()

        // Without a controller the stream is not played, yet isLoadingStream is still reset below.
        mediaController?.apply {
            Log.d("MusicVM", "playStreamUrl: videoId=$videoId")
            setMediaItem(mediaItem)
            prepare()
            play()
        }

        _uiState.update { old -> old.copy(
            isLoadingStream = false
        ) }
    }

    /**
     * Progressive list emission: shows first [firstBatch] items, then adds
     * [chunkSize] more every [chunkDelayMs] milliseconds until the full list is shown.
     */
    suspend fun <T> progressiveEmit(
        items: List<T>,
        firstBatch: Int = 20,
        chunkSize: Int = 40,
        chunkDelayMs: Long = 16L,
        emit: (List<T>) -> Unit
    ) {
        // An empty list still emits once, so observers receive an empty result rather than keeping
        // stale items.
        if (items.isEmpty()) { emit(emptyList()); return }
        // Short pause before the first batch is emitted
        kotlinx.coroutines.delay(50)
        // take() copes with lists shorter than firstBatch; the loop then never runs.
        emit(items.take(firstBatch))
        var shown = firstBatch
        while (shown < items.size) {
            kotlinx.coroutines.delay(chunkDelayMs)
            // minOf caps the last chunk; with 100 items the emissions hold 20, 60 and 100.
            shown = minOf(shown + chunkSize, items.size)
            emit(items.take(shown))
        }
    }

    private fun promoteToSuggestedArtist(artist: MusicData) {
        viewModelScope.launch {
            // The first non-null of artistId, browseId and videoId is used; with none of them
            // nothing is loaded.
            val artistId = artist.artistId ?: artist.browseId ?: artist.videoId ?: return@launch
            val artistName = artist.title

            // Load the artist's suggested songs
            val songs = withContext(Dispatchers.IO) {
                loadArtistSuggestedSongs(innertubeMusicService, artistId, artistName)
            }

            // On an empty result the existing search results stay as they are.
            if (songs.isEmpty()) {
                android.util.Log.w("MusicVM", "Artist results were empty after fallbacks. Keeping current UI.")
                return@launch
            }

            _uiState.update { old ->
                old.copy(
                    searchResults = songs
                )
            }

            // Enrich the results with thumbnails
            viewModelScope.launch {
                val enriched = enrichWithThumbnails(songs)
                // Enriched results are written only if the selected artist still matches, so a
                // late enrichment does not overwrite another artist's view.
                _uiState.update { old ->
                    if (old.selectedArtist?.artistId == artistId) {
                        old.copy(searchResults = enriched)
                    } else old
                }
            }
        }
    }

    // ─── Quick picks refresh from a seed song ───

    suspend fun refreshQuickPicksFromSeed(videoId: String) {
        try {
            val related = withContext(Dispatchers.IO) {
                loadRelatedSongs(innertubeMusicService, videoId)
            }

            val fromRelated = related
                .filter { it.videoId != null }
                .take(20)

            // Home songs are used only when no related song has a videoId.
            if (fromRelated.isNotEmpty()) {
                val enriched = enrichWithThumbnails(fromRelated)
                _uiState.update { it.copy(
                    quickPicks = enriched,
                    recommendedSongs = if (it.recommendedSongs.isEmpty()) enriched else it.recommendedSongs
                ) }
                queueStorage.saveQuickPicks(enriched)
                android.util.Log.d("MusicVM", "Quick picks refreshed from related ($videoId): ${enriched.size}")
            } else {
                // Related songs returned nothing — fall back to the home feed.
                val home = withContext(Dispatchers.IO) {
                    loadHomeSongs(innertubeMusicService)
                }.take(20)
                if (home.isNotEmpty()) {
                    val enriched = enrichWithThumbnails(home)
                    _uiState.update { it.copy(
                        quickPicks = enriched,
                        recommendedSongs = if (it.recommendedSongs.isEmpty()) enriched else it.recommendedSongs
                    ) }
                    queueStorage.saveQuickPicks(enriched)
                    android.util.Log.d("MusicVM", "Quick picks refreshed from home on play: ${enriched.size}")
                }
            }
        } catch (e: Exception) {
            // Any failure is logged and swallowed, leaving the quick picks unchanged.
            android.util.Log.w("MusicVM", "refreshQuickPicksFromSeed failed for $videoId: ${e.message}")
        }
    }

}
