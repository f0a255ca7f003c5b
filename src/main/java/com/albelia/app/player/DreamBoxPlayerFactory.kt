/*
 * Builds an ExoPlayer whose media sources come from the supplied factory, which carries the
 * headers and DRM.
 */
package com.albelia.app.player

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource

/** Builds the live player's ExoPlayer on a given media source factory (headers, DRM). */
class DreamBoxPlayerFactory {
    fun create(context: Context, mediaSourceFactory: MediaSource.Factory): ExoPlayer =
        ExoPlayer.Builder(context).setMediaSourceFactory(mediaSourceFactory).build()
}
