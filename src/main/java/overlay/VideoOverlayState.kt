package overlay

/** Where the music video shows: full screen, the mini player, or not at all. */
enum class VideoOverlayState { NONE, MINI, FULLSCREEN }
