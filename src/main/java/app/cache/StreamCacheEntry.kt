package app.cache

/** A resolved stream URL cached for a song (table stream_cache), one row per videoId, valid ttlMs after cachedAt. */
data class StreamCacheEntry(
    val videoId: String,
    val cachedAt: Long,
    val ttlMs: Long,
    val streamUrl: String,
    val mimeType: String?
)
