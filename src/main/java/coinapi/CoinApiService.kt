/*
 * Retrofit turns each suspend function into one HTTP call against the base URL of the Retrofit
 * instance that creates the service. Because each function returns Response, a non-2xx answer
 * arrives as an unsuccessful Response rather than an exception, while network failures still
 * throw. Purchases take two calls: initiatePayment starts one, and getPaymentStatus reads a
 * payment by its Long id.
 */
package coinapi

import com.albelia.app.data.dto.CoinPaymentInitDataDto
import com.albelia.app.data.dto.CoinPaymentInitRequest
import com.albelia.app.data.dto.CoinPaymentStatusDto
import com.albelia.app.data.dto.CoinStateDto
import com.albelia.app.data.dto.CoinUnlockRequest
import com.albelia.app.data.dto.CoinUnlockResponseDto
import com.albelia.app.data.dto.CoinUnlocksDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The backend's coin wallet: balance and plans, episode unlocks, coin purchases (signed requests). */
interface CoinApiService {
    @GET("api/coins/state")
    suspend fun getState(): Response<CoinStateDto>

    @GET("api/coins/unlocks")
    suspend fun getUnlocks(@Query("subject_id") subjectId: String): Response<CoinUnlocksDto>

    @POST("api/coins/unlock")
    suspend fun unlockEpisode(@Body request: CoinUnlockRequest): Response<CoinUnlockResponseDto>

    @POST("api/coins/payments")
    suspend fun initiatePayment(@Body request: CoinPaymentInitRequest): Response<CoinPaymentInitDataDto>

    @GET("api/coins/payments/{id}")
    suspend fun getPaymentStatus(@Path("id") paymentRequestId: Long): Response<CoinPaymentStatusDto>
}
