/*
 * Hosts the music player. onCreate builds the player from the factory, attaches the audio engine
 * and wraps the player in a media session whose custom layout holds one like button. The view
 * model reports the current song and its like state through start commands, and each one redraws
 * the button. Pressing the button sends a package-only broadcast carrying that song id; the button
 * changes only when a later start command brings the new state. onTaskRemoved stops the service
 * unless playback is active, and onDestroy releases the player, the session and the audio engine.
 */
package com.albelia.app.service

import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.session.CommandButton
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionResult
import com.albelia.app.MainActivity
import com.albelia.app.player.AudioEngine
import com.albelia.app.player.DreamBoxPlayerFactory
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The music player's media session service: one ExoPlayer (built by [DreamBoxPlayerFactory], with the audio effects of
 * [AudioEngine]) behind a media session that the music view model reaches by MediaController,
 * and the notification's favourite button, which broadcasts its toggle to the view model; its tap opens the music screen.
 * startService with extra_video_id / extra_is_favorite tells it whether the current song is liked.
 */
@AndroidEntryPoint
class MusicPlayerService : Hilt_MusicPlayerService() {
    @Inject lateinit var playerFactory: DreamBoxPlayerFactory

    @Inject lateinit var audioEngine: AudioEngine

    private var session: MediaSession? = null
    private var favoriteVideoId: String? = null
    /**
     * Readable from outside, but changed only by a start command that carries a song id.
     */
    var isFavorite = false; private set

    /**
     * The button and the commands granted in onConnect both use this command; a controller that
     * was not granted it could not send it.
     */
    private val favoriteCommand = SessionCommand(ACTION_FAVORITE, Bundle.EMPTY)

    override fun onCreate() {
        super.onCreate()
        val player = playerFactory.create(this, DefaultMediaSourceFactory(this))
        // Passing true lets the player handle audio focus itself; noisy handling pauses playback
        // when the audio output is unplugged.
        player.setAudioAttributes(AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build(), true)
        player.setHandleAudioBecomingNoisy(true)
        audioEngine.attach(player)
        // Tapping the notification opens the music screen (OPEN_MUSIC), as the radio's opens the radio.
        val openMusic = Intent(this, MainActivity::class.java).setAction(MainActivity.ACTION_OPEN_MUSIC)
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        session = MediaSession.Builder(this, player).setCallback(SessionCallback())
            .setSessionActivity(PendingIntent.getActivity(this, 0, openMusic, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)).build()
        // Draws the button once at start, in the unliked state, because no song state has arrived
        // yet.
        updateFavoriteButton()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = session

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.getStringExtra(EXTRA_VIDEO_ID)?.let { videoId ->
            favoriteVideoId = videoId
            // Only an intent with a song id changes the state; if the like flag is missing, the
            // song counts as not liked.
            isFavorite = intent.getBooleanExtra(EXTRA_IS_FAVORITE, false)
            updateFavoriteButton()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    private fun updateFavoriteButton() {
        val button = CommandButton.Builder(if (isFavorite) CommandButton.ICON_HEART_FILLED else CommandButton.ICON_HEART_UNFILLED)
            .setDisplayName(if (isFavorite) "Unlike" else "Like")
            .setSessionCommand(favoriteCommand)
            .build()
        // The layout holds just this one button; each call replaces it with the icon and label for
        // the current state.
        session?.setCustomLayout(listOf(button))
    }

    private inner class SessionCallback : MediaSession.Callback {
        /**
         * Adds the favourite command to the default set, so that the notification and controllers
         * may send it.
         */
        override fun onConnect(session: MediaSession, controller: MediaSession.ControllerInfo): MediaSession.ConnectionResult =
            MediaSession.ConnectionResult.AcceptedResultBuilder(session)
                .setAvailableSessionCommands(MediaSession.ConnectionResult.DEFAULT_SESSION_COMMANDS.buildUpon().add(favoriteCommand).build())
                .build()

        /** Songs come without a stream until the view model resolves one; they wait with an empty URI. */
        override fun onAddMediaItems(session: MediaSession, controller: MediaSession.ControllerInfo, mediaItems: MutableList<MediaItem>): ListenableFuture<MutableList<MediaItem>> =
            Futures.immediateFuture(mediaItems.map { item ->
                if (item.localConfiguration != null) item else item.buildUpon().setUri(item.requestMetadata.mediaUri ?: android.net.Uri.EMPTY).build()
            }.toMutableList())

        override fun onCustomCommand(session: MediaSession, controller: MediaSession.ControllerInfo, customCommand: SessionCommand, args: Bundle): ListenableFuture<SessionResult> {
            if (customCommand.customAction == ACTION_FAVORITE) {
                // The broadcast is limited to this package and carries favoriteVideoId, which is
                // null if no start command has set it. isFavorite is left unchanged here.
                sendBroadcast(Intent(BROADCAST_TOGGLE_FAVORITE).setPackage(packageName).putExtra(EXTRA_VIDEO_ID, favoriteVideoId))
                return Futures.immediateFuture(SessionResult(SessionResult.RESULT_SUCCESS))
            }
            return super.onCustomCommand(session, controller, customCommand, args)
        }
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        val player = session?.player
        // Keeps running after the task is swiped away only while a queue exists and playback is
        // wanted.
        if (player == null || !player.playWhenReady || player.mediaItemCount == 0) stopSelf()
    }

    override fun onDestroy() {
        // The player is released before the session that wraps it.
        session?.run { player.release(); release() }
        session = null
        audioEngine.destroy()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_VIDEO_ID = "extra_video_id"
        const val EXTRA_IS_FAVORITE = "extra_is_favorite"
        const val ACTION_FAVORITE = "com.albelia.app.music.FAVORITE"
        const val BROADCAST_TOGGLE_FAVORITE = "com.albelia.app.music.BROADCAST_TOGGLE_FAVORITE"
    }
}
