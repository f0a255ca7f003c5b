/*
 * A Robolectric shadow of MediaExtractor that gives each part file one track before the usual
 * shadow logic runs. A path ending in ".video.tmp" gets an H.264 640x360 video track, and one
 * ending in ".audio.tmp" gets an AAC 44.1 kHz stereo track, whose sample data are the file's
 * bytes. Any other path gets no track.
 */
package com.albelia.app.launch

import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

/**
 * The start command's media extractor (the host's part): Robolectric's reads no tracks from a file, so a
 * download's fetched parts read as one track each, H.264 video or AAC audio of the part's bytes, as
 * DownloadManagerTest gives them; the 720p (muxed) download then joins them into its file.
 */
@Implements(MediaExtractor::class)
class PartsMediaExtractor : ShadowMediaExtractor() {
    @Implementation
    override fun setDataSource(path: String) {
        val format = when {
            path.endsWith(".video.tmp") -> MediaFormat.createVideoFormat("video/avc", 640, 360)
            path.endsWith(".audio.tmp") -> MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2)
            else -> null
        }
        // The companion set is shared by every extractor, so a path is registered only the first
        // time it is opened, with the bytes it had then.
        if (format != null && registered.add(path)) addTrack(DataSource.toDataSource(path), format, File(path).readBytes())
        // The parent's setDataSource then looks up whatever track was registered for this path.
        super.setDataSource(path)
    }

    private companion object {
        val registered = mutableSetOf<String>()
    }
}
