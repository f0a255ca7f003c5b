package player

/**
 * One downloadable video quality of the current YouTube video: its label (such as "720p") and the
 * stream URL. The audio stream to mux with it is kept apart (YoutubePlayerManager.downloadAudioUrl).
 */
data class StreamInfo(
    val quality: String,
    val url: String,
)
