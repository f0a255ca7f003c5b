package app.cache

/**
 * Returns a copy with only the title replaced; this instance stays unchanged.
 */
data class LocalMedia(
    val id: String,
    val title: String,
    val artistOrResolution: String,
    val albumOrFolder: String,
    val durationSeconds: Int,
    val isVideo: Boolean,
    val dateModified: Long,
    val dateAdded: Long,
    val contentUri: String,
    val fileSize: Long,
    val mimeType: String
) {
    fun withTitle(newTitle: String): LocalMedia = copy(title = newTitle)
}
