/*
 * Serializable watch-next content entry in which each of the three renderers is optional and
 * defaults to null, so any subset of them may be present.
 */
package app.innertube.models

import kotlinx.serialization.Serializable

@Serializable
data class TwoColumnWatchNextContent(
    val videoPrimaryInfoRenderer: VideoPrimaryInfoRenderer? = null,
    val videoSecondaryInfoRenderer: VideoSecondaryInfoRenderer? = null,
    val itemSectionRenderer: ItemSectionRenderer? = null,
) {
    /**
     * The output is labelled Content rather than with the class name.
     */
    override fun toString(): String =
        "Content(videoPrimaryInfoRenderer=$videoPrimaryInfoRenderer, videoSecondaryInfoRenderer=$videoSecondaryInfoRenderer, itemSectionRenderer=$itemSectionRenderer)"
}
