/*
 * Declares the payment backend contract, where every call returns an ApiResult. A mobile money
 * payment is started with initiatePayment and followed by polling getPaymentStatus. An offline
 * payment sends its reference and an optional screenshot file in one call. planId ties a payment
 * to a plan from getPricingPlans and may be null.
 */
package com.albelia.app.domain.repository

import app.catalog.PaymentMethod
import app.catalog.PricingPlan
import com.albelia.app.core.network.ApiResult
import com.albelia.app.data.dto.PaymentResponse
import java.io.File

/**
 * Payment methods, pricing plans and payments for plans: mobile money (initiate, then poll the
 * status) or offline (a reference and a screenshot, reviewed by hand).
 */
interface PaymentRepository {
    /**
     * appVersionCode defaults to null, so callers can leave it out.
     */
    suspend fun getPaymentMethods(appVersionCode: Int? = null): ApiResult<List<PaymentMethod>>
    suspend fun getPaymentStatus(id: Int): ApiResult<Map<String, Any>>
    suspend fun getPricingPlans(deviceId: String): ApiResult<List<PricingPlan>>
    suspend fun initiatePayment(methodId: Int, amount: Int, phoneNumber: String?, deviceId: String, planId: Long?): ApiResult<PaymentResponse>
    suspend fun submitOfflinePayment(methodId: Int, amount: Int, reference: String, deviceId: String, screenshot: File?, planId: Long?): ApiResult<Any>
}
