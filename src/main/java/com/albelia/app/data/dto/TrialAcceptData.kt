package com.albelia.app.data.dto

/**
 * Session returned when a trial is granted.
 */
data class TrialAcceptData(
    val session_token: String,
    val expires_at: String,
    val is_trial: Boolean = true,
    val trial_message: String? = null
)
