package com.albelia.app.data.repository

import android.util.Log
import com.albelia.app.core.network.ApiService
import com.albelia.app.data.dto.SearchTrackRequest
import com.albelia.app.data.dto.YoutubeVideo
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import org.schabi.newpipe.extractor.ServiceList
import org.schabi.newpipe.extractor.search.SearchInfo
import org.schabi.newpipe.extractor.stream.StreamInfo
import org.schabi.newpipe.extractor.stream.StreamInfoItem

/**
 * Repositório único de tracking/leitura de histórico e populares de busca.
 *
 *  - Erros são logados via android.util.Log com a tag "SearchHistory".
 *  - Strings de categoria são constantes aqui dentro, para evitar typo nas chamadas.
 */
@Singleton
class SearchHistoryRepository @Inject constructor(
    private val api: ApiService
) {
    companion object {
        private const val TAG = "SearchHistory"

        // Categorias de busca
        const val CATEGORY_CHANNELS = "channels"
        const val CATEGORY_MOVIES   = "movies"
        const val CATEGORY_MUSIC    = "music"
        const val CATEGORY_RADIO    = "radio"
        const val CATEGORY_YOUTUBE  = "youtube"
    }

    /**
     * Registra uma busca do usuário. Queries com menos de 2 caracteres são ignoradas.
     * Não lança: loga warnings em caso de falha para não atrapalhar a UX de busca.
     *
     * @param resultCount número de resultados da busca, se a tela souber.
     * @param region região opcional.
     */
    suspend fun track(
        category: String,
        query: String,
        resultCount: Int? = null,
        region: String? = null
    ) {
        // The trim, the length check and the request all run on the IO dispatcher, so callers on
        // the main thread can invoke track directly.
        withContext(Dispatchers.IO) {
            val q = query.trim()
            // Length is measured after trimming: "  a " becomes "a" (length 1) and is dropped
            // without any request or log.
            if (q.length < 2) {
                return@withContext
            }
            try {
                val response = api.trackSearch(
                    SearchTrackRequest(
                        query = q,
                        category = category,
                        resultCount = resultCount,
                        region = region
                    )
                )
                if (response.isSuccessful) {
                    Log.d(TAG, "✓ tracked [$category] '$q' results=$resultCount")
                } else {
                    // Reading the error body consumes it; it is read once here only to include it
                    // in the warning.
                    val body = response.errorBody()?.string() ?: "<no body>"
                    Log.w(TAG, "✗ track HTTP ${response.code()} [$category] '$q' — $body")
                }
            } catch (e: Exception) {
                Log.w(TAG, "✗ track network error [$category] '$q': ${e.javaClass.simpleName}: ${e.message}")
            }
        }
    }

    /**
     * Retorna o histórico de buscas do usuário.
     */
    suspend fun getHistory(category: String? = null, limit: Int = 20): Result<List<String>> =
        withContext(Dispatchers.IO) {
            try {
                val response = api.getSearchHistory(category = category, limit = limit)
                // A 2xx response whose body is missing or has success false is still treated as a
                // failure.
                if (response.isSuccessful && response.body()?.success == true) {
                    Result.success(response.body()!!.data)
                } else {
                    Result.failure(Exception("Failed: ${response.code()}"))
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    /**
     * Retorna o ranking de buscas mais populares da categoria na janela de N dias.
     */
    suspend fun getPopular(
        category: String,
        days: Int = 7,
        limit: Int = 10
    ): Result<List<String>> = withContext(Dispatchers.IO) {
        try {
            val response = api.getPopularSearches(category = category, days = days, limit = limit)
            if (response.isSuccessful && response.body()?.success == true) {
                val groups = response.body()!!.data
                // The response groups queries by category; only the requested category's group is
                // returned, and a missing group yields an empty list rather than a failure.
                val list = groups[category].orEmpty().map { it.query }
                Result.success(list)
            } else {
                Result.failure(Exception("Failed: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The backend's suggestions for a query, as one emission; none for a blank query.
     */
    fun getSearchSuggestions(query: String): Flow<List<String>> = flow {
        if (query.isNotBlank()) emit(api.getSuggestions(query.trim()))
    }.flowOn(Dispatchers.IO)

    /**
     * Limpa o histórico do usuário.
     */
    suspend fun clear(category: String? = null): Any =
        withContext(Dispatchers.IO) {
            // The result is either the clearHistory response or Unit after a logged exception,
            // which is why the return type is Any.
            try {
                api.clearHistory(category)
            } catch (e: Exception) {
                Log.w(TAG, "clear failed: ${e.message}")
            }
        }

    /**
     * The backend's history of [category] that [local] lacks, oldest first, so that adding each in
     * turn to the local history keeps the newest first; none when the call fails.
     */
    suspend fun loadRemoteInto(category: String, local: List<String>): List<String> =
        getHistory(category).getOrDefault(emptyList()).filter { it !in local }.asReversed()

    /** Removes one query from the backend's history of [category]; failures are only logged. */
    suspend fun removeRemote(category: String, query: String) {
        withContext(Dispatchers.IO) {
            try {
                api.removeSearchHistoryEntry(category, query)
            } catch (e: Exception) {
                Log.w(TAG, "remove failed: ${e.message}")
            }
        }
    }

    suspend fun clearRemote(category: String) {
        clear(category)
    }

    /** YouTube's own search (NewPipe), the fallback when the backend has no results. */
    suspend fun searchYoutube(query: String): List<YoutubeVideo> = withContext(Dispatchers.IO) {
        SearchInfo.getInfo(ServiceList.YouTube, ServiceList.YouTube.searchQHFactory.fromQuery(query)).relatedItems
            .filterIsInstance<StreamInfoItem>().map { it.toVideo() }
    }

    /** YouTube's suggestions for what is typed (NewPipe). */
    suspend fun getYoutubeSuggestions(query: String): List<String> = withContext(Dispatchers.IO) {
        ServiceList.YouTube.suggestionExtractor.suggestionList(query)
    }

    /** The videos YouTube lists beside [videoId] (NewPipe). */
    suspend fun getRelatedVideos(videoId: String): List<YoutubeVideo> = withContext(Dispatchers.IO) {
        StreamInfo.getInfo(ServiceList.YouTube, "https://www.youtube.com/watch?v=$videoId").relatedItems
            .filterIsInstance<StreamInfoItem>().map { it.toVideo() }
    }
}
