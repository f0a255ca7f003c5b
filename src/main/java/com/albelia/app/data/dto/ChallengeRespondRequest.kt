package com.albelia.app.data.dto

/**
 * Answer ("accept" or "reject") to another device's request to take over this passcode.
 */
data class ChallengeRespondRequest(
    val action: String,
    val passcode: String?,
    val device_id: String?
)
