package com.albelia.app.core.network

import com.albelia.app.core.datastore.SessionManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

/**
 * A 401 to a request that carried a session token means the server no longer accepts the
 * session: the stored passcode session is cleared and the reason saved for the passcode screen.
 * A trial session is kept, as refreshPasscodeStatus keeps it.
 */
class UnauthorizedInterceptor(private val sessionManager: SessionManager) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        if (response.code == 401 && request.header("Authorization") != null) {
            runBlocking {
                if (!sessionManager.isTrialFlow.first()) {
                    sessionManager.clearSession()
                    sessionManager.saveLogoutReason(LOGOUT_REASON)
                }
            }
        }
        return response
    }

    companion object {
        const val LOGOUT_REASON = "session_expired"
    }
}
