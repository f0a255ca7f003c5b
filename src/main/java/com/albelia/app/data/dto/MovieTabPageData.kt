/*
 * Covers the request and reply of a tab's paged content. SubjTrenListRequest asks for a page and
 * nests a TrendingPageRequest carrying a subject id and its latest events with their positions.
 * MovieTabPageData may hold blocks, pageBlocks, pageList or trending subjects in several nested
 * shapes, and any of these may be null.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class MovieTrendingLatestEvent(
    @SerializedName("subjectId") val subjectId: String,
    @SerializedName("pos") val pos: Int
)

data class TrendingPageRequest(
    @SerializedName("subjectId") val subjectId: String,
    @SerializedName("latestEvent") val latestEvent: List<MovieTrendingLatestEvent>
)

/**
 * version is required here, while the version in the reply is nullable.
 */
data class SubjTrenListRequest(
    @SerializedName("page") val page: Int,
    @SerializedName("pageReq") val pageReq: TrendingPageRequest,
    @SerializedName("version") val version: String
)

/** One entry of a page: either a group of blocks or a run of trending subjects. */
data class MoviePageBlock(
    @SerializedName("isBlocks") val isBlocks: Boolean? = null,
    @SerializedName("blocksFromBlock") val blocksFromBlock: List<MovieBlock>? = null,
    @SerializedName("allTrendingSubjects") val allTrendingSubjects: List<MovieSubject>? = null,
    @SerializedName("streams") val streams: List<MovieSubject>? = null
)

/**
 * The next page number and whether a next page exists; each is null when its key is absent.
 */
data class MovieNextPage(
    @SerializedName("page") val page: Int? = null,
    @SerializedName("hasNext") val hasNext: Boolean? = null
)

/**
 * Page entries under blocks2, with the pointer to the next page.
 */
data class MoviePageList(
    @SerializedName("blocks2") val blocks2: List<MoviePageBlock>? = null,
    @SerializedName("nextPage") val nextPage: MovieNextPage? = null
)

/**
 * Wraps one subject under streamSubject, so rows of these must be unwrapped to reach a
 * MovieSubject.
 */
data class MovieStreamItem(
    @SerializedName("streamSubject") val streamSubject: MovieSubject? = null
)

data class MovieStreamBlock(
    @SerializedName("streamSubjects") val streamSubjects: List<MovieSubject>? = null
)

/**
 * Trending rows come both as wrapped single subjects and as blocks of subjects.
 */
data class MovieTrendingRows(
    @SerializedName("subjects") val subjects: List<MovieStreamItem>? = null,
    @SerializedName("allTrendingBlocks") val allTrendingBlocks: List<MovieStreamBlock>? = null
)

data class MovieStreamRow(
    @SerializedName("subjects") val subjects: List<MovieStreamItem>? = null
)

/** A page of a subject tab's type list or of a tab's trending feed. */
data class MovieTabPageData(
    @SerializedName("blocks") val blocks: List<MovieBlock>? = null,
    @SerializedName("version") val version: String? = null,
    @SerializedName("trendingTitle") val trendingTitle: String? = null,
    @SerializedName("pageBlocks") val pageBlocks: MoviePageList? = null,
    @SerializedName("trendingBlocks") val trendingBlocks: List<MovieSubject>? = null,
    @SerializedName("pageList") val pageList: MoviePageList? = null,
    @SerializedName("trendingBlocksV2") val trendingBlocksV2: MovieStreamRow? = null,
    @SerializedName("rows") val rows: MovieTrendingRows? = null
)

/**
 * Paging state shared by the movie, staff and reel pages; each field is null when its key is
 * absent.
 */
data class MoviePager(
    @SerializedName("hasMore") val hasMore: Boolean? = null,
    @SerializedName("page") val page: Int? = null,
    @SerializedName("totalCount") val totalCount: Int? = null
)

data class MovieTrendingItem(
    @SerializedName("subject") val subject: MovieSubject? = null
)
