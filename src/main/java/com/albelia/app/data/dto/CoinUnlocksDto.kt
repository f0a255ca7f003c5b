/*
 * Gson-mapped episode numbers that are unlocked for one subject, defaulting to an empty list.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class CoinUnlocksDto(
    @SerializedName("subject_id") val subjectId: String,
    @SerializedName("unlocked_episodes") val unlockedEpisodes: List<Int> = emptyList()
)
