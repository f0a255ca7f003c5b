/*
 * Groups the home screen's feeds into named lists, with each field read from the JSON key given in
 * its annotation.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/**
 * Each list defaults to empty when built in Kotlin; only recommendedSections holds SimilarSection
 * groups rather than flat MusicData items.
 */
data class HomeSections(
    @SerializedName("quickPicks")    val quickPicks: List<MusicData> = emptyList(),
    @SerializedName("newReleases")   val newReleases: List<MusicData> = emptyList(),
    @SerializedName("topVideos")     val topVideos: List<MusicData> = emptyList(),
    @SerializedName("trending")      val trending: List<MusicData> = emptyList(),
    @SerializedName("moodPlaylists") val moodPlaylists: List<MusicData> = emptyList(),
    @SerializedName("recommended")   val recommended: List<MusicData> = emptyList(),
    @SerializedName("recommendedSections") val recommendedSections: List<SimilarSection> = emptyList(),
)
