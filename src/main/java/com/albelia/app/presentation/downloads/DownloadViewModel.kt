/*
 * Builds the downloads list by merging stored download entries from DownloadManager with live
 * WorkManager progress for work tagged "download" and a local set of IDs being paused. WorkManager
 * progress is indexed once by its "downloadId" value and then read three ways: phase text, speed
 * text, and the progress number merged into each entry. Each user action hands off to
 * DownloadManager in viewModelScope, and most first edit the pending-pause set. Every exposed flow
 * stops its upstream five seconds after its last collector leaves.
 */
package com.albelia.app.presentation.downloads

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager

import com.albelia.app.data.dto.MusicData
import com.albelia.app.service.DownloadManager

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import app.download.DownloadFileType

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class DownloadViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val downloadManager: DownloadManager
) : ViewModel() {

    private val workManager = WorkManager.getInstance(context)

    /** Room downloads as state */
    private val roomDownloads = downloadManager.observeDownloads()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** WorkManager progress data of work tagged "download", keyed by download ID */
    private val workProgress = workManager.getWorkInfosByTagFlow("download")
        .map { infos ->
            infos.mapNotNull { info ->
                info.progress.getString("downloadId")?.let { id -> id to info.progress }
            }.toMap()
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    /** Phase info: downloadId -> phase string */
    val downloadPhases = workProgress
        .map { progress -> progress.mapValues { (_, data) -> data.getString("phase").orEmpty() } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    /** Speed info: downloadId -> speed human string */
    val downloadSpeeds = workProgress
        .map { progress -> progress.mapValues { (_, data) -> data.getString("downloadSpeed").orEmpty() } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    /** Tracks which download IDs are in the process of being paused */
    private val _pendingPause = MutableStateFlow<Set<String>>(emptySet())

    /** Merge Room entries with WorkManager progress + paused state */
    val downloads = combine(
        roomDownloads,
        workProgress,
        _pendingPause
    ) { rooms, progress, paused ->
        rooms.map { entry ->
            when {
                // Finished entries pass through unchanged, so neither a leftover pending pause nor
                // WorkManager progress can alter them.
                entry.status == "downloaded" -> entry
                // A pending pause outranks progress. The set is matched against the entry's
                // songId, and an ID stays in it until resume, cancel or retry removes it.
                paused.contains(entry.songId) ->
                    entry.copy(status = "paused")
                else -> {
                    val wmProgress = progress[entry.songId]
                    if (wmProgress != null) {
                        // Example: stored progress 40 with WorkManager progress data holding 65
                        // shows 65, while data with no "progress" key keeps 40.
                        entry.copy(progress = wmProgress.getInt("progress", entry.progress))
                    } else {
                        entry
                    }
                }
            }
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    fun pause(downloadId: String) {
        // The ID is added before the manager call, so the row shows "paused" at once whatever
        // status is stored.
        _pendingPause.update { it + downloadId }
        viewModelScope.launch {
            downloadManager.pause(downloadId)
        }
    }

    fun resume(downloadId: String) {
        _pendingPause.update { it - downloadId }
        viewModelScope.launch {
            downloadManager.resume(downloadId)
        }
    }

    /**
     * Unlike pause and resume, this clears the set inside the coroutine and returns the launched
     * Job to the caller.
     */
    fun cancel(downloadId: String) = viewModelScope.launch {
        _pendingPause.update { it - downloadId }
        downloadManager.cancel(downloadId)
    }

    fun retry(downloadId: String) = viewModelScope.launch {
        _pendingPause.update { it - downloadId }
        downloadManager.retry(downloadId)
    }

    /**
     * Does not touch the pending-pause set.
     */
    fun delete(downloadId: String) = viewModelScope.launch {
        downloadManager.deleteDownload(downloadId)
    }

    /** Enqueue a new song download */
    fun startDownload(song: MusicData, fileType: DownloadFileType = DownloadFileType.AUDIO) {
        viewModelScope.launch {
            downloadManager.startDownload(song, fileType)
        }
    }
}
