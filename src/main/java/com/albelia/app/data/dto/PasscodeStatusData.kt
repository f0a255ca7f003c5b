/*
 * Session status as Gson decodes it; expires_at, trial_expires_at and user.expdate stay raw
 * strings for callers to parse.
 */
package com.albelia.app.data.dto

/**
 * Status of the current session's passcode or trial; either expiry may be missing.
 */
data class PasscodeStatusData(
    val expires_at: String? = null,
    val trial_expires_at: String? = null,
    val is_trial: Boolean = false,
    val trial_message: String? = null,
    val user: PasscodeUserData? = null
)

data class PasscodeUserData(
    val expdate: String? = null
)
