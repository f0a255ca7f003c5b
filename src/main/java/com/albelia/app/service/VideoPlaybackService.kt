/*
 * Publishes the player that VideoPlayerManager owns. Each ACTION_START builds a session for that
 * player unless one already wraps it, and any older session is swapped out first. The
 * notification's intent reopens MainActivity with the channel id and audio-only flag read at that
 * moment.
 */
package com.albelia.app.service

import android.app.PendingIntent
import android.content.Intent
import androidx.media3.session.MediaSession
import com.albelia.app.MainActivity
import com.albelia.app.core.datastore.PlayerPreferences
import com.albelia.app.player.VideoPlayerManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Keeps live TV playing in the background: on START_VIDEO_PLAYBACK it puts the shared player of
 * [VideoPlayerManager] in a media session, so the media service runs in the foreground with its
 * notification controls, whose tap opens the channel's player again. The player belongs to the
 * manager and is not released here.
 */
@AndroidEntryPoint
class VideoPlaybackService : Hilt_VideoPlaybackService() {

    @Inject lateinit var videoPlayerManager: VideoPlayerManager
    @Inject lateinit var playerPreferences: PlayerPreferences

    private var mediaSession: MediaSession? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val player = videoPlayerManager.player
        // A repeated start with the same player, any other action, or no player at all leaves the
        // session as it is.
        if (intent?.action == ACTION_START && player != null && mediaSession?.player !== player) {
            // The old session is detached from the service and released before the new one is
            // added.
            mediaSession?.let { removeSession(it); it.release() }
            // The notification's tap reopens this channel's player (audio only if it plays so).
            val open = Intent(this, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("extra_channel_id", videoPlayerManager.currentChannelId.value ?: 0)
                .putExtra("extra_is_audio_only", videoPlayerManager.isAudioOnly.value)
            // The extras are read once, with 0 sent when no channel id is set; a channel change
            // that keeps the same player keeps the old extras.
            mediaSession = MediaSession.Builder(this, player)
                .setId(SESSION_ID)
                .setSessionActivity(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
                .build()
                .also { addSession(it) }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    override fun onDestroy() {
        mediaSession?.release()
        mediaSession = null
        super.onDestroy()
    }

    companion object {
        const val ACTION_START = "com.albelia.app.START_VIDEO_PLAYBACK"
        private const val SESSION_ID = "video_playback_session"
    }
}
