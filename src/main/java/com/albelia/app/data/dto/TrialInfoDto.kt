package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/**
 * Whether a trial is offered to this app version; the nonce must be sent back to accept it.
 */
data class TrialInfoDto(
    @SerializedName("trial_available") val trialAvailable: Boolean = false,
    @SerializedName("trial_days") val trialDays: Int = 0,
    @SerializedName("nonce") val nonce: String? = null,
    @SerializedName("message") val message: String? = null
)
