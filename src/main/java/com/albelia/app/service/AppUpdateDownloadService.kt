/*
 * Each start command launches one download coroutine on a scope the service owns, then stops that
 * start id when the download ends. onStartCommand reads the URL and version code that
 * buildStartIntent put in the intent, and download streams the body into a ".part" file next to
 * the cached APK. Only a complete stream is renamed to the target and has its version code saved,
 * and a download still running when the service is destroyed is cancelled in onDestroy.
 */
package com.albelia.app.service

import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.albelia.app.core.update.AppUpdateManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import update.UpdateBroadcasts

/**
 * Downloads the update APK into AppUpdateManager's cache file, reporting progress, completion and
 * failure to MainActivity through local broadcasts; a finished download records its version code
 * so the APK is offered again after a restart.
 */
@AndroidEntryPoint
class AppUpdateDownloadService : Hilt_AppUpdateDownloadService() {

    @Inject
    lateinit var okHttpClient: OkHttpClient

    @Inject
    lateinit var updateManager: AppUpdateManager

    /**
     * SupervisorJob keeps one failed download from cancelling the scope for later starts; IO suits
     * the blocking network and file calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Without a URL this start is stopped at once; both paths return START_NOT_STICKY, so the
        // system does not restart the service with a null intent.
        val url = intent?.getStringExtra(EXTRA_URL) ?: run { stopSelf(startId); return START_NOT_STICKY }
        // -1 when the extra is missing, and that value is stored as is after a successful
        // download.
        val versionCode = intent.getIntExtra(EXTRA_VERSION_CODE, -1)
        scope.launch {
            download(url, versionCode)
            // stopSelf(startId) only stops the service when this was the latest start, so a newer
            // request keeps it running.
            stopSelf(startId)
        }
        return START_NOT_STICKY
    }

    private fun download(url: String, versionCode: Int) {
        val target = updateManager.cachedApkFile()
        // Writing to a separate ".part" file keeps an incomplete download from ever sitting at the
        // target path.
        val partial = java.io.File(target.path + ".part")
        try {
            okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) throw java.io.IOException("HTTP ${response.code}")
                val body = response.body ?: throw java.io.IOException("Empty response")
                // contentLength is -1 when the server sends no length.
                val total = body.contentLength()
                var written = 0L
                var lastPercent = -1
                body.byteStream().use { input ->
                    partial.outputStream().use { output ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            written += read
                            // For example 32768 of 65536 bytes gives 50; with an unknown total the
                            // percentage stays 0.
                            val percent = if (total > 0) (written * 100 / total).toInt() else 0
                            // Broadcasts only when the whole percentage changes, so at most about
                            // 101 progress events are sent whatever the file size.
                            if (percent != lastPercent) {
                                lastPercent = percent
                                send(Intent(UpdateBroadcasts.ACTION_PROGRESS)
                                    .putExtra(UpdateBroadcasts.EXTRA_PROGRESS, percent)
                                    .putExtra(UpdateBroadcasts.EXTRA_DOWNLOADED, written)
                                    .putExtra(UpdateBroadcasts.EXTRA_TOTAL, total))
                            }
                        }
                    }
                }
            }
            // The version code is saved only after the rename succeeds, so the stored code always
            // matches a complete file.
            if (!partial.renameTo(target)) throw java.io.IOException("Could not keep the download")
            updateManager.prefs().edit().putInt(AppUpdateManager.KEY_CACHED_VERSION_CODE, versionCode).apply()
            send(Intent(UpdateBroadcasts.ACTION_DONE))
        } catch (e: Exception) {
            // Any failure, HTTP, I/O or rename, deletes the part file before the error is
            // reported.
            partial.delete()
            send(Intent(UpdateBroadcasts.ACTION_ERROR).putExtra(UpdateBroadcasts.EXTRA_ERROR, e.message ?: "Download failed"))
        }
    }

    private fun send(intent: Intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    override fun onDestroy() {
        // Cancels the scope before the service is torn down.
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_VERSION_NAME = "version_name"
        private const val EXTRA_VERSION_CODE = "version_code"

        fun buildStartIntent(context: Context, url: String, versionName: String, versionCode: Int): Intent =
            Intent(context, AppUpdateDownloadService::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_VERSION_NAME, versionName)
                .putExtra(EXTRA_VERSION_CODE, versionCode)
    }
}
