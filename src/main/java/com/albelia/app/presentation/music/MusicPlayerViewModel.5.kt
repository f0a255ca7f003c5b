package com.albelia.app.presentation.music

import android.app.Application
import android.os.CountDownTimer
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.session.MediaController
import cache.LocalSong
import com.google.gson.Gson
import com.albelia.app.data.dto.AlbumData
import com.albelia.app.data.dto.ArtistData
import com.albelia.app.data.dto.MusicData
import com.albelia.app.data.dto.MusicStreamData
import com.albelia.app.data.dto.ThumbnailData
import com.albelia.app.domain.repository.MusicRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.schabi.newpipe.extractor.stream.StreamInfo
import player.MusicPlayerUiState

@HiltViewModel
class MusicPlayerViewModel @Inject constructor(
    application: Application,
    private val repository: MusicRepository
) : AndroidViewModel(application) {

    private val gson = Gson()

    private val _uiState = MutableStateFlow(MusicPlayerUiState())

    private var progressJob: Job? = null
    private var mediaController: MediaController? = null
    private var sleepTimer: CountDownTimer? = null

    /** When true, skip restoring state from MediaController (user explicitly stopped). */
    private var isExplicitlyStopped = false

    /** Cancel previous progress job, then start a fresh one. */
    private fun startProgressTracking() {
        progressJob?.cancel()
        progressJob = viewModelScope.launch {
            // Polls every 500 ms until cancelled; a null controller just skips that tick.
            while (true) {
                delay(500)
                mediaController?.let { mc ->
                    val isActuallyPlaying = mc.playbackState == androidx.media3.common.Player.STATE_READY && mc.isPlaying
                    // Positions and durations are clamped to zero because the controller can
                    // report negative values, such as an unknown duration.
                    val pos = mc.currentPosition.coerceAtLeast(0L)
                    _uiState.update {
                        it.copy(
                            isPlaying = isActuallyPlaying,
                            currentPosition = pos,
                            duration = mc.duration.coerceAtLeast(0L)
                        )
                    }
                }
            }
        }
    }

    /**
     * Backup: restore playing state directly from MediaController.
     */
    private fun restoreStateFromController() {
        val mc = mediaController ?: return
        // Only restore if we have a controller, no current song, and not stopped
        if (_uiState.value.currentSong != null) return
        if (isExplicitlyStopped) return
        if (mc.mediaItemCount == 0) return
        // Skip a controller that is idle and not playing
        if (mc.playbackState == androidx.media3.common.Player.STATE_IDLE && !mc.isPlaying) return

        val mi = mc.currentMediaItem ?: return
        val metadata = mi.mediaMetadata
        // Items without a non-blank title are not restored, so a half-loaded item never becomes
        // the current song.
        val title = metadata.title?.toString()?.takeIf { it.isNotBlank() } ?: return
        val artist = metadata.artist?.toString() ?: ""
        val thumbUrl = metadata.artworkUri?.toString()
        val videoId = mi.mediaId

        val song = enrichSongThumbnails(MusicData(
            videoId = videoId,
            thumbnails = if (thumbUrl?.isNotBlank() == true) listOf(ThumbnailData(url = thumbUrl, width = 0, height = 0)) else null,
            title = title,
            artists = if (artist.isNotBlank()) listOf(ArtistData(text = artist)) else emptyList(),
            duration = (mc.duration / 1000).toInt().takeIf { it > 0 }
        ))

        _uiState.update {
            it.copy(
                isPlaying = mc.isPlaying,
                currentPosition = mc.currentPosition.coerceAtLeast(0L),
                duration = mc.duration.coerceAtLeast(0L),
                currentSong = song,
                currentVideoId = videoId,
                // Append the restored song only if the queue doesn't already hold it
                queue = if (it.queue.any { q -> q.videoId == videoId }) it.queue else it.queue + song
            )
        }
        Log.d("MusicVM", "Restored currentSong from MediaController: $title")
    }

    private fun saveQueueState() {
        viewModelScope.launch { repository.saveQueue(_uiState.value.queue) }
    }

    // ======================== Helpers ========================

    /** Extract nested section by key, return browseId string. */
    private fun sectionBid(details: Map<String, Any>?, key: String): String {
        @Suppress("UNCHECKED_CAST")
        val section = details?.get(key) as? Map<String, Any>
        return section?.get("browseId") as? String ?: ""
    }

    /** Extract nested section by key, return params string. */
    private fun sectionParams(details: Map<String, Any>?, key: String): String {
        @Suppress("UNCHECKED_CAST")
        val section = details?.get(key) as? Map<String, Any>
        return section?.get("params") as? String ?: ""
    }

    /** Extract nested section by key, return results list. */
    private fun sectionResults(details: Map<String, Any>?, key: String): List<Any> {
        @Suppress("UNCHECKED_CAST")
        val section = details?.get(key) as? Map<String, Any>
        @Suppress("UNCHECKED_CAST")
        return (section?.get("results") as? List<Any>)?.filterNotNull() ?: emptyList()
    }

    // ======================== Data Conversions ========================

    // ============ Convert LocalSong -> MusicData ============

    private fun LocalSong.toMusicData(): MusicData {
        return MusicData(
            id = id,
            videoId = thumbnailUrl,
            title = title,
            artists = if (artist.isBlank()) emptyList() else listOf(ArtistData(text = artist)),
            album = AlbumData(title = album),
            thumbnails = listOf(
                ThumbnailData(url = thumbnailUrl, width = 0, height = 0)
            ),
            type = if (isVideo) "local_video" else "local_music",
            channel = channelId.takeIf { it.isNotBlank() },
            duration = duration,
            durationText = if (duration > 0) {
                "${duration / 60}:${"%02d".format(duration % 60)}"
            } else null,
            plays = plays.toString(),
            localVideoId = localId.takeIf { it > 0 }?.toString()
        )
    }

    /**
     * Stream resolution:
     *   1. NewPipeExtractor
     *   2. Backend API as fallback
     */
    suspend fun resolveStreamUrl(videoId: String): MusicStreamData? {
        // Layer 1: NewPipeExtractor
        try {
            val streamInfo = withContext(Dispatchers.IO) {
                StreamInfo.getInfo("https://www.youtube.com/watch?v=$videoId")
            }

            if (streamInfo != null) {
                val usable = streamInfo.audioStreams
                    .filter { !(it.content ?: it.url).isNullOrBlank() }
                // Streams whose MIME type mentions mp4, m4a or aac win over any other format, even
                // one with a higher bitrate; within each group the highest bitrate is taken first.
                val preferred = usable.filter {
                    val mt = it.format?.mimeType ?: ""
                    mt.contains("mp4") || mt.contains("m4a") || mt.contains("aac")
                }.sortedByDescending { it.bitrate }
                val fallback = usable.sortedByDescending { it.bitrate }
                // The fallback list is only consulted when no preferred-format stream exists, e.g.
                // only webm streams present.
                val best = preferred.firstOrNull() ?: fallback.firstOrNull()
                val url = best?.let { it.content ?: it.url }
                if (url != null) {
                    Log.d("MusicVM", "NewPipe stream resolved for $videoId: bitrate=${best?.bitrate}")
                    return MusicStreamData(
                        videoId = videoId,
                        audioUrl = url,
                        mimeType = best?.format?.mimeType
                    )
                }
            }
            Log.w("MusicVM", "NewPipe returned no audio streams for $videoId")
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.w("MusicVM", "NewPipe failed for $videoId: ${e.message}")
        }

        // Layer 2: Backend API fallback
        Log.d("MusicVM", "Falling back to backend for $videoId")
        return try {
            // Any failure Result, or a success with null data, yields null rather than an
            // exception.
            repository.getStreamUrl(videoId).getOrNull()?.data
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e("MusicVM", "Backend also failed for $videoId", e)
            null
        }
    }

    /** Cancel the sleep timer and clear its state. */
    fun cancelSleepTimer() {
        // Cancelling before clearing the reference stops the old timer from firing after the state
        // is reset.
        sleepTimer?.cancel()
        sleepTimer = null
        _uiState.update { it.copy(isSleepTimerActive = false, sleepTimerRemainingMs = 0L) }
    }

    // ======================== Data Conversions ========================

    /** Round-trip [data] through Gson into a Map and unwrap nested {success, data} envelopes. */
    private fun unwrapResponseData(data: Any?): Map<String, Any>? {
        if (data == null) return null
        return try {
            @Suppress("UNCHECKED_CAST")
            var map = gson.fromJson(gson.toJson(data), Map::class.java) as? Map<String, Any>
            // Unwrap {success, data} while the envelope is present
            while (map != null && map["success"] == true && map.containsKey("data")) {
                @Suppress("UNCHECKED_CAST")
                map = map["data"] as? Map<String, Any> ?: break
            }
            map
        } catch (_: Exception) {
            null
        }
    }

    // ======================== Thumbnail Helpers ========================

    private fun youTubeThumbnails(videoId: String): List<ThumbnailData> = listOf(
        ThumbnailData(url = "https://i.ytimg.com/vi/$videoId/default.jpg",  width = 120, height = 90),
        ThumbnailData(url = "https://i.ytimg.com/vi/$videoId/mqdefault.jpg", width = 320, height = 180),
        ThumbnailData(url = "https://i.ytimg.com/vi/$videoId/hqdefault.jpg", width = 480, height = 360),
        ThumbnailData(url = "https://i.ytimg.com/vi/$videoId/sddefault.jpg", width = 640, height = 480),
        ThumbnailData(url = "https://i.ytimg.com/vi/$videoId/maxresdefault.jpg", width = 1280, height = 720),
    )

    // ======================== Recent Items ========================

    /**
     * Add [item] to the front of recentlyPlayed, dropping duplicates,
     * keeping at most 100 entries, and persisting the result.
     */
    fun addRecentItem(item: MusicData) {
        // Items of type "local" are never recorded in the recent list.
        if (item.type == "local") return

        // Require a videoId, a known type, or no type at all
        val hasCore = item.videoId != null || item.type in listOf("song", "album", "artist", "video") || item.type == null
        if (!hasCore) return

        // Auto-generate thumbnails from videoId if missing
        val withThumbnails = item.thumbnails
            ?: item.videoId?.let { vid ->
                listOf(
                    ThumbnailData(url = "https://i.ytimg.com/vi/$vid/default.jpg", width = 120, height = 90),
                    ThumbnailData(url = "https://i.ytimg.com/vi/$vid/mqdefault.jpg", width = 320, height = 180),
                    ThumbnailData(url = "https://i.ytimg.com/vi/$vid/hqdefault.jpg", width = 480, height = 360),
                    ThumbnailData(url = "https://i.ytimg.com/vi/$vid/sddefault.jpg", width = 640, height = 480),
                    ThumbnailData(url = "https://i.ytimg.com/vi/$vid/maxresdefault.jpg", width = 1280, height = 720)
                )
            }
        // Existing thumbnails are never replaced; generated ones are used only when none were
        // supplied and a videoId exists.
        val enriched = if (item.thumbnails == null && withThumbnails != null) {
            item.copy(thumbnails = withThumbnails)
        } else item

        // Dedup: remove earlier entries for the same item
        val list = _uiState.value.recentlyPlayed.toMutableList()
        // Duplicates match on both videoId and title, so the same id under a different title stays
        // as a separate entry.
        list.removeAll { it.videoId == enriched.videoId && it.title == enriched.title }
        list.add(0, enriched)

        // After the newest item goes to the front, trimming to 100 drops the oldest entries.
        val latest = list.take(100)

        _uiState.update { it.copy(recentlyPlayed = latest) }

        viewModelScope.launch {
            // The persisted list is the same snapshot just written to state, so storage and UI
            // agree even if state changes before the save.
            repository.saveRecentItems(latest)
        }
    }

    // ============ Playlist / Queue Actions ============

    /**
     * Add a song to a local playlist.
     */
    fun addSongToLocalPlaylist(playlistId: Long, song: MusicData, onResult: (Boolean) -> Unit) {
        viewModelScope.launch { onResult(repository.addSongToLocalPlaylist(playlistId, song)) }
    }

    /**
     * Add a song to a backend playlist.
     */
    fun addSongToPlaylist(playlistId: String, videoId: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch { onResult(repository.addSongToPlaylist(playlistId, videoId))
        }
    }

    /**
     * Add a song to the end of the queue.
     */
    fun addToQueue(song: MusicData) {
        val state = _uiState.value
        // The song is appended to the UI queue even when it has no videoId, but only songs with a
        // videoId reach the controller, so the two queues can differ in length.
        val newQueue = state.queue.orEmpty() + song
        _uiState.update { it.copy(queue = newQueue) }
        song.videoId?.let { mediaController?.addMediaItem(MediaItem.Builder().setMediaId(it).build()) }
        Log.d("MusicVM", "Added to queue: ${song.title}")
        saveQueueState()
    }
}
