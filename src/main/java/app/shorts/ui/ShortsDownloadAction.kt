/*
 * Starts a YouTube download for one video through DownloadManager, as either a video or an
 * audio-only request depending on DownloadRequest. It then reports the returned DownloadResult to
 * the user in a short toast.
 */
package app.shorts.ui

import app.sheet.DownloadRequest
import android.content.Context
import android.widget.Toast
import com.albelia.app.service.DownloadManager
import com.albelia.app.service.DownloadResult

internal class ShortsDownloadAction(
    private val downloadRequest: DownloadRequest,
    private val downloadManager: DownloadManager,
    private val videoId: String,
    private val videoTitle: String,
    private val outputPath: String,
    private val context: Context,
) {
    suspend fun start() {
        // A video download needs a selected stream. Without one, start returns early, so no
        // download begins and no toast is shown.
        val downloadResult = if (!downloadRequest.audioOnly) {
            val stream = downloadRequest.stream
                ?: return
            // An empty label becomes null, so no height is sent rather than an empty string.
            val height = downloadRequest.label?.takeIf { it.isNotEmpty() }
            downloadManager.startYoutubeDownload(
                videoId,
                videoTitle,
                outputPath,
                stream.url,
                height,
                stream.format,
            )
        } else {
            // The audio-only path sends the label, or an empty string when it is absent, with no
            // height and the fixed format "audio".
            val format = downloadRequest.label ?: ""
            downloadManager.startYoutubeDownload(
                videoId,
                videoTitle,
                outputPath,
                format,
                null,
                "audio",
            )
        }
        // Only STARTED, ALREADY_EXISTS and RESUMED get their own messages. Every other result
        // shows the generic error text.
        val msg = when (downloadResult) {
            DownloadResult.STARTED -> "Download started"
            DownloadResult.ALREADY_EXISTS -> "Already downloaded"
            DownloadResult.RESUMED -> "Download resumed"
            else -> "Download error"
        }
        android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show()
    }
}
