/*
 * Holds a challenge's state. Each of the four flags compares the raw status string, so an unknown
 * status sets none of them.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/**
 * State of a device challenge: pending, approved, rejected or expired.
 */
data class ChallengeStatusData(
    @SerializedName("challenge_id") val challengeId: Int,
    @SerializedName("status") val status: String,
    @SerializedName("session_token") val sessionToken: String? = null
) {
    /**
     * The comparison is exact and case-sensitive, so "Pending" matches no flag.
     */
    val isPending: Boolean get() = status == "pending"
    val isApproved: Boolean get() = status == "approved"
    val isRejected: Boolean get() = status == "rejected"
    val isExpired: Boolean get() = status == "expired"
}
