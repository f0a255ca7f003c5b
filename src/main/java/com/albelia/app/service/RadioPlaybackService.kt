/*
 * Creates its player and session once in onCreate and hands the same session to every controller
 * that asks. onDestroy releases both.
 */
package com.albelia.app.service

import android.app.PendingIntent
import android.content.Intent
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import com.albelia.app.MainActivity
import dagger.hilt.android.AndroidEntryPoint

/**
 * Radio playback: an ExoPlayer published in a MediaSession, which RadioViewModel drives through a
 * MediaController. media3 shows the playback notification and keeps the service in the foreground
 * while it plays; tapping the notification opens the radio screen (OPEN_RADIO).
 */
@AndroidEntryPoint
class RadioPlaybackService : Hilt_RadioPlaybackService() {

    private var mediaSession: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        // Passing true makes the player manage audio focus, and noisy handling pauses it when
        // headphones are unplugged.
        val player = ExoPlayer.Builder(this)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                    .build(),
                true
            )
            .setHandleAudioBecomingNoisy(true)
            .build()
        val openRadio = Intent(this, MainActivity::class.java).apply {
            action = MainActivity.ACTION_OPEN_RADIO
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward with the new
            // action, instead of stacking another one.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // Session ids must be unique within the process; this fixed id keeps the radio session
        // apart from the app's other sessions.
        mediaSession = MediaSession.Builder(this, player)
            .setId(SESSION_ID)
            .setSessionActivity(
                PendingIntent.getActivity(
                    this, 0, openRadio,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            )
            .build()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    override fun onDestroy() {
        mediaSession?.run {
            // This service creates the player, so it also releases it, before the session.
            player.release()
            release()
        }
        mediaSession = null
        super.onDestroy()
    }

    companion object {
        private const val SESSION_ID = "radio_playback_session"
    }
}
