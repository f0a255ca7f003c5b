/*
 * Runs episode playback as a foreground media session service with a persistent notification whose
 * controls drive the shared player held by SeriesPlayerManager. onCreate posts a placeholder
 * notification at once, and onGetSession or onStartCommand lazily build the one MediaSession
 * around the manager's player. updateNotification reads the current episode and playing state,
 * refreshes the deep link back to MainActivity and reposts the notification under the same ID.
 * Notification action taps come back through onStartCommand, while onTaskRemoved decides whether
 * to keep playing or shut down.
 */
package com.albelia.app.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaStyleNotificationHelper
import com.albelia.app.MainActivity
import com.albelia.app.R
import com.albelia.app.player.SeriesPlayerManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * 系列播放前台服务 — 驻留通知 + MediaSession
 */
@AndroidEntryPoint
class SeriesPlaybackService : Hilt_SeriesPlaybackService() {

    /**
     * Owns the player and the current subject, episode and orientation state that the session and
     * notification read.
     */
    @Inject
    lateinit var seriesPlayerManager: SeriesPlayerManager

    companion object {
        const val CHANNEL_ID = "dreambox_series_playback"
        const val NOTIFICATION_ID = 335577
        const val ACTION_PLAY_PAUSE = "com.albelia.app.series.PLAY_PAUSE"
        const val ACTION_STOP = "com.albelia.app.series.STOP"

        /**
         * Extras put on the MainActivity deep link by buildDeepLinkIntent, only when a subject id
         * is present.
         */
        const val EXTRA_SERIES_SUBJECT_ID = "extra_series_subject_id"
        const val EXTRA_SERIES_IS_PORTRAIT = "extra_series_is_portrait"
    }

    /**
     * Built lazily by ensureMediaSession on the first onGetSession or onStartCommand.
     */
    private var mediaSession: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        // The channel must exist before the first notification on API 26+, since both builders
        // post to CHANNEL_ID.
        createNotificationChannel()

        val notification = buildNotification()
        // Goes foreground immediately with a placeholder, and later updateNotification calls reuse
        // NOTIFICATION_ID so they replace it.
        startForeground(NOTIFICATION_ID, notification)
    }

    override fun onDestroy() {
        // 不在此释放 player
        mediaSession?.release()
        // Cleared so a later ensureMediaSession builds a new session instead of returning the
        // released one.
        mediaSession = null
        super.onDestroy()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? {
        ensureMediaSession()
        return mediaSession
    }

    /**
     * 处理通知栏点击和操作按钮事件。
     * 所有分支都会更新通知，确保通知与当前播放状态一致。
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The session must exist first so updateNotification can attach the media style and
        // refresh the session activity.
        ensureMediaSession()
        when (intent?.action) {
            ACTION_PLAY_PAUSE -> {
                seriesPlayerManager.togglePlayPause()
                updateNotification()
            }
            ACTION_STOP -> {
                // 停止：释放资源并停止服务
                seriesPlayerManager.releasePlayer()
                stopSelf()
            }
        }
        // 所有分支都更新通知内容
        updateNotification()
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        // 用户从任务管理器划掉应用
        val player = seriesPlayerManager.player
        // A null player counts as not playing.
        if (player == null || !player.isPlaying) {
            // 无播放或已暂停：直接清理
            seriesPlayerManager.releasePlayer()
            stopSelf()
        } else {
            // 正在播放：继续保持前台
            updateNotification()
        }
    }

    // ── Notification ──────────────────────────────────────

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "分集播放",
                NotificationManager.IMPORTANCE_LOW,
            ).apply {
                description = "分集播放控制"
                setShowBadge(false)
            }
            val manager = getSystemService(NotificationManager::class.java)
            manager?.createNotificationChannel(channel)
        }
    }

    private fun buildDeepLinkIntent(): PendingIntent {
        val subjectId = seriesPlayerManager.currentSubjectId.value
        val isPortrait = seriesPlayerManager.isPortrait.value

        val intent = Intent(this, MainActivity::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of
            // stacking a new one.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // With a null or blank id, such as "  ", no extras are added and the intent just opens
            // MainActivity.
            if (!subjectId.isNullOrBlank()) {
                putExtra(EXTRA_SERIES_SUBJECT_ID, subjectId)
                putExtra(EXTRA_SERIES_IS_PORTRAIT, isPortrait)
            }
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes each call overwrite the extras of the same
        // PendingIntent, so earlier holders also open the latest subject.
        return PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    private fun buildNotification(): Notification {
        val activityIntent = buildDeepLinkIntent()

        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.series_playback_title))
            .setContentText("Loading...")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(activityIntent)
            .setPriority(NotificationCompat.PRIORITY_LOW)

        return builder.build()
    }

    private fun ensureMediaSession() {
        if (mediaSession != null) return

        val player = seriesPlayerManager.ensurePlayer()
        // Passing true lets the player handle audio focus itself for movie-type media.
        player.setAudioAttributes(
            AudioAttributes.Builder()
                .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                .setUsage(C.USAGE_MEDIA)
                .build(),
            true,
        )

        mediaSession = MediaSession.Builder(this, player)
            .setId("series_playback_session")
            .setSessionActivity(buildDeepLinkIntent())
            .build()
    }

    fun updateNotification() {
        val player = seriesPlayerManager.player
        val isPlaying = player?.isPlaying == true
        val currentEpisode = seriesPlayerManager.currentEpisode.value

        // Title fallback: a blank title with resolution 720 gives "720p", while a null episode or
        // null resolution gives the untitled string.
        val episodeTitle = currentEpisode?.title?.takeIf { it.isNotBlank() }
            ?: if (currentEpisode?.resolution != null) {
                "${currentEpisode.resolution}p"
            } else {
                getString(R.string.series_playback_untitled)
            }

        val activityIntent = buildDeepLinkIntent()
        mediaSession?.setSessionActivity(activityIntent)

        val playPauseIntent = Intent(this, SeriesPlaybackService::class.java).apply {
            action = ACTION_PLAY_PAUSE
        }
        // Tapping the action sends ACTION_PLAY_PAUSE back to onStartCommand on this service.
        val playPausePendingIntent = PendingIntent.getService(
            this, 1, playPauseIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(episodeTitle)
            .setContentText(if (isPlaying) "Playing" else "Paused")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(activityIntent)
            .setOngoing(isPlaying)
            .addAction(
                if (isPlaying) R.drawable.ic_pause else R.drawable.ic_play,
                if (isPlaying) "Pause" else "Play",
                playPausePendingIntent,
            )

        // Compact-view index 0 is the single play/pause action added above, and the media style is
        // applied only once a session exists.
        mediaSession?.let { session ->
            builder.setStyle(
                MediaStyleNotificationHelper.MediaStyle(session)
                    .setShowActionsInCompactView(0),
            )
        }

        val notification = builder.build()
        // Reposting through startForeground under the same ID replaces the shown notification and
        // keeps the service in the foreground.
        startForeground(NOTIFICATION_ID, notification)
    }
}
