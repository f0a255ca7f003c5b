/*
 * Records optional processing details for a message: elapsed milliseconds, tool iteration count
 * and error text.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class AiMessageMetadata(
    @SerializedName("processing_time_ms") val processingTimeMs: Int? = null,
    @SerializedName("tool_iterations") val toolIterations: Int? = null,
    val error: String? = null,
)
