package app.cache

/** A resolved stream URL cached for a song (table stream_cache), one row per videoId, valid ttlMs after cachedAt. */
data class StreamCacheEntry(
    @JvmField val videoId: String,
    @JvmField val cachedAt: Long,
    @JvmField val ttlMs: Long,
    @JvmField val streamUrl: String,
    @JvmField val mimeType: String?
)
