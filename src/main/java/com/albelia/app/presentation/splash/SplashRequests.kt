package com.albelia.app.presentation.splash

import android.app.Application
import android.provider.Settings
import android.util.Log
import com.albelia.app.core.network.ApiResult
import com.albelia.app.core.update.installedVersionCode
import com.albelia.app.domain.repository.AuthRepository
import com.albelia.app.service.LocalNotifier
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.tasks.await
import splash.SplashUiState

/**
 * The logged-in start: asks the server to restore this device's session (the repository saves a
 * restored session; the user is told through [localNotifier]), then whether it offers a free
 * trial. [state] shows trialChecking meanwhile, then the offer and its nonce when there is one;
 * a failed call only leaves the offer out.
 */
internal suspend fun restoreSession(
    authRepository: AuthRepository,
    localNotifier: LocalNotifier,
    application: Application,
    state: MutableStateFlow<SplashUiState>,
) {
    state.update { it.copy(trialChecking = true) }
    when (val restored = authRepository.autoRestoreSession(deviceId(application))) {
        is ApiResult.Success -> localNotifier.notifySuccess(
            "Karibu tena",
            if (restored.data.is_trial) "Free trial yako inaendelea hadi ${restored.data.expires_at}."
            else "Passcode yako inatumika hadi ${restored.data.expires_at}.",
        )
        is ApiResult.Error -> Log.w("[SPLASH]", "Session restore failed: ${restored.code} ${restored.message}")
        else -> Unit
    }
    val info = authRepository.getTrialInfo(application.installedVersionCode())
    Log.d("[TRIAL]", "Trial info: $info")
    state.update {
        if (info is ApiResult.Success && info.data.trialAvailable) {
            it.copy(trialChecking = false, trialInfo = info.data, trialOffered = true)
        } else {
            it.copy(trialChecking = false)
        }
    }
}

/**
 * Accepts the offered trial with [nonce], this device's id and FCM token and the app's version
 * code. The outcome goes to [state]: accepted (the repository saved the trial session), already
 * used (409), rate limited (429, with the server's message) or refused with the server's message.
 * Without Firebase there is no FCM token, and a blank one is sent.
 */
internal suspend fun acceptTrialRequest(
    authRepository: AuthRepository,
    nonce: String,
    application: Application,
    state: MutableStateFlow<SplashUiState>,
) {
    val fcmToken = try {
        FirebaseMessaging.getInstance().token.await()
    } catch (e: Exception) {
        Log.w("[TRIAL]", "Failed to get FCM token for the trial", e)
        null
    }
    val result = authRepository.acceptTrial(deviceId(application), nonce, fcmToken ?: "", application.installedVersionCode())
    state.update {
        when {
            result is ApiResult.Success -> it.copy(trialOffered = false, trialAccepted = true)
            result !is ApiResult.Error -> it
            result.code == 409 -> it.copy(trialOffered = false, trialAlreadyUsed = true)
            result.code == 429 -> it.copy(trialOffered = false, trialRateLimited = true, trialError = result.message)
            else -> it.copy(trialOffered = false, trialError = result.message)
        }
    }
}

/** ANDROID_ID, the id the backend knows this device by. */
private fun deviceId(application: Application): String =
    Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID)
