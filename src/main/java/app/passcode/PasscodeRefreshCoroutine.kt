/*
 * Runs an endless loop that refreshes passcode status through the manager's auth repository, first
 * at once and then every 30 minutes while the given scope stays active. Each pass reads the
 * session's activation flag and skips the call when the user is not activated. It logs expiry,
 * passcode presence and trial state both before and after a successful call. Any failure within a
 * pass is logged, and the loop carries on.
 */
package app.passcode

import android.util.Log

import com.albelia.app.core.auth.PasscodeRefreshManager
import com.albelia.app.core.datastore.SessionManager
import com.albelia.app.core.network.ApiResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive

/**
 * Periodically refreshes passcode status so trial/expiry state stays in sync.
 */
class PasscodeRefreshCoroutine(private val manager: PasscodeRefreshManager) {

    /**
     * The operator lets an instance be called like a function with the scope whose job controls
     * the loop.
     */
    suspend operator fun invoke(scope: CoroutineScope): Unit = refreshLoop(scope)

    private suspend fun refreshLoop(coroutine: CoroutineScope) {
        val sessionManager: SessionManager = manager.sessionManager
        var runImmediately = true
        // The loop stops only when the scope's job is no longer active, as checked at the top of
        // each pass.
        while (coroutine.isActive) {
            if (!runImmediately) {
                // The delay sits outside the try, so cancelling during the wait ends the loop
                // instead of being logged.
                delay(REFRESH_INTERVAL_MS)
            }
            // Cleared before the try, so a skipped or failed pass still waits the full interval
            // before the next one.
            runImmediately = false
            try {
                val isActivated = sessionManager.isActivated().first()
                if (!isActivated) {
                    Log.d("PasscodeRefreshManager", "User not activated, skipping refresh")
                    // Continue jumps back to the loop check, and the next pass then waits the
                    // interval first.
                    continue
                }

                val currentExpiry = sessionManager.expiresAtFlow.first()
                val currentPasscode = sessionManager.passcodeFlow.first()
                val currentIsTrial = sessionManager.isTrialFlow.first()
                Log.d(
                    "PasscodeRefreshManager",
                    "Pre-refresh state — currentExpiry=$currentExpiry hasPasscode=${currentPasscode != null} isTrial=$currentIsTrial",
                )
                Log.d("[TRIAL]", "pre-refresh — isTrial=$currentIsTrial currentExpiry=$currentExpiry")

                when (val result = manager.authRepository.refreshPasscodeStatus()) {
                    is ApiResult.Success -> {
                        // The flows are read again after the call so the log shows the values the
                        // session holds once the call has returned.
                        val afterExpiry = sessionManager.expiresAtFlow.first()
                        val afterIsTrial = sessionManager.isTrialFlow.first()
                        val afterTrialMessage = sessionManager.trialMessageFlow.first()
                        Log.d(
                            "PasscodeRefreshManager",
                            "Passcode status refreshed — expiresAt=$afterExpiry isTrial=$afterIsTrial trialMessage=$afterTrialMessage",
                        )
                        Log.d(
                            "[TRIAL]",
                            "post-refresh — isTrial=$afterIsTrial expiresAt=$afterExpiry trialMessage=$afterTrialMessage",
                        )
                    }
                    is ApiResult.Error ->
                        Log.w(
                            "PasscodeRefreshManager",
                            "Failed to refresh passcode status: code=${result.code} message=${result.message}",
                        )
                    else ->
                        Log.d("PasscodeRefreshManager", "Passcode refresh result: $result")
                }
            } catch (e: Exception) {
                // Any exception raised inside the try is caught here, including cancellation
                // thrown from a first() call. After a cancellation the isActive check is false, so
                // the loop exits.
                Log.e("PasscodeRefreshManager", "Error during passcode refresh", e)
            }
        }
    }

    private companion object {
        /** 30 minutes between refreshes. */
        const val REFRESH_INTERVAL_MS = 1_800_000L
    }
}
