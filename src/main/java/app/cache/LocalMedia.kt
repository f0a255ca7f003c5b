/*
 * Holds one local audio or video item as an immutable record; withTitle returns a copy that
 * differs only in title and leaves the original unchanged.
 */
package app.cache

data class LocalMedia(
    @JvmField val id: String,
    @JvmField val title: String,
    @JvmField val artistOrResolution: String,
    @JvmField val albumOrFolder: String,
    @JvmField val durationSeconds: Int,
    @JvmField val isVideo: Boolean,
    @JvmField val dateModified: Long,
    @JvmField val dateAdded: Long,
    @JvmField val contentUri: String,
    @JvmField val fileSize: Long,
    @JvmField val mimeType: String
) {
    fun withTitle(newTitle: String): LocalMedia = copy(title = newTitle)
}
