/*
 * Declares device activation and session calls: passcode verify, status and revoke, trial
 * acceptance, payment info, a challenge flow with pending, respond, cancel and status calls,
 * push-token registration and session restore. Most calls return ApiResult. isActivated returns a
 * plain Boolean, clearSession returns nothing, and clearPasscode returns a Resource instead.
 */
package com.albelia.app.domain.repository

import com.albelia.app.core.network.ApiResult
import com.albelia.app.core.util.Resource
import com.albelia.app.data.dto.AutoRestoreData
import com.albelia.app.data.dto.ChallengeStatusData
import com.albelia.app.data.dto.PasscodeStatusData
import com.albelia.app.data.dto.PasscodeVerifyData
import com.albelia.app.data.dto.PaymentInfoDto
import com.albelia.app.data.dto.PendingChallengeData
import com.albelia.app.data.dto.TrialAcceptData
import com.albelia.app.data.dto.TrialInfoDto

interface AuthRepository {
    /**
     * The passcode verification and trial calls both send the app version code along with their
     * other arguments.
     */
    suspend fun verifyPasscode(passcode: String, deviceId: String, appVersionCode: Int): ApiResult<PasscodeVerifyData>
    suspend fun acceptTrial(deviceId: String, nonce: String, fcmToken: String, appVersionCode: Int): ApiResult<TrialAcceptData>
    suspend fun getTrialInfo(appVersionCode: Int): ApiResult<TrialInfoDto>
    suspend fun getPaymentInfo(): ApiResult<List<PaymentInfoDto>>
    /**
     * The payload is nullable, so a successful call may report no pending challenge for the
     * device.
     */
    suspend fun getPendingChallenge(deviceId: String): ApiResult<PendingChallengeData?>
    /**
     * The action is a free-form string; this interface does not fix the accepted values.
     */
    suspend fun respondToChallenge(challengeId: Int, action: String): ApiResult<Any>
    /**
     * Withdraws the challenge this device is waiting on.
     */
    suspend fun cancelChallenge(deviceId: String): ApiResult<Any>
    suspend fun getChallengeStatus(challengeId: Int, deviceId: String): ApiResult<ChallengeStatusData>
    suspend fun registerFcmToken(deviceId: String, fcmToken: String): ApiResult<Any>
    /**
     * Needs only the device id, so restoring a session takes no passcode argument.
     */
    suspend fun autoRestoreSession(deviceId: String): ApiResult<AutoRestoreData>
    suspend fun isActivated(): Boolean
    suspend fun clearSession()
    suspend fun getPasscodeStatus(): ApiResult<PasscodeStatusData>
    suspend fun refreshPasscodeStatus(): ApiResult<PasscodeStatusData>
    suspend fun revokePasscode(passcode: String, deviceId: String): ApiResult<PasscodeVerifyData>
    /**
     * Frees this device's passcode at the backend, then forgets the session here.
     */
    suspend fun clearPasscode(): Resource<Unit>
}
