package com.albelia.app.domain.repository

import com.albelia.app.core.network.ApiResult

/**
 * Coin balance, episode unlocks and payments.
 */
interface CoinRepository {
    suspend fun getState(): ApiResult
    suspend fun getUnlocks(subjectId: String): ApiResult
    suspend fun unlockEpisode(subjectId: String, episode: Int): ApiResult
    /**
     * phoneNumber is nullable, so a payment can start without one.
     */
    suspend fun initiatePayment(coinPlanId: Long, methodId: Long, phoneNumber: String?): ApiResult
    suspend fun getPaymentStatus(paymentRequestId: Long): ApiResult
}
