/*
 * Implements AuthRepository by sending each request through safeApiCall to ApiService and, for the
 * calls that yield a session (restore, passcode verify, trial accept, revoke, status refresh),
 * writing the returned token, expiry and trial flag into SessionManager before handing the result
 * back. SessionManager is the shared state: some methods read the stored FCM token, passcode,
 * device id or session token from it to build requests. clearPasscode clears the session after a
 * successful server call, as does refreshPasscodeStatus on a 401 or 404 for a non-trial session;
 * clearSession clears it directly. Challenge, FCM registration, payment and trial-info calls pass
 * results through without touching the store.
 */
package com.albelia.app.data.repository

import android.util.Log
import com.albelia.app.core.datastore.SessionManager
import com.albelia.app.core.network.ApiResult
import com.albelia.app.core.network.ApiService
import com.albelia.app.core.network.safeApiCall
import com.albelia.app.core.util.Resource
import com.albelia.app.data.dto.AutoRestoreData
import com.albelia.app.data.dto.ChallengeRespondRequest
import com.albelia.app.data.dto.ChallengeStatusData
import com.albelia.app.data.dto.FcmTokenRegisterRequest
import com.albelia.app.data.dto.PasscodeRevokeRequest
import com.albelia.app.data.dto.PasscodeStatusData
import com.albelia.app.data.dto.PasscodeVerifyData
import com.albelia.app.data.dto.PasscodeVerifyRequest
import com.albelia.app.data.dto.PaymentInfoDto
import com.albelia.app.data.dto.PendingChallengeData
import com.albelia.app.data.dto.TrialAcceptData
import com.albelia.app.data.dto.TrialAcceptRequest
import com.albelia.app.data.dto.TrialInfoDto
import com.albelia.app.domain.repository.AuthRepository
import kotlinx.coroutines.flow.first
import javax.inject.Inject

class AuthRepositoryImpl @Inject constructor(
    private val apiService: ApiService,
    private val sessionManager: SessionManager
) : AuthRepository {

    override suspend fun autoRestoreSession(deviceId: String): ApiResult<AutoRestoreData> {
        // Restore is keyed only by device id; the passcode comes back from the server and is what
        // gets stored.
        val result = safeApiCall { apiService.restoreSession(mapOf("device_id" to deviceId)) }
        return when (result) {
            is ApiResult.Success -> {
                val data = result.data
                // Persisting before returning means anything reading SessionManager after this
                // call already sees the restored session.
                sessionManager.savePasscodeSession(
                    sessionToken = data.session_token,
                    passcode     = data.passcode,
                    expiresAt    = data.expires_at,
                    isTrial      = data.is_trial
                )
                // Success and Error are rebuilt with the same contents, while Loading is returned
                // as the same object.
                ApiResult.Success(data)
            }
            is ApiResult.Error   -> ApiResult.Error(result.code, result.message)
            is ApiResult.Loading -> result
            is ApiResult.Idle    -> ApiResult.Idle
        }
    }

    override suspend fun verifyPasscode(
        passcode:       String,
        deviceId:       String,
        appVersionCode: Int
    ): ApiResult<PasscodeVerifyData> {
        // The FCM token saved earlier is sent with the passcode so the server receives it during
        // verification.
        val fcmToken = sessionManager.getFcmToken()
        val result = safeApiCall { apiService.verifyPasscode(PasscodeVerifyRequest(passcode, deviceId, fcmToken, appVersionCode)) }
        return when (result) {
            is ApiResult.Success -> {
                val data = result.data
                // Hifadhi session kwenye DataStore. A pending reply (the passcode is in use on
                // another device) carries no session until that device approves.
                if (data.isValid()) {
                    // The stored passcode is the one the user typed, not a value from the
                    // response.
                    sessionManager.savePasscodeSession(
                        sessionToken = data.session_token,
                        passcode     = passcode,
                        expiresAt    = data.expires_at,
                        isTrial      = data.is_trial,
                        trialMessage = data.trial_message
                    )
                }
                // A pending reply is still returned as Success, so callers must check isValid
                // themselves to tell it apart from a granted session.
                ApiResult.Success(data)
            }
            is ApiResult.Error   -> ApiResult.Error(result.code, result.message)
            is ApiResult.Loading -> result
            is ApiResult.Idle    -> ApiResult.Idle
        }
    }

    override suspend fun acceptTrial(
        deviceId:       String,
        nonce:          String,
        fcmToken:       String,
        appVersionCode: Int
    ): ApiResult<TrialAcceptData> {
        Log.d("[TRIAL]", "acceptTrial — deviceId=$deviceId")
        // Unlike verify and revoke, the FCM token here is supplied by the caller rather than read
        // from SessionManager.
        val result = safeApiCall { apiService.acceptTrial(
            TrialAcceptRequest(
                device_id        = deviceId,
                nonce            = nonce,
                fcm_token        = fcmToken,
                app_version_code = appVersionCode
            )
        ) }
        return when (result) {
            is ApiResult.Success -> {
                val data = result.data
                Log.d("[TRIAL]", "Trial accepted — is_trial=${data.is_trial} expires=${data.expires_at}")
                // A trial session has no passcode, so an empty string is stored;
                // respondToChallenge later treats that blank passcode as absent and relies on the
                // token.
                sessionManager.savePasscodeSession(
                    sessionToken = data.session_token,
                    passcode     = "",
                    expiresAt    = data.expires_at,
                    isTrial      = data.is_trial,
                    trialMessage = data.trial_message
                )
                ApiResult.Success(data)
            }
            is ApiResult.Error -> {
                Log.w("[TRIAL]", "acceptTrial failed: ${result.code} ${result.message}")
                // The error object is returned as received rather than rebuilt, and the else
                // branch covers Loading and Idle.
                result
            }
            else -> result
        }
    }

    override suspend fun revokePasscode(
        passcode:  String,
        deviceId:  String
    ): ApiResult<PasscodeVerifyData> {
        val fcmToken = sessionManager.getFcmToken()
        val result = safeApiCall { apiService.revokePasscode(
            PasscodeRevokeRequest(passcode, deviceId, fcmToken)
        ) }
        return when (result) {
            is ApiResult.Success -> {
                val data = result.data
                // A successful revoke replaces the stored session with the new token and expiry
                // while keeping the same passcode.
                sessionManager.savePasscodeSession(
                    sessionToken = data.session_token,
                    passcode     = passcode,
                    expiresAt    = data.expires_at,
                    isTrial      = data.is_trial
                )
                ApiResult.Success(data)
            }
            is ApiResult.Error   -> ApiResult.Error(result.code, result.message)
            is ApiResult.Loading -> result
            is ApiResult.Idle    -> ApiResult.Idle
        }
    }

    /** The backend frees the passcode from this device; only then is the local session cleared. */
    override suspend fun clearPasscode(): Resource<Unit> {
        // Missing stored values are sent as empty strings rather than stopping the call locally.
        val body = mapOf(
            "device_id" to sessionManager.deviceIdFlow.first().orEmpty(),
            "passcode" to sessionManager.passcodeFlow.first().orEmpty(),
        )
        // The local session is cleared only on Success, so on an error it remains stored; Loading
        // or Idle become Error("No result").
        return when (val result = safeApiCall { apiService.clearPasscode(body) }) {
            is ApiResult.Success -> { sessionManager.clearSession(); Resource.Success(Unit) }
            is ApiResult.Error -> Resource.Error(result.message)
            else -> Resource.Error("No result")
        }
    }

    /**
     * A null payload inside Success means there is no pending challenge for this device.
     */
    override suspend fun getPendingChallenge(deviceId: String): ApiResult<PendingChallengeData?> =
        safeApiCall { apiService.getPendingChallenge(deviceId) }

    override suspend fun respondToChallenge(
        challengeId: Int,
        action:      String
    ): ApiResult<Any> {
        // Each credential is a snapshot read once from the store, so changes made while the
        // request runs are not seen.
        val sessionToken = sessionManager.getSessionToken()
        val passcode     = sessionManager.passcodeFlow.first()
        val deviceId     = sessionManager.deviceIdFlow.first()
        // Piga ApiService — inahitaji sessionToken AU passcode+deviceId
        val hasSession = !sessionToken.isNullOrBlank()
        // The passcode route needs both values non-blank; a passcode without a device id does not
        // count.
        val hasPasscode = !passcode.isNullOrBlank() && !deviceId.isNullOrBlank()

        // Example: token null, passcode "1234", device id null gives hasSession false and
        // hasPasscode false, so a 401 is returned without any network call.
        if (!hasSession && !hasPasscode) {
            return ApiResult.Error(401, "No active session or passcode, jaribu kuweka upya passcode")
        }

        // Every credential is passed as read, possibly null, so when both a token and a passcode
        // exist the request carries both.
        return safeApiCall { apiService.respondToChallenge(
            challengeId  = challengeId,
            sessionToken = sessionToken,
            request      = ChallengeRespondRequest(
                action    = action,
                passcode  = passcode,
                device_id = deviceId
            )
        ) }
    }

    override suspend fun cancelChallenge(deviceId: String): ApiResult<Any> =
        safeApiCall { apiService.cancelChallenge(mapOf("device_id" to deviceId)) }

    override suspend fun getChallengeStatus(challengeId: Int, deviceId: String): ApiResult<ChallengeStatusData>
        = safeApiCall { apiService.getChallengeStatus(challengeId, deviceId) }

    override suspend fun registerFcmToken(deviceId: String, fcmToken: String): ApiResult<Any>
        = safeApiCall { apiService.registerFcmToken(FcmTokenRegisterRequest(deviceId, fcmToken)) }

    // ── Passcode Portal ─────────────────────────────────────────────────────────────

    override suspend fun getPaymentInfo(): ApiResult<List<PaymentInfoDto>> =
        safeApiCall { apiService.getPaymentInfo() }

    /**
     * This variant leaves SessionManager untouched; refreshPasscodeStatus calls the same endpoint
     * and also syncs the store.
     */
    override suspend fun getPasscodeStatus(): ApiResult<PasscodeStatusData> =
        safeApiCall { apiService.getPasscodeStatus() }

    override suspend fun refreshPasscodeStatus(): ApiResult<PasscodeStatusData> {
        val result = safeApiCall { apiService.getPasscodeStatus() }

        when (result) {
            is ApiResult.Success -> {
                val data = result.data

                // The response is not read for a token here, so the existing stored token and
                // passcode are written back unchanged.
                val currentPasscode = sessionManager.passcodeFlow.first()
                val sessionToken    = sessionManager.getSessionToken()

                // expires_at wins, trial_expires_at is the fallback; blank values count as missing
                val effectiveExpiresAt = data.expires_at
                    ?.ifBlank { null }
                    ?: data.trial_expires_at?.ifBlank { null }

                // Only the presence of the token and passcode is logged, not their values.
                android.util.Log.d("[TRIAL]", "refreshStatus — is_trial=${data.is_trial} expires_at=${data.expires_at} trial_expires_at=${data.trial_expires_at} effectiveExpiresAt=$effectiveExpiresAt tokenPresent=${sessionToken != null} passcodePresent=${currentPasscode != null}")

                // Example: expires_at blank and trial_expires_at null give a null
                // effectiveExpiresAt, so nothing is saved and the previously stored session stays
                // as it was.
                if (sessionToken == null || effectiveExpiresAt == null) {
                    // Only the first eight characters of the token reach the log.
                    android.util.Log.w("[TRIAL]", "DataStore save skipped — token=${sessionToken?.take(8)} effectiveExpiresAt=$effectiveExpiresAt")
                } else {
                    // This is the only save in this class that passes userExpdate.
                    sessionManager.savePasscodeSession(
                        sessionToken = sessionToken,
                        passcode     = currentPasscode ?: "",
                        expiresAt    = effectiveExpiresAt,
                        isTrial      = data.is_trial,
                        trialMessage = data.trial_message,
                        userExpdate  = data.user?.expdate
                    )
                    android.util.Log.d("[TRIAL]", "DataStore saved — isTrial=${data.is_trial} expiresAt=$effectiveExpiresAt trialMessage=${data.trial_message} userExpdate=${data.user?.expdate}")
                }
                return ApiResult.Success(data)
            }
            is ApiResult.Error -> {
                val code    = result.code
                val message = result.message
                android.util.Log.w("AuthRepo", "refreshPasscodeStatus error: code=$code message=$message")

                // Other error codes, such as 500 or a network failure, leave local state
                // untouched.
                if (code == 401 || code == 404) {
                    // KAMA ni trial, HATUBADILI state. Kama ni user wa kawaida, futa DataStore.
                    val isTrialNow = sessionManager.isTrialFlow.first()
                    android.util.Log.w("[TRIAL]", "Session invalid ($code) — isTrial=$isTrialNow — ${if (isTrialNow) "keeping trial state" else "clearing session"}")
                    // A trial session survives a rejected status check; only non-trial sessions
                    // are wiped.
                    if (!isTrialNow) {
                        sessionManager.clearSession()
                    }
                }
            }
            else -> {} // Loading/Idle — hakuna haja
        }

        // Error, Loading and Idle results are returned as received; Success returned earlier.
        return result
    }

    override suspend fun getTrialInfo(appVersionCode: Int): ApiResult<TrialInfoDto> =
        safeApiCall { apiService.getTrialInfo(appVersionCode) }

    override suspend fun clearSession() {
        sessionManager.clearSession()
    }

    /**
     * Takes only the first emitted value, giving a one-time answer rather than a stream that
     * tracks later changes.
     */
    override suspend fun isActivated() = sessionManager.isActivated().first()
}
