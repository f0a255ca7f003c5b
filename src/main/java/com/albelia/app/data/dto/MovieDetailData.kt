/*
 * Holds the detail-side shapes of the movie API: movie and series detail, seasons, episodes,
 * related titles, rankings, search results and staff pages. Paged lists share MoviePager, and most
 * lists carry MovieSubject rows. Nearly every field is nullable with a default, so callers need
 * null checks.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/** A movie's detail. */
data class MovieDetailData(
    @SerializedName("subjectId") val subjectId: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("genre") val genre: String? = null,
    @SerializedName("cover") val cover: MovieCover? = null
)

/**
 * One cast or crew member listed in SeriesDetailData.staffList.
 */
data class MovieStaff(
    @SerializedName("staffId") val staffId: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("character") val character: String? = null,
    @SerializedName("avatarUrl") val avatarUrl: String? = null
)

/**
 * A resolution that a season offers; epNum stays null when its key is absent.
 */
data class SeriesResolution(
    @SerializedName("resolution") val resolution: Int = 0,
    @SerializedName("epNum") val epNum: Int? = null
)

/**
 * One season, numbered by se, with maxEp and its resolutions; se reads 0 when its key is missing.
 */
data class SeriesSeason(
    @SerializedName("se") val se: Int = 0,
    @SerializedName("maxEp") val maxEp: Int? = null,
    @SerializedName("resolutions") val resolutions: List<SeriesResolution>? = null
)

/** A series' (or short drama's) detail. */
data class SeriesDetailData(
    @SerializedName("subjectId") val subjectId: String? = null,
    @SerializedName("subjectType") val subjectType: Int? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("genre") val genre: String? = null,
    @SerializedName("cover") val cover: MovieCover? = null,
    @SerializedName("staffList") val staffList: List<MovieStaff>? = null,
    @SerializedName("totalEpisode") val totalEpisode: Int? = null
)

data class SeriesSeasonInfoData(
    @SerializedName("subjectId") val subjectId: String? = null,
    @SerializedName("seasons") val seasons: List<SeriesSeason>? = null
)

/**
 * Episodes arrive as MovieSubject rows. The episodes getter maps each row to a SeriesEpisode and
 * turns a null se, ep or resolution into 0: a row with se=2 and ep=null becomes season 2, episode
 * 0.
 */
data class SeriesEpisodesData(
    @SerializedName("pager") val pager: MoviePager? = null,
    @SerializedName("list") val list: List<MovieSubject>? = null
) {
    /** The list as playable episodes. */
    val episodes: List<SeriesEpisode>
        get() = list.orEmpty().map { SeriesEpisode(it.se ?: 0, it.ep ?: 0, it.resolution ?: 0, it.resourceLink, it.title, it.source) }
}

/**
 * The JSON key items lands on the property entries.
 */
data class SeriesRelatedData(
    @SerializedName("items") val entries: List<MovieSubject> = emptyList(),
    @SerializedName("pager") val pager: MoviePager? = null
)

/**
 * One ranking category: a type key and a name.
 */
data class MovieRankingCategory(
    @SerializedName("type") val type: String = "",
    @SerializedName("name") val name: String = ""
)

/**
 * A ranking page: its subjects, the categories it can switch between, and the pager.
 */
data class MovieRankingListData(
    @SerializedName("subjects") val subjects: List<MovieSubject>? = null,
    @SerializedName("categoryList") val categoryList: List<MovieRankingCategory>? = null,
    @SerializedName("pager") val pager: MoviePager? = null
)

/**
 * Subjects that everyone searches for; a null list flattens to an empty one.
 */
data class MovieSearchRankData(
    @SerializedName("everyoneSearch") val everyoneSearch: List<MovieSubject>? = null
) {
    /** The recommended subjects in rank order. */
    fun rankingFlattenSubjects(): List<MovieSubject> = everyoneSearch.orEmpty()
}

/**
 * A ranking page reduced to its rows and a hasMore flag, with no pager.
 */
data class MovieRankingPage(
    val rows: List<MovieSubject>,
    val hasMore: Boolean
)

data class MovieSearchResult(
    @SerializedName("topicType") val topicType: String? = null,
    @SerializedName("subjects") val subjects: List<MovieSubject>? = null
)

/**
 * A search page: result groups, each of one topicType, and the pager.
 */
data class MovieSearchResultData(
    @SerializedName("results") val results: List<MovieSearchResult>? = null,
    @SerializedName("pager") val pager: MoviePager? = null
)

/**
 * A staff member's profile, with name, avatar, description and subjectNum.
 */
data class StaffInfoData(
    @SerializedName("staffId") val staffId: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("avatarUrl") val avatarUrl: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("subjectNum") val subjectNum: Int? = null
)

/**
 * A page of the subjects linked to one staff member.
 */
data class StaffSubjectListData(
    @SerializedName("items") val items: List<MovieSubject>? = null,
    @SerializedName("pager") val pager: MoviePager? = null
)
