package com.albelia.app.data.repository

import android.util.Base64
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.albelia.app.core.network.ApiResult
import com.albelia.app.core.network.ApiService
import com.albelia.app.core.network.safeApiCall
import com.albelia.app.data.dto.InitiatePaymentRequest
import com.albelia.app.data.dto.OfflinePaymentRequest
import com.albelia.app.data.dto.PaymentResponse
import com.albelia.app.data.mapper.toDomain
import app.catalog.PaymentMethod
import app.catalog.PricingPlan
import com.albelia.app.domain.repository.PaymentRepository
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.tasks.await

/**
 * Its only state is the injected ApiService, which every call goes through.
 */
class PaymentRepositoryImpl @Inject constructor(
    private val apiService: ApiService
) : PaymentRepository {

    companion object {
        private const val TAG = "PaymentRepository"
    }

    /**
     * The Error is rebuilt with the same code and message because its type parameter changes once
     * the list is mapped. Loading and Idle pass through unchanged, and appVersionCode is forwarded
     * even when it is null.
     */
    override suspend fun getPaymentMethods(appVersionCode: Int?): ApiResult<List<PaymentMethod>> =
        safeApiCall { apiService.getPaymentMethods(appVersionCode) }.let { result ->
            when (result) {
                is ApiResult.Success -> ApiResult.Success(result.data.map { it.toDomain() })
                is ApiResult.Error -> ApiResult.Error(result.code, result.message)
                is ApiResult.Loading -> result
                is ApiResult.Idle -> ApiResult.Idle
            }
        }

    /**
     * The Int id is widened to Long for the endpoint. The response is neither mapped nor logged.
     */
    override suspend fun getPaymentStatus(id: Int): ApiResult<Map<String, Any>> =
        safeApiCall { apiService.getPaymentStatus(id.toLong()) }

    override suspend fun getPricingPlans(deviceId: String): ApiResult<List<PricingPlan>> {
        Log.d(TAG, "═══════════════════════════════════════════════════")
        Log.d(TAG, "📥 FETCHING PRICING PLANS")
        Log.d(TAG, "Device ID: $deviceId")
        Log.d(TAG, "═══════════════════════════════════════════════════")
        // Follows the same branch mapping as getPaymentMethods, and logs each outcome.
        return safeApiCall { apiService.getPricingPlans(deviceId) }.let { result ->
            when (result) {
                is ApiResult.Success -> {
                    Log.d(TAG, "✅ Pricing plans API success: ${result.data.size} plans received")
                    // Each DTO is logged by its index before mapping, so a response of three plans
                    // logs indices 0 to 2.
                    result.data.forEachIndexed { index, dto ->
                        Log.d(TAG, "  Plan $index: id=${dto.id}, name=${dto.name}, price=${dto.price}, discount=${dto.discountPrice}, type=${dto.type}")
                    }
                    ApiResult.Success(result.data.map { it.toDomain() })
                }
                is ApiResult.Error -> {
                    Log.e(TAG, "❌ Pricing plans API error: code=${result.code}, message=${result.message}")
                    ApiResult.Error(result.code, result.message)
                }
                is ApiResult.Loading -> {
                    // The Loading state is logged as a pending challenge and returned as the same
                    // object.
                    Log.w(TAG, "⚠️ Challenge pending for pricing plans")
                    result
                }
                is ApiResult.Idle -> {
                    Log.d(TAG, "⏳ Loading pricing plans...")
                    ApiResult.Idle
                }
            }
        }
    }

    /**
     * Logs every argument, validates planId, fetches the token and then makes the network call, in
     * that order.
     */
    override suspend fun initiatePayment(
        methodId: Int,
        amount: Int,
        phoneNumber: String?,
        deviceId: String,
        planId: Long?
    ): ApiResult<PaymentResponse> {
        Log.d(TAG, "═══════════════════════════════════════════════════")
        Log.d(TAG, "📤 INITIATING PAYMENT")
        Log.d(TAG, "Method ID: $methodId, Plan ID: $planId")
        Log.d(TAG, "Amount: $amount")
        Log.d(TAG, "Phone: $phoneNumber")
        Log.d(TAG, "Device ID: $deviceId")
        Log.d(TAG, "═══════════════════════════════════════════════════")

        // Checking this first means a missing plan never triggers the token fetch or a network
        // call. The caller gets the same Error(400) shape that a server rejection would produce.
        if (planId == null) {
            Log.e(TAG, "❌ Plan ID is required for payment initiation")
            return ApiResult.Error(400, "Plan ID is required")
        }

        // FCM token is sent with the request; a failure to fetch it falls back to null
        val fcmToken = try {
            // await suspends until the token Task finishes. If the Task fails, the exception is
            // caught, and the request is still sent with a null token.
            FirebaseMessaging.getInstance().token.await()
        } catch (e: Exception) {
            Log.w(TAG, "Failed to get FCM token for payment initiation", e)
            null
        }

        // safeApiCall turns the response or any failure into an ApiResult for the caller.
        return safeApiCall {
            apiService.initiatePayment(
                InitiatePaymentRequest(
                    methodId = methodId,
                    planId = planId,
                    phoneNumber = phoneNumber,
                    deviceId = deviceId,
                    fcmToken = fcmToken
                )
            )
        }
    }

    /**
     * Runs the same planId check and token fetch as initiatePayment, then encodes the screenshot
     * before logging and sending.
     */
    override suspend fun submitOfflinePayment(
        methodId: Int,
        amount: Int,
        reference: String,
        deviceId: String,
        screenshot: File?,
        planId: Long?
    ): ApiResult<Any> {
        // Validate planId is present
        if (planId == null) {
            Log.e(TAG, "❌ Plan ID is required for offline payment")
            return ApiResult.Error(400, "Plan ID is required")
        }
        // FCM token is sent with the request; a failure to fetch it falls back to null
        val fcmToken = try {
            FirebaseMessaging.getInstance().token.await()
        } catch (e: Exception) {
            Log.w(TAG, "Failed to get FCM token for offline payment", e)
            null
        }

        // Convert screenshot file to Base64 string
        val screenshotBase64 = screenshot?.let { file ->
            try {
                val bytes = file.readBytes()
                Base64.encodeToString(bytes, Base64.NO_WRAP)
            } catch (e: Exception) {
                Log.w(TAG, "Failed to encode screenshot to Base64", e)
                null
            }
        }

        Log.d(TAG, "═══════════════════════════════════════════════════")
        Log.d(TAG, "📤 SUBMITTING OFFLINE PAYMENT")
        Log.d(TAG, "Method ID: $methodId, Plan ID: $planId")
        Log.d(TAG, "Reference: $reference")
        Log.d(TAG, "Device ID: $deviceId")
        Log.d(TAG, "Has Screenshot: ${screenshot != null}")
        // Shows 0 both when no file was given and when encoding failed. "Has Screenshot" above
        // tells those two cases apart.
        Log.d(TAG, "Screenshot Base64 Size: ${screenshotBase64?.length ?: 0} chars")
        Log.d(TAG, "═══════════════════════════════════════════════════")
        
        // The token and screenshot fields can be null here, because each fallback above leaves
        // null in place of an error.
        return safeApiCall {
            apiService.submitOfflinePayment(
                OfflinePaymentRequest(
                    methodId = methodId,
                    planId = planId,
                    reference = reference,
                    deviceId = deviceId,
                    fcmToken = fcmToken,
                    screenshotBase64 = screenshotBase64
                )
            )
        }
    }
}
