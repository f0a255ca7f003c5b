/*
 * Sets used to match status files by their lower-cased extension.
 */
package media

/** File extensions (lower case) of the status files the saver lists. */
object MediaExtensions {
    val imageExtensions = setOf("jpg", "jpeg", "png", "webp")
    /**
     * A superset of imageExtensions, so every image also counts as a status.
     */
    val statusExtensions = imageExtensions + setOf("mp4", "3gp", "mkv", "webm")
}
