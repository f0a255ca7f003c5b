package com.albelia.app.service

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.util.Log
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.download.DownloadFileType
import app.download.DownloadStatus
import app.download.DownloadTask
import com.albelia.app.core.datastore.PlayerPreferences
import com.albelia.app.core.di.DownloadOkHttpClient
import com.albelia.app.data.download.DownloadRepository
import com.albelia.app.data.dto.MusicData
import com.albelia.app.data.dto.SeriesEpisode
import com.albelia.app.presentation.music.formattedArtists
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/** One row of the downloads list: a record of the `downloads` table as the screen shows it. */
data class DownloadEntry(
    val songId: String,
    val title: String,
    val artist: String,
    val thumbnailUrl: String,
    val fileType: DownloadFileType,
    val resolution: String,
    val filePath: String,
    val status: String,
    val progress: Int,
    val errorMessage: String?,
)

/**
 * Takes every download the app hands over (songs, music and YouTube videos, series and short-drama
 * episodes, reels), keeps its record in the `downloads` table and runs it as a [DownloadWorker]
 * (work tagged "download", unique per download id), at most `maxConcurrentDownloads` at a time;
 * the rest wait QUEUED and start as running ones end.
 */
@Singleton
class DownloadManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repo: DownloadRepository,
    @DownloadOkHttpClient private val okHttpClient: OkHttpClient,
    private val playerPreferences: PlayerPreferences,
) {
    private val workManager get() = WorkManager.getInstance(context)
    private val enqueueLock = Mutex()

    /** The records as list entries, newest first. */
    fun observeDownloads(): Flow<List<DownloadEntry>> = repo.observeAll().map { tasks -> tasks.map { it.toEntry() } }

    // ─── Hand-overs ──────────────────────────────────────────────

    /** A song (audio) or its music video, from the stream URL the song carries; [ext] is its format's, when chosen. */
    suspend fun startDownload(song: MusicData, fileType: DownloadFileType = DownloadFileType.AUDIO, ext: String? = null): DownloadResult {
        val videoId = song.videoId ?: return DownloadResult.ERROR
        val audio = fileType == DownloadFileType.AUDIO
        return submit(
            downloadId = if (audio) "song_$videoId" else "musicvideo_$videoId",
            videoId = videoId,
            title = song.title,
            artist = song.formattedArtists,
            thumbnailUrl = song.thumbnailUrl.orEmpty(),
            url = song.streamUrl.orEmpty(),
            file = File(folder(if (audio) "Music" else "Videos"), fileName(song.title, videoId, ext ?: if (audio) "m4a" else "mp4")),
            fileType = fileType,
            mimeType = if (audio) "audio/mp4" else "video/mp4",
            resolution = if (audio) "audio" else "",
        )
    }

    /**
     * A YouTube video in the chosen format, or its audio when [format] is "audio"; a video stream
     * given with a separate [audioUrl] is muxed. [outputPath] is the folder, empty for the default.
     */
    suspend fun startYoutubeDownload(
        videoId: String,
        title: String,
        outputPath: String,
        streamUrl: String,
        height: String?,
        format: String?,
        audioUrl: String = "",
        thumbnailUrl: String = "",
    ): DownloadResult {
        val audio = format == "audio"
        val ext = when {
            audio -> "m4a"
            format.isNullOrEmpty() -> "mp4"
            else -> format.lowercase()
        }
        val dir = if (outputPath.isNotEmpty()) File(outputPath) else folder(if (audio) "Music" else "YouTube")
        return submit(
            downloadId = "yt_${videoId}_${if (audio) "audio" else height ?: ext}",
            videoId = videoId,
            title = title,
            artist = "",
            thumbnailUrl = thumbnailUrl,
            url = streamUrl,
            audioUrl = audioUrl,
            file = File(dir, fileName(title, videoId + (height?.let { "_$it" } ?: ""), ext)),
            fileType = if (audio) DownloadFileType.AUDIO else DownloadFileType.VIDEO,
            mimeType = if (audio) "audio/mp4" else "video/$ext",
            resolution = if (audio) "audio" else height.orEmpty(),
        )
    }

    /** A reel's video, saved under its post id; a refused hand-over throws. */
    suspend fun downloadAndSave(videoUrl: String, videoId: String, uniqueId: String, thumbnailUrl: String) {
        val result = submit(
            downloadId = "reel_$videoId",
            videoId = videoId,
            title = "@$uniqueId",
            artist = uniqueId,
            thumbnailUrl = thumbnailUrl,
            url = videoUrl,
            file = File(folder("Reels"), fileName(uniqueId, videoId, "mp4")),
            fileType = DownloadFileType.VIDEO,
            mimeType = "video/mp4",
            resolution = "",
        )
        check(result != DownloadResult.ERROR) { "Reel $videoId could not be queued" }
    }

    /** Series episodes at the chosen resolution; episodes without a link are skipped. */
    suspend fun addEpisodesToQueue(episodes: List<SeriesEpisode>, subjectId: String, title: String, resolution: Int, coverUrl: String) {
        for (episode in episodes) queueEpisode("series", subjectId, title, episode, resolution, coverUrl)
    }

    /** One short-drama episode at the chosen resolution. */
    suspend fun enqueueShortEpisode(subjectId: String, title: String, episode: SeriesEpisode, resolution: Int, coverUrl: String): DownloadResult =
        queueEpisode("short", subjectId, title, episode, resolution, coverUrl)

    private suspend fun queueEpisode(kind: String, subjectId: String, title: String, episode: SeriesEpisode, resolution: Int, coverUrl: String): DownloadResult {
        val link = episode.resourceLink ?: return DownloadResult.ERROR
        val res = if (episode.resolution > 0) episode.resolution else resolution
        val name = "$title S${episode.se}E${episode.ep}"
        return submit(
            downloadId = "${kind}_${subjectId}_${episode.se}_${episode.ep}_$res",
            videoId = subjectId,
            title = name,
            artist = title,
            thumbnailUrl = coverUrl,
            url = link,
            file = File(folder(if (kind == "short") "Shorts" else "Series"), fileName(name, "${res}p", "mp4")),
            fileType = DownloadFileType.VIDEO,
            mimeType = "video/mp4",
            resolution = if (res > 0) "${res}p" else "",
        )
    }

    /**
     * Records a new download and starts it. A finished one whose file is still there is not
     * fetched again; a paused or failed one is resumed instead of restarted.
     */
    private suspend fun submit(
        downloadId: String, videoId: String, title: String, artist: String, thumbnailUrl: String,
        url: String, audioUrl: String = "", file: File, fileType: DownloadFileType, mimeType: String, resolution: String,
    ): DownloadResult = try {
        val existing = repo.getDownloadTask(downloadId)
        when {
            existing?.status == DownloadStatus.COMPLETED && File(existing.filePath).exists() -> DownloadResult.ALREADY_EXISTS
            existing != null && existing.status in setOf(DownloadStatus.QUEUED, DownloadStatus.DOWNLOADING) -> DownloadResult.ALREADY_EXISTS
            existing != null && existing.status in setOf(DownloadStatus.PAUSED, DownloadStatus.ERROR) -> {
                resume(downloadId)
                DownloadResult.RESUMED
            }
            else -> {
                val task = DownloadTask(
                    downloadId = downloadId, videoId = videoId, title = title, artistNames = artist,
                    thumbnailUrl = thumbnailUrl, url = url, audioUrl = audioUrl, filePath = file.absolutePath,
                    fileType = fileType, mimeType = mimeType, resolution = resolution, needsMuxing = audioUrl.isNotEmpty(),
                )
                repo.save(task)
                startQueued()
                DownloadResult.STARTED
            }
        }
    } catch (e: Exception) {
        Log.e(TAG, "Could not queue $downloadId: ${e.message}")
        DownloadResult.ERROR
    }

    // ─── Control ─────────────────────────────────────────────────

    /** Stops the work and keeps the partial file, so [resume] continues where it stopped. */
    suspend fun pause(downloadId: String) {
        val task = repo.getDownloadTask(downloadId) ?: return
        if (task.status != DownloadStatus.QUEUED && task.status != DownloadStatus.DOWNLOADING) return
        repo.updateStatus(downloadId, DownloadStatus.PAUSED)
        workManager.cancelUniqueWork(workName(downloadId))
        startQueued()
    }

    suspend fun resume(downloadId: String) {
        val task = repo.getDownloadTask(downloadId) ?: return
        if (task.status != DownloadStatus.PAUSED && task.status != DownloadStatus.ERROR) return
        repo.updateStatus(downloadId, DownloadStatus.QUEUED)
        startQueued()
    }

    /** Stops the work and removes the partial files; the record stays, CANCELLED, for a retry. */
    suspend fun cancel(downloadId: String) {
        val task = repo.getDownloadTask(downloadId) ?: return
        if (task.status == DownloadStatus.COMPLETED) return
        repo.updateStatus(downloadId, DownloadStatus.CANCELLED)
        workManager.cancelUniqueWork(workName(downloadId))
        partFiles(task).forEach { it.delete() }
        repo.updateProgress(downloadId, DownloadStatus.CANCELLED, 0, 0, 0)
        startQueued()
    }

    /** A failed or cancelled download, queued again with its retry counted. */
    suspend fun retry(downloadId: String) {
        val task = repo.getDownloadTask(downloadId) ?: return
        if (task.status != DownloadStatus.ERROR && task.status != DownloadStatus.CANCELLED) return
        repo.save(task.copy(status = DownloadStatus.QUEUED, errorMessage = null, retryCount = task.retryCount + 1))
        startQueued()
    }

    /** Removes the record with its file and partial files. */
    suspend fun deleteDownload(downloadId: String) {
        val task = repo.getDownloadTask(downloadId) ?: return
        workManager.cancelUniqueWork(workName(downloadId))
        (partFiles(task) + File(task.filePath)).forEach { it.delete() }
        repo.delete(downloadId)
        startQueued()
    }

    /**
     * Starts QUEUED downloads, oldest first, while fewer than `maxConcurrentDownloads` work; called
     * on each hand-over and control and by each worker as it ends.
     */
    suspend fun startQueued() = enqueueLock.withLock {
        val max = playerPreferences.maxConcurrentDownloads.first().coerceAtLeast(1)
        val infos = withContext(Dispatchers.IO) { workManager.getWorkInfosByTag(WORK_TAG).get() }
        // Running: records a worker is fetching, and work waiting to start (a finishing worker's own work is not counted).
        val waiting = infos.filter { it.state == WorkInfo.State.ENQUEUED || it.state == WorkInfo.State.BLOCKED }.mapNotNull { info -> idOf(info) }
        val tasks = repo.getAll()
        val running = tasks.filter { it.status == DownloadStatus.DOWNLOADING }.map { it.downloadId }.toSet() + waiting
        val started = mutableSetOf<String>()
        val notStarted = DownloadSetFunction(running, started, 1)
        for (task in tasks.filter { it.status == DownloadStatus.QUEUED }.sortedBy { it.timestamp }) {
            if (running.size + started.size >= max) break
            if (notStarted.invoke(task.downloadId) != true) continue
            enqueueWork(task)
            started += task.downloadId
        }
    }

    private fun enqueueWork(task: DownloadTask) {
        val request = OneTimeWorkRequestBuilder<DownloadWorker>()
            .setInputData(workDataOf(DownloadWorker.KEY_DOWNLOAD_ID to task.downloadId))
            .addTag(WORK_TAG)
            .addTag(ID_TAG_PREFIX + task.downloadId)
            .build()
        workManager.enqueueUniqueWork(workName(task.downloadId), ExistingWorkPolicy.REPLACE, request)
        Log.d(TAG, "Enqueued ${task.downloadId} (${task.title})")
    }

    private fun DownloadTask.toEntry() = DownloadEntry(
        songId = downloadId, title = title, artist = artistNames, thumbnailUrl = thumbnailUrl, fileType = fileType,
        resolution = resolution, filePath = filePath, progress = progress, errorMessage = errorMessage,
        status = when (status) {
            DownloadStatus.QUEUED -> "queued"
            DownloadStatus.DOWNLOADING -> "downloading"
            DownloadStatus.PAUSED -> "paused"
            DownloadStatus.COMPLETED -> "downloaded"
            DownloadStatus.ERROR -> "failed"
            DownloadStatus.CANCELLED -> "cancelled"
        },
    )

    private fun folder(name: String): File =
        File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: File(context.filesDir, "downloads"), name)

    private fun fileName(title: String, id: String, ext: String) =
        "${title.replace(Regex("[^\\p{L}\\p{N} ._-]"), "_").trim().take(80)}_$id.$ext"

    companion object {
        private const val TAG = "DownloadManager"
        const val WORK_TAG = "download"
        private const val ID_TAG_PREFIX = "downloadId:"

        fun workName(downloadId: String) = "download_$downloadId"

        /** The partial files a download writes before its final file: the stream parts and the muxer's inputs. */
        fun partFiles(task: DownloadTask): List<File> =
            listOf(File(task.filePath + ".part"), File(task.filePath + ".video.tmp"), File(task.filePath + ".audio.tmp"))

        private fun idOf(info: WorkInfo): String? =
            info.tags.firstOrNull { it.startsWith(ID_TAG_PREFIX) }?.removePrefix(ID_TAG_PREFIX)

        /** True when [downloadId] is neither running nor started in this pass. */
        @JvmStatic
        fun resolveFromSets(running: Set<*>, started: Set<*>, downloadId: String): Boolean =
            downloadId !in running && downloadId !in started

        /** The media scanner has indexed a finished download. */
        @JvmStatic
        fun onMediaScanned(path: String?, uri: Uri?) {
            Log.d(TAG, "Scanned $path -> $uri")
        }
    }
}
