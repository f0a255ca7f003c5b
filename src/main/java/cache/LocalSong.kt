package cache

/** A song or video of the device's own media, as the local song cache keeps it. */
data class LocalSong(
    val id: String,
    val thumbnailUrl: String,
    val title: String,
    val artist: String,
    val album: String,
    val isVideo: Boolean,
    val channelId: String,
    val duration: Int,
    val plays: Int,
    val localId: Long
)
