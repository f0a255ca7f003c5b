package com.albelia.app.domain.repository

import com.albelia.app.core.network.ApiResult

/**
 * Session and device activation calls; most network calls report through ApiResult.
 */
interface AuthRepository {
    /**
     * Verification needs the device id and app version code together.
     */
    suspend fun verifyPasscode(passcode: String, deviceId: String, appVersionCode: Int): ApiResult
    suspend fun acceptTrial(deviceId: String, nonce: String, fcmToken: String, appVersionCode: Int): ApiResult
    suspend fun getTrialInfo(appVersionCode: Int): ApiResult
    suspend fun getPaymentInfo(): ApiResult
    suspend fun getPendingChallenge(deviceId: String): ApiResult
    suspend fun respondToChallenge(challengeId: Int, action: String): ApiResult
    /**
     * Needs both the challengeId and the deviceId.
     */
    suspend fun getChallengeStatus(challengeId: Int, deviceId: String): ApiResult
    suspend fun registerFcmToken(deviceId: String, fcmToken: String): ApiResult
    suspend fun autoRestoreSession(deviceId: String): ApiResult
    /**
     * isActivated and clearSession return plain values, so they do not report failures through
     * ApiResult.
     */
    suspend fun isActivated(): Boolean
    suspend fun clearSession()
    suspend fun getPasscodeStatus(): ApiResult
    suspend fun refreshPasscodeStatus(): ApiResult
    suspend fun revokePasscode(passcode: String, deviceId: String): ApiResult
}
