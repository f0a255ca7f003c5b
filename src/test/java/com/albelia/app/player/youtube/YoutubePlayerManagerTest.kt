/*
 * Checks under Robolectric that YoutubePlayerManager's play and pause act on the ExoPlayer given
 * to it by setActive. It reads the player's playWhenReady flag after each call, so setActive must
 * come first, and the manager is released once the checks pass.
 */
package com.albelia.app.player.youtube

import android.app.Application
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class YoutubePlayerManagerTest {

    @Test
    fun playAndPauseDriveTheHeldPlayer() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val manager = YoutubePlayerManager(context)
        val player = ExoPlayer.Builder(context).build()
        manager.setActive(player, "dQw4w9WgXcQ", null)

        manager.play()
        assertTrue(player.playWhenReady)
        manager.pause()
        assertFalse(player.playWhenReady)

        manager.release()
    }
}
