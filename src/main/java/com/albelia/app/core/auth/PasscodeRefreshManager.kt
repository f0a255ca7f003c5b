/*
 * Runs the refresh loop in its own scope on the IO dispatcher. The loop receives this manager, and
 * through it the public repository and session manager, as its input.
 */
package com.albelia.app.core.auth

import app.passcode.PasscodeRefreshCoroutine
import com.albelia.app.core.datastore.SessionManager
import com.albelia.app.domain.repository.AuthRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Keeps the passcode status in sync while the app runs: PasscodeRefreshCoroutine refreshes it at
 * once and then every 30 minutes, until stopPeriodicRefresh cancels the loop.
 */
@Singleton
class PasscodeRefreshManager @Inject constructor(
    val authRepository: AuthRepository,
    val sessionManager: SessionManager,
) {
    /**
     * With a SupervisorJob, a failed refresh loop does not cancel the scope, so a later
     * startPeriodicRefresh can still launch a new one.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var refreshJob: Job? = null

    /** A second start while the loop runs keeps the running loop. */
    fun startPeriodicRefresh() {
        if (refreshJob?.isActive == true) return
        refreshJob = scope.launch { PasscodeRefreshCoroutine(this@PasscodeRefreshManager)(this) }
    }

    fun stopPeriodicRefresh() {
        refreshJob?.cancel()
        // Cleared so that the next start launches a new loop.
        refreshJob = null
    }
}
