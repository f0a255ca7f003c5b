/*
 * Gson-mapped coin state: the balance, the coin cost per episode, the free episode count and the
 * plans, which default to an empty list.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class CoinStateDto(
    @SerializedName("balance") val balance: Int,
    @SerializedName("coins_per_episode") val coinsPerEpisode: Int,
    @SerializedName("free_episodes_count") val freeEpisodesCount: Int,
    @SerializedName("plans") val plans: List<CoinPlanDto> = emptyList()
)
