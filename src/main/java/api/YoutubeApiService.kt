/*
 * Retrofit routes to the backend's YouTube proxy, each a suspend GET: query arguments become URL
 * parameters and a video id fills its path segment; all but search and download options share the
 * YoutubeFeedResponse shape.
 */
package api

import com.albelia.app.data.dto.YoutubeFeedResponse
import com.albelia.app.data.dto.YoutubeQualityOption
import com.albelia.app.data.dto.YoutubeSearchResponse
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** The backend's YouTube proxy. */
interface YoutubeApiService {
    /**
     * For example country "US", topic "music" and cursor 0 request
     * api/youtube/feed?country=US&topic=music&cursor=0.
     */
    @GET("api/youtube/feed")
    suspend fun getHomeFeed(@Query("country") country: String, @Query("topic") topic: String, @Query("cursor") cursor: Long): YoutubeFeedResponse

    @GET("api/youtube/trending")
    suspend fun getTrending(@Query("country") country: String, @Query("tab") tab: String): YoutubeFeedResponse

    @GET("api/youtube/related/{videoId}")
    suspend fun getRelatedVideos(@Path("videoId") videoId: String): YoutubeFeedResponse

    @GET("api/youtube/search")
    suspend fun search(@Query("q") query: String): YoutubeSearchResponse

    @GET("api/youtube/download-options/{videoId}")
    suspend fun getDownloadOptions(@Path("videoId") videoId: String): List<YoutubeQualityOption>
}
