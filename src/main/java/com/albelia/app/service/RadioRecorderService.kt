/*
 * Records an internet radio stream to a file in the public Music directory while running as a
 * foreground service with a notification that updates every second. A bound client gets the
 * service through RecorderBinder, calls startRecording to launch an IO coroutine that copies the
 * HTTP body to disk, and watches the state flow. stopRecording cancels the copy and the duration
 * timer, keeps the file only if it holds bytes, then leaves the foreground and stops the service.
 * The notification's Stop action returns through onStartCommand with ACTION_STOP, so both stop
 * paths end in stopRecording.
 */
package com.albelia.app.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Binder
import android.os.Build
import android.os.Environment
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.albelia.app.MainActivity
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class RadioRecorderService : Service() {

    companion object {
        private const val TAG = "RadioRecorder"
        const val CHANNEL_ID = "dreambox_recorder"
        /**
         * Used by startForeground and by each timer update, so every tick replaces the same
         * notification instead of adding a new one.
         */
        const val NOTIFICATION_ID = 9001
        const val ACTION_STOP = "com.albelia.app.STOP_RECORDING"
        private const val BUFFER_SIZE = 8192
    }

    inner class RecorderBinder : Binder() {
        val service: RadioRecorderService get() = this@RadioRecorderService
    }

    private val binder = RecorderBinder()
    /**
     * SupervisorJob keeps a failed recording coroutine from cancelling the scope, so later
     * startRecording calls can still launch; the scope is cancelled only in onDestroy.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private var recordingJob: Job? = null
    private var durationTimer: Timer? = null
    /**
     * Incremented on the timer thread once a second and reset to zero in stopRecording; it only
     * feeds the notification text, never the state flow.
     */
    private var durationSeconds: Int = 0

    private val _state = MutableStateFlow(RecorderState())
    val state: StateFlow<RecorderState> = _state.asStateFlow()

    private var notificationManager: NotificationManager? = null

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onCreate() {
        super.onCreate()
        notificationManager = getSystemService(NotificationManager::class.java)
        createNotificationChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Promotes the service to the foreground with a 00:00 notification on every start command,
        // including the ACTION_STOP one, before stopRecording removes it.
        startForeground(NOTIFICATION_ID, buildNotification(0))

        if (intent?.action == ACTION_STOP) {
            stopRecording()
        }

        // If the process is killed, the system does not recreate the service, so an interrupted
        // recording is not resumed.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        recordingJob?.cancel()
        durationTimer?.cancel()
        serviceScope.cancel()
        super.onDestroy()
    }

    fun startRecording(stationName: String, streamUrl: String) {
        // A second call while recording is ignored, leaving the first job and file in place.
        if (_state.value.isRecording) return

        val outputFile = createOutputFile(stationName, guessExtension(streamUrl))
        // Replaces the whole state, which clears any earlier error or saved path.
        _state.value = RecorderState(isRecording = true, outputFilePath = outputFile.absolutePath)

        Log.i(TAG, "Starting stream recording: $streamUrl -> ${outputFile.name}")
        startForeground(NOTIFICATION_ID, buildNotification(0))

        recordingJob = serviceScope.launch {
            var connection: HttpURLConnection? = null
            var fos: FileOutputStream? = null
            var bis: BufferedInputStream? = null
            var timer: Timer? = null

            try {
                val url = URL(streamUrl)
                connection = url.openConnection() as HttpURLConnection
                connection.apply {
                    connectTimeout = 15_000
                    readTimeout = 30_000
                    setRequestProperty("User-Agent", "Airwave/1.0")
                    setRequestProperty("Accept", "*/*")
                }

                connection.connect()
                val httpCode = connection.responseCode
                // A non-2xx reply ends the job before the timer starts or the file is opened,
                // leaving the state with isRecording false and the error set.
                if (httpCode !in 200..299) {
                    Log.e(TAG, "Stream returned HTTP $httpCode")
                    _state.value = RecorderState(error = "Stream error: HTTP $httpCode")
                    return@launch
                }

                Log.d(TAG, "Connected to stream. Content-Type: ${connection.contentType}")

                startDurationTimer()
                // Local copy so the finally block can still reach this job's timer after
                // stopRecording has nulled the field.
                timer = durationTimer

                bis = BufferedInputStream(connection.inputStream, BUFFER_SIZE)
                fos = FileOutputStream(outputFile)
                val buffer = ByteArray(BUFFER_SIZE)
                var bytesRead: Int

                // isActive is checked only between reads, so a blocked read delays cancellation
                // until data arrives, the 30 s read timeout fires or the stream closes; each pass
                // writes 1 to 8192 bytes.
                while (isActive) {
                    bytesRead = bis.read(buffer)
                    if (bytesRead == -1) {
                        Log.w(TAG, "Stream ended (EOF)")
                        break
                    }
                    fos.write(buffer, 0, bytesRead)
                }

                fos.flush()
                Log.d(TAG, "Recording stopped. File size: ${outputFile.length()} bytes")

            } catch (e: Exception) {
                // Exceptions that arrive after cancellation are not reported, so a user stop does
                // not appear as an error.
                if (isActive) {
                    Log.e(TAG, "Recording error: ${e.message}", e)
                    _state.value = RecorderState(error = "Recording failed: ${e.message}")
                }
            } finally {
                try { fos?.close() } catch (_: Exception) {}
                try { bis?.close() } catch (_: Exception) {}
                try { connection?.disconnect() } catch (_: Exception) {}
                // Cancels this job's timer when the coroutine was cancelled, or when the state no
                // longer reports recording, as after a caught error.
                if (!isActive || !_state.value.isRecording) timer?.cancel()
            }
        }
    }

    /**
     * Returns the kept file's path, or null if nothing was recording or the file is empty or
     * missing; when nothing is recording, it only tears down the foreground service.
     */
    fun stopRecording(): String? {
        if (!_state.value.isRecording) {
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
            return null
        }

        val filePath = _state.value.outputFilePath
        Log.i(TAG, "Stopping recording. File: $filePath")

        recordingJob?.cancel()
        recordingJob = null

        durationTimer?.cancel()
        durationTimer = null
        durationSeconds = 0

        val file = filePath?.let { File(it) }
        // A zero-length file, for example after a stop before the first chunk arrives, is deleted.
        val savedPath = if (file != null && file.exists() && file.length() > 0) {
            Log.d(TAG, "Recording saved: ${file.length()} bytes")
            filePath
        } else {
            Log.w(TAG, "Recording file is empty or missing, discarding")
            file?.delete()
            null
        }

        _state.value = RecorderState(isRecording = false, savedFilePath = savedPath)

        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()

        return savedPath
    }

    /** Marks a finished recording as kept and lets the media scanner list it with the device's music. */
    fun saveRecording(path: String) {
        MediaScannerConnection.scanFile(this, arrayOf(path), null, null)
        _state.value = RecorderState(savedFilePath = path)
    }

    fun discardRecording(path: String) {
        // Delete failures and exceptions are swallowed, so the caller gets no signal either way.
        try { File(path).delete() } catch (_: Exception) {}
    }

    /**
     * Same directory that createOutputFile writes into, but this method does not create it.
     */
    fun getSaveDirectory(): String {
        val dir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
            "Airwave Recordings"
        )
        return dir.absolutePath
    }

    private fun startDurationTimer() {
        durationTimer = Timer().apply {
            // Fires first after 1000 ms and then every 1000 ms on the Timer's own thread, so after
            // 75 ticks the notification reads 01:15.
            scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    durationSeconds++
                    notificationManager?.notify(
                        NOTIFICATION_ID,
                        buildNotification(durationSeconds)
                    )
                }
            }, 1000, 1000)
        }
    }

    private fun buildNotification(seconds: Int): Notification {
        val duration = formatDuration(seconds)

        val stopIntent = Intent(this, RadioRecorderService::class.java).apply {
            action = ACTION_STOP
        }
        // Request codes 0 and 1 keep the two PendingIntents distinct, and FLAG_UPDATE_CURRENT lets
        // the per-second rebuilds reuse them.
        val stopPendingIntent = PendingIntent.getService(
            this, 0, stopIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val openAppIntent = Intent(this, MainActivity::class.java).apply {
            action = "com.albelia.app.OPEN_RADIO"
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val openAppPendingIntent = PendingIntent.getActivity(
            this, 1, openAppIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // setOnlyAlertOnce and setSilent keep the per-second updates from making a sound or
        // vibrating.
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Recording Radio")
            .setContentText("Duration: $duration — tap to view, or stop")
            .setSmallIcon(android.R.drawable.ic_btn_speak_now)
            .setContentIntent(openAppPendingIntent)
            .addAction(
                android.R.drawable.ic_media_pause,
                "Stop",
                stopPendingIntent
            )
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setSilent(true)
            .build()
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26; on older versions the builder ignores
        // CHANNEL_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Radio Recording",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                setDescription("Shows stream recorder status")
                setShowBadge(false)
            }
            notificationManager?.createNotificationChannel(channel)
        }
    }

    private fun createOutputFile(stationName: String, extension: String): File {
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        // Keeps letters, digits, spaces, underscores and hyphens, then trims and cuts to 40
        // characters, so "Jazz FM: Live!" gives "Radio_Jazz FM Live_<yyyyMMdd_HHmmss>.mp3".
        val safeName = stationName.replace(Regex("[^a-zA-Z0-9 _\\-]"), "").trim().take(40)
        val fileName = "Radio_${safeName}_${timestamp}.$extension"

        val dir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
            "Airwave Recordings"
        )
        // The result of mkdirs is not checked; if the directory cannot be made, opening the
        // FileOutputStream later throws inside the recording job.
        dir.mkdirs()
        return File(dir, fileName)
    }

    private fun guessExtension(url: String): String {
        val lower = url.lowercase()
        return when {
            // Checks run in order and the first match wins; "aac" anywhere in the URL, even in the
            // host, picks aac, and anything without the three markers becomes mp3.
            lower.contains(".aac") || lower.contains("aac") -> "aac"
            lower.contains(".ogg") || lower.contains("ogg") -> "ogg"
            lower.contains(".flac") -> "flac"
            else -> "mp3"
        }
    }

    /**
     * Keeps the old extension, or mp3 if there is none, and strips the new name the same way as
     * createOutputFile but with no 40-character cap, so "/x/a.aac" with "My Show!" becomes "/x/My
     * Show.aac"; returns null if the target already exists, renameTo fails or anything throws.
     */
    fun renameRecording(currentPath: String, newName: String): String? {
        try {
            val file = File(currentPath)
            val ext = file.extension.ifEmpty { "mp3" }
            val safeName = newName.replace(Regex("[^a-zA-Z0-9 _\\-]"), "").trim()
            val newFile = File(file.parent, "$safeName.$ext")
            return if (!newFile.exists() && file.renameTo(newFile)) newFile.absolutePath else null
        } catch (_: Exception) {
            return null
        }
    }

    private fun formatDuration(seconds: Int): String {
        // Minutes are not rolled into hours: 3725 seconds gives m=62, s=5, "62:05".
        val m = seconds / 60
        val s = seconds % 60
        return "%02d:%02d".format(m, s)
    }
}
