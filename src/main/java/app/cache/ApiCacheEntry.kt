package app.cache

/** A cached API answer (table api_cache) under its key; type holds the song's videoId, as WriteApiCacheJob writes it. */
data class ApiCacheEntry(
    @JvmField val cacheKey: String,
    @JvmField val cachedAt: Long,
    @JvmField val ttlMs: Long,
    @JvmField val type: String,
    @JvmField val jsonPayload: String
)
