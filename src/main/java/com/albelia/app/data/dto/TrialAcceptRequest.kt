package com.albelia.app.data.dto

/**
 * Request body accepting the free trial offered with [TrialInfoDto.nonce].
 */
data class TrialAcceptRequest(
    val device_id: String,
    val nonce: String,
    val fcm_token: String,
    val app_version_code: Int
)
