/*
 * Request body asking to unlock one episode of a subject with coins.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class CoinUnlockRequest(
    @SerializedName("subject_id") val subjectId: String,
    @SerializedName("episode") val episode: Int
)
