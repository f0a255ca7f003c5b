/*
 * Declares coin calls: reading the coin state, listing unlocked episodes, unlocking one episode,
 * starting a payment, and reading a payment request's status by its Long id.
 */
package com.albelia.app.domain.repository

import com.albelia.app.core.network.ApiResult
import com.albelia.app.data.dto.CoinPaymentInitDataDto
import com.albelia.app.data.dto.CoinPaymentStatusDto
import com.albelia.app.data.dto.CoinStateDto
import com.albelia.app.data.dto.CoinUnlockResponseDto

interface CoinRepository {
    suspend fun getState(): ApiResult<CoinStateDto>
    /**
     * Returns the unlocked episode numbers for a subject as plain Ints, the same type
     * unlockEpisode takes.
     */
    suspend fun getUnlocks(subjectId: String): ApiResult<List<Int>>
    suspend fun unlockEpisode(subjectId: String, episode: Int): ApiResult<CoinUnlockResponseDto>
    suspend fun initiatePayment(coinPlanId: Long, methodId: Long, phoneNumber: String): ApiResult<CoinPaymentInitDataDto>
    suspend fun getPaymentStatus(paymentRequestId: Long): ApiResult<CoinPaymentStatusDto>
}
