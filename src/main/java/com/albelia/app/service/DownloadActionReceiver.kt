/*
 * Turns pause, resume, cancel and retry broadcasts into calls on the injected DownloadManager for
 * one download. The id comes from the download-id extra, or from the video-id extra if that is
 * absent. Each call runs in its own coroutine on the main dispatcher, so onReceive returns at
 * once, and unknown actions are ignored.
 */
package com.albelia.app.service

import android.content.Context
import android.content.Intent
import android.util.Log
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@AndroidEntryPoint
class DownloadActionReceiver : Hilt_DownloadActionReceiver() {

    @Inject
    lateinit var downloadManager: DownloadManager

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later broadcasts still
     * run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onReceive(context: Context, intent: Intent) {
        // Hilt's generated superclass injects downloadManager here, so this call must come before
        // the field is used.
        super.onReceive(context, intent)
        val downloadId = intent.getStringExtra(EXTRA_DOWNLOAD_ID) ?: intent.getStringExtra(EXTRA_VIDEO_ID) ?: return
        Log.d("DownloadReceiver", "Action: ${intent.action} for $downloadId")
        when (intent.action) {
            ACTION_PAUSE -> scope.launch { downloadManager.pause(downloadId) }
            ACTION_RESUME -> scope.launch { downloadManager.resume(downloadId) }
            ACTION_CANCEL -> scope.launch { downloadManager.cancel(downloadId) }
            ACTION_RETRY -> scope.launch { downloadManager.retry(downloadId) }
        }
    }

    companion object {
        const val ACTION_PAUSE = "com.albelia.app.DOWNLOAD_PAUSE"
        const val ACTION_RESUME = "com.albelia.app.DOWNLOAD_RESUME"
        const val ACTION_CANCEL = "com.albelia.app.DOWNLOAD_CANCEL"
        const val ACTION_RETRY = "com.albelia.app.DOWNLOAD_RETRY"
        const val EXTRA_DOWNLOAD_ID = "downloadId"
        const val EXTRA_VIDEO_ID = "videoId"
    }
}
