/*
 * Models a movie tab's operating page. MovieTabOperatingData holds rows of MovieBlock, each with
 * its subjects wrapped in a BlockScript, plus banner rows and a paging flag. Every field is
 * nullable with a default, so absent keys read as null and callers must handle null lists.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/**
 * The subjects sit one level down, under script, not on the block itself.
 */
data class BlockScript(
    @SerializedName("subjects") val subjects: List<MovieSubject>? = null
)

/** A titled row of subjects on a tab. */
data class MovieBlock(
    @SerializedName("blockId") val blockId: String? = null,
    @SerializedName("blockType") val blockType: String? = null,
    @SerializedName("blockName") val blockName: String? = null,
    @SerializedName("script") val script: BlockScript? = null
)

/** A banner row at position [pos]; each poster is a set of images. */
data class MovieBannerBlock(
    @SerializedName("pos") val pos: Int? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("poster") val poster: List<List<MovieCover>>? = null
)

data class MoviePageResponse(
    @SerializedName("isNext") val isNext: Boolean? = null
) {
    /**
     * Treats a null isNext as false, so paging stops unless the backend sends true.
     */
    fun getIsNext(): Boolean = isNext == true
}

/** A tab's operating content: its blocks, banner and whether a next page exists. */
data class MovieTabOperatingData(
    @SerializedName("blocks") val blocks: List<MovieBlock>? = null,
    @SerializedName("version") val version: String? = null,
    @SerializedName("trendingTitle") val trendingTitle: String? = null,
    @SerializedName("bannerBlocks") val bannerBlocks: List<MovieBannerBlock>? = null,
    @SerializedName("pageResponse") val pageResponse: MoviePageResponse? = null
)
