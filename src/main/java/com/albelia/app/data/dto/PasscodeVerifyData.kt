package com.albelia.app.data.dto

/**
 * Session returned by a successful passcode verification (and by a revoke, which re-issues it).
 */
data class PasscodeVerifyData(
    val session_token: String,
    val expires_at: String,
    val is_trial: Boolean = false,
    val trial_message: String? = null
)
