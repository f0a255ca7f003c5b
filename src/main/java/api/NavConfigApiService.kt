/*
 * Fetches the bottom-navigation items with one suspend GET on api/nav-config, read into
 * NavConfigResponse together with its success flag.
 */
package api

import com.albelia.app.data.dto.NavConfigItemDto
import retrofit2.http.GET

/** The backend's bottom-navigation config, on the app's own Retrofit client. */
interface NavConfigApiService {
    @GET("api/nav-config")
    suspend fun getNavConfig(): NavConfigResponse
}

/** `success` plus the items; a reply without items reads as an empty list. */
data class NavConfigResponse(
    val success: Boolean,
    val data: List<NavConfigItemDto> = emptyList(),
)
