/*
 * Retrofit interface for the backend's music routes: get, post and delete take the whole path
 * through @Url, so callers reach any api/music/ route and receive untyped Gson JSON, while
 * suggestions and stream formats map straight into DTOs.
 */
package api

import com.google.gson.JsonElement
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Path
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/** The backend's music API (paths under api/music/), through the app's crypto-session client. */
interface MusicApi {
    /**
     * An empty query map, the default, adds no parameters.
     */
    @GET
    suspend fun get(@Url path: String, @QueryMap query: Map<String, String> = emptyMap()): JsonElement

    @POST
    suspend fun post(@Url path: String, @Body body: Any): JsonElement

    @HTTP(method = "DELETE", hasBody = false)
    suspend fun delete(@Url path: String): JsonElement

    @GET("api/music/suggestions")
    suspend fun getSuggestions(@Query("q") query: String): com.albelia.app.data.dto.SearchSuggestionsResponse

    @GET("api/music/formats/{videoId}")
    suspend fun getStreamFormats(@Path("videoId") videoId: String): com.albelia.app.data.dto.StreamFormatsResponse
}
