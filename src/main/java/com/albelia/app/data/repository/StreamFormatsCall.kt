/*
 * Fetches stream formats for one videoId via the repository's api and returns any thrown exception
 * as a failed Result.
 */
package com.albelia.app.data.repository

/**
 * Stream formatlarını API'den getir.
 */
internal class StreamFormatsCall(
    private val repository: MusicRepositoryImpl,
    private val videoId: String
) {
    suspend operator fun invoke() = try {
        Result.success(repository.api.getStreamFormats(videoId))
    } catch (e: Exception) {
        Result.failure(e)
    }
}
