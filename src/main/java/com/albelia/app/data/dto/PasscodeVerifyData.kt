/*
 * Wraps the verify reply and exposes the challenge fields under camelCase names.
 */
package com.albelia.app.data.dto

/**
 * Session returned by a successful passcode verification (and by a revoke, which re-issues it).
 * When the passcode is held by another device, the reply is "pending" instead: a challenge was
 * sent to that device, and this one waits for its approval.
 */
data class PasscodeVerifyData(
    val session_token: String,
    val expires_at: String,
    val is_trial: Boolean = false,
    val trial_message: String? = null,
    val status: String? = null,
    val challenge_id: Int = 0,
    val challenge_sent_at: String? = null,
    val challenge_expires_at: String? = null
) {
    val challengeId: Int get() = challenge_id
    val challengeSentAt: String? get() = challenge_sent_at
    val challengeExpiresAt: String? get() = challenge_expires_at

    /**
     * Exact match on "pending"; a null or any other status is not pending.
     */
    fun isPending(): Boolean = status == "pending"

    /**
     * A reply is usable only when it is not pending and has a non-blank session token, so a
     * pending reply fails even if a token is set.
     */
    fun isValid(): Boolean = !isPending() && !session_token.isNullOrBlank()
}
