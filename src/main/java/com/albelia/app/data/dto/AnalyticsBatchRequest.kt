package com.albelia.app.data.dto

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * A batch of locally queued analytics events; each event is the JSON object that was queued.
 */
data class AnalyticsBatchRequest(
    @SerializedName("device_id") val deviceId: String?,
    @SerializedName("is_real_time") val isRealTime: Boolean,
    @SerializedName("events") val events: List<JsonObject>
)
