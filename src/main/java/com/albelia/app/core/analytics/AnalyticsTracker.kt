/*
 * Parses each queued line, sends the events in batches of 50, and rewrites the file after each
 * accepted batch so it holds only the events still unsent. The mutex stops two drains from reading
 * and rewriting the file at the same time.
 */
package com.albelia.app.core.analytics

import android.content.Context
import android.provider.Settings
import com.albelia.app.core.network.ApiResult
import com.albelia.app.core.network.ApiService
import com.albelia.app.core.network.safeApiCall
import com.albelia.app.data.dto.AnalyticsBatchRequest
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Sends the analytics events queued on the device (one JSON object a line in
 * [QUEUE_FILE] under the app's files) to the backend in batches. A batch leaves the queue only
 * once the server took it, so a failed drain keeps the events for the next one.
 */
class AnalyticsTracker(
    private val apiService: ApiService,
    private val context: Context
) {
    private val mutex = Mutex()

    suspend fun drainAll(isRealTime: Boolean) = mutex.withLock {
        withContext(Dispatchers.IO) {
            val file = context.applicationContext.filesDir.resolve(QUEUE_FILE)
            if (!file.exists()) return@withContext
            // Blank lines and lines that are not a JSON object are skipped here. They vanish from
            // the file as soon as one batch is accepted and the file is rewritten.
            val events = file.readLines().filter { it.isNotBlank() }.mapNotNull { line ->
                try { JsonParser.parseString(line).asJsonObject } catch (e: Exception) { null }
            }.toMutableList()
            val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            while (events.isNotEmpty()) {
                val batch: List<JsonObject> = events.take(BATCH_SIZE)
                val result = safeApiCall { apiService.sendAnalyticsEvents(AnalyticsBatchRequest(deviceId, isRealTime, batch)) }
                // The first failure stops the loop and keeps the rest. With 120 events and a
                // failure on the second batch, the first 50 are removed and 70 stay in the file.
                if (result !is ApiResult.Success) break
                // take() copied the batch, so removing from the front of events keeps the order
                // and does not touch the request already sent.
                repeat(batch.size) { events.removeAt(0) }
                file.writeText(events.joinToString("") { "$it\n" })
            }
        }
    }

    companion object {
        const val QUEUE_FILE = "analytics_queue.jsonl"
        private const val BATCH_SIZE = 50
    }
}
