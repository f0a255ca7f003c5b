/*
 * Backs the coin feature by forwarding each operation to CoinApiService, with every call wrapped
 * in safeApiCall so failures arrive as ApiResult values. Most methods return the API result
 * unchanged. getUnlocks narrows a successful response to its list of unlocked episodes.
 * initiatePayment first fetches a Firebase messaging token and attaches it to the payment request.
 * No state is kept between calls.
 */
package com.albelia.app.data.repository

import android.util.Log

import coinapi.CoinApiService
import com.google.firebase.messaging.FirebaseMessaging
import com.albelia.app.core.network.ApiResult
import com.albelia.app.core.network.safeApiCall
import com.albelia.app.data.dto.CoinPaymentInitDataDto
import com.albelia.app.data.dto.CoinPaymentInitRequest
import com.albelia.app.data.dto.CoinPaymentStatusDto
import com.albelia.app.data.dto.CoinStateDto
import com.albelia.app.data.dto.CoinUnlockRequest
import com.albelia.app.data.dto.CoinUnlockResponseDto
import com.albelia.app.domain.repository.CoinRepository

import javax.inject.Inject

import kotlinx.coroutines.tasks.await

class CoinRepositoryImpl @Inject constructor(
    private val api: CoinApiService,
) : CoinRepository {

    override suspend fun getState(): ApiResult<CoinStateDto> = safeApiCall { api.getState() }

    override suspend fun getUnlocks(subjectId: String): ApiResult<List<Int>> {
        val result = safeApiCall { api.getUnlocks(subjectId) }
        // Only Success is reshaped. The other variants hold no data of the response type, so they
        // pass through unchanged and callers see the same error or state.
        return when (result) {
            is ApiResult.Success -> ApiResult.Success(result.data.unlockedEpisodes)
            is ApiResult.NetworkError -> result
            is ApiResult.Error -> result
            ApiResult.Loading -> ApiResult.Loading
            ApiResult.Idle -> ApiResult.Idle
        }
    }

    override suspend fun unlockEpisode(
        subjectId: String,
        episode: Int,
    ): ApiResult<CoinUnlockResponseDto> =
        safeApiCall { api.unlockEpisode(CoinUnlockRequest(subjectId = subjectId, episode = episode)) }

    override suspend fun initiatePayment(
        coinPlanId: Long,
        methodId: Long,
        phoneNumber: String,
    ): ApiResult<CoinPaymentInitDataDto> {
        // A missing token does not block the payment: any failure while fetching it is logged, and
        // null is sent as fcmToken.
        val fcmToken = try {
            FirebaseMessaging.getInstance().token.await()
        } catch (e: Exception) {
            Log.w(TAG, "Failed to get FCM token for coin payment", e)
            null
        }

        return safeApiCall {
            api.initiatePayment(
                CoinPaymentInitRequest(
                    coinPlanId = coinPlanId,
                    methodId = methodId,
                    phoneNumber = phoneNumber,
                    fcmToken = fcmToken,
                )
            )
        }
    }

    override suspend fun getPaymentStatus(paymentRequestId: Long): ApiResult<CoinPaymentStatusDto> =
        safeApiCall { api.getPaymentStatus(paymentRequestId) }

    /**
     * Log tag for the token warning.
     */
    companion object {
        private const val TAG = "CoinRepositoryImpl"
    }
}
