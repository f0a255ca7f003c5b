package app.cache

/** A cached API answer (table api_cache) under its key; type holds the song's videoId, as WriteApiCacheJob writes it. */
data class ApiCacheEntry(
    val cacheKey: String,
    val cachedAt: Long,
    val ttlMs: Long,
    val type: String,
    val jsonPayload: String
)
