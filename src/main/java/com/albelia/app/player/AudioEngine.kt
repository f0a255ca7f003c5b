/*
 * Keeps audio effect settings in fields that outlive any player and pushes them to whatever player
 * is attached. attach stores the player, applies tempo, pitch and skip silence, then opens an
 * Equalizer and a LoudnessEnhancer on the player's audio session with the stored band levels and
 * switches. Each setter stores its value first and then applies it only if a player or effect
 * exists. A call made before attach therefore takes effect at the next attach. destroy drops the
 * effects and the player but keeps the values.
 */
package com.albelia.app.player

import android.media.audiofx.Equalizer
import android.media.audiofx.LoudnessEnhancer
import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.PlaybackParameters
import androidx.media3.exoplayer.ExoPlayer

/**
 * The music player's audio effects: equaliser bands and switch, tempo and pitch, skip silence and
 * loudness normalisation. It keeps the chosen settings and applies them to the player the music
 * service attaches (and again whenever a player is attached).
 */
class AudioEngine {
    private var player: ExoPlayer? = null
    private var equalizer: Equalizer? = null
    private var loudness: LoudnessEnhancer? = null

    /**
     * Up to ten band levels in millibels, as Equalizer takes them; a device with fewer bands uses
     * only the first ones.
     */
    val bandLevels = ShortArray(10)
    var equalizerEnabled = false; private set
    var tempo = 1.0f; private set
    var pitch = 1.0f; private set
    var skipSilenceEnabled = false; private set
    var normalizationEnabled = false; private set

    fun attach(player: ExoPlayer) {
        this.player = player
        player.playbackParameters = PlaybackParameters(tempo, pitch)
        player.skipSilenceEnabled = skipSilenceEnabled
        // Effects are opened last, after the player already has its stored parameters.
        openEffects(player.audioSessionId)
    }

    private fun openEffects(sessionId: Int) {
        // With no audio session yet, no effects are created, and the band and switch setters only
        // store their values.
        if (sessionId == C.AUDIO_SESSION_ID_UNSET) return
        try {
            // The loop bound is min(device bands, 10), so a 5-band device gets bands 0 to 4 and
            // the rest stay stored only.
            equalizer = Equalizer(0, sessionId).also { eq ->
                for (band in 0 until minOf(eq.numberOfBands.toInt(), bandLevels.size)) eq.setBandLevel(band.toShort(), bandLevels[band])
                eq.enabled = equalizerEnabled
            }
            loudness = LoudnessEnhancer(sessionId).also { it.enabled = normalizationEnabled }
        } catch (e: Exception) {
            // If the Equalizer was built before the LoudnessEnhancer threw, the equalizer stays in
            // place and only loudness is missing.
            Log.w("AudioEngine", "audio effects unavailable: ${e.message}")
        }
    }

    fun setEqualizerBand(band: Int, gain: Short) {
        // An out-of-range band is ignored and not stored.
        if (band !in bandLevels.indices) return
        bandLevels[band] = gain
        // The level is stored even for a band the device lacks, and is applied only when the
        // device has that band.
        equalizer?.let { eq -> if (band < eq.numberOfBands) eq.setBandLevel(band.toShort(), gain) }
    }

    fun setEqualizerEnabled(enabled: Boolean) {
        equalizerEnabled = enabled
        equalizer?.enabled = enabled
    }

    fun setPlaybackParameters(tempo: Float, pitch: Float) {
        this.tempo = tempo
        this.pitch = pitch
        player?.playbackParameters = PlaybackParameters(tempo, pitch)
    }

    fun setSkipSilenceEnabled(enabled: Boolean) {
        skipSilenceEnabled = enabled
        player?.skipSilenceEnabled = enabled
    }

    fun setNormalizationEnabled(enabled: Boolean) {
        normalizationEnabled = enabled
        loudness?.enabled = enabled
    }

    /** Releases the effects; the settings stay for the next player. */
    fun destroy() {
        equalizer?.release(); equalizer = null
        loudness?.release(); loudness = null
        player = null
    }
}
