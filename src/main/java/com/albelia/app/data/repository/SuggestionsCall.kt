/*
 * Gets search suggestions for one query from a local extractor service. Only when that throws does
 * it ask the repository's backend api, and a backend failure becomes the returned failure.
 */
package com.albelia.app.data.repository

import android.util.Log
import app.compat.CompatAdapter
import com.albelia.app.data.dto.SearchSuggestionsResponse
import extractor.ExtractorHolder

/**
 * Arama öneri çağrısı: önce NewPipe, başarısız olursa backend API'ye düşer.
 */
internal class SuggestionsCall(
    private val repository: MusicRepositoryImpl,
    private val query: String
) {
    suspend operator fun invoke(): Result<SearchSuggestionsResponse> {
        return try {
            val service = CompatAdapter(ExtractorHolder.service, 29)
            val suggestions = service.searchSuggestions(query)
            // Wraps the extractor's raw suggestions in the backend's response shape, so callers
            // get one type from either path.
            Result.success(
                SearchSuggestionsResponse(
                    success = true,
                    results = suggestions
                )
            )
        } catch (e: Exception) {
            Log.e("MusicRepo", "NewPipe suggestions failed, falling back to backend", e)
            try {
                val response = repository.api.getSuggestions(query)
                Result.success(response)
            } catch (backendEx: Exception) {
                Log.e("MusicRepo", "Backend suggestions also failed", backendEx)
                // Only the backend exception is returned; the first one is only logged.
                Result.failure(backendEx)
            }
        }
    }
}
