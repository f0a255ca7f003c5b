package app.download

/** What a download saves: an audio file or a video file. */
enum class DownloadFileType {
    AUDIO,
    VIDEO,
}
