/*
 * Sends one heartbeat with the device id and the current time. WorkManager is asked to retry when
 * the call does not succeed or the API service is not built yet.
 */
package com.albelia.app.core.analytics

import android.content.Context
import android.provider.Settings
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.albelia.app.Retrofit
import com.albelia.app.core.network.ApiResult
import com.albelia.app.core.network.safeApiCall
import com.albelia.app.data.dto.HeartbeatRequest

/**
 * Periodic online-presence ping (scheduled by MainActivity every 15 minutes). A failed ping is
 * retried by WorkManager.
 */
class HeartbeatWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val deviceId = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
        // The worker can run before DI has set Retrofit.apiService; that case is retried instead
        // of failing the work.
        val api = try { Retrofit.apiService } catch (e: IllegalStateException) { return Result.retry() }
        return when (safeApiCall { api.heartbeat(HeartbeatRequest(deviceId, System.currentTimeMillis())) }) {
            is ApiResult.Success -> Result.success()
            else -> Result.retry()
        }
    }
}
