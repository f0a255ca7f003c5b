/*
 * Ties a single session to whatever player YoutubePlayerManager currently holds. Every start
 * command and every controller request goes through currentSession. It creates the session, points
 * it at a newer player, or stops the service when there is no player.
 */
package com.albelia.app.service

import android.content.Intent
import androidx.media3.session.MediaSession
import com.albelia.app.player.youtube.YoutubePlayerManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * YouTube playback service: publishes a MediaSession for the player that YoutubePlayerManager
 * holds, so media3 shows the playback notification and keeps the service in the foreground while
 * it plays. The manager owns the player; this service never releases it.
 */
@AndroidEntryPoint
class YoutubePlaybackService : Hilt_YoutubePlaybackService() {

    @Inject
    lateinit var youtubePlayerManager: YoutubePlayerManager

    private var mediaSession: MediaSession? = null

    /**
     * With no player, currentSession has already called stopSelf; START_NOT_STICKY keeps the
     * system from restarting the service on its own.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The manager starts the service again each time it takes a new player.
        if (currentSession() == null) return START_NOT_STICKY
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * A controller that connects while no player is held gets null, which refuses the connection,
     * and the service stops.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? =
        currentSession()

    override fun onDestroy() {
        mediaSession?.release()
        mediaSession = null
        super.onDestroy()
    }

    /**
     * The session for the manager's current player, created on first use and moved to a newer
     * player; with no player held the service stops itself and returns null.
     */
    private fun currentSession(): MediaSession? {
        val player = youtubePlayerManager.getPlayer()
        if (player == null) {
            stopSelf()
            return null
        }
        val session = mediaSession
        if (session == null) {
            return MediaSession.Builder(this, player)
                .setId(SESSION_ID)
                .build()
                .also {
                    mediaSession = it
                    addSession(it)
                }
        }
        // The existing session is pointed at the new player instead of being rebuilt, so its id
        // and its registration with the service stay the same.
        if (session.player !== player) session.player = player
        return session
    }

    companion object {
        private const val SESSION_ID = "youtube_playback_session"
    }
}
