package com.albelia.app.data.dto

/**
 * Session the server hands back when it recognises this device from an earlier activation,
 * including the passcode it was activated with.
 */
data class AutoRestoreData(
    val session_token: String,
    val passcode: String,
    val expires_at: String,
    val is_trial: Boolean = false
)
