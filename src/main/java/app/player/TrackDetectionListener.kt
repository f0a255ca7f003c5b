package app.player

import androidx.media3.common.Player
import androidx.media3.common.Tracks
import com.albelia.app.presentation.player.PlayerViewModel

/** Publishes the stream's qualities and audio languages again whenever the player's tracks change. */
class TrackDetectionListener(private val viewModel: PlayerViewModel) : Player.Listener {
    override fun onTracksChanged(tracks: Tracks) {
        viewModel.detectTracksFromPlayer()
    }
}
