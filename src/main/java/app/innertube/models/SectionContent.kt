/*
 * Serializable pair of optional section-list and queue renderers; both keys must still appear when
 * decoding because neither has a default.
 */
package app.innertube.models

import kotlinx.serialization.Serializable

@Serializable
data class SectionContent(
    val sectionListRenderer: SectionListRenderer?,
    val musicQueueRenderer: MusicQueueRenderer?,
) {
    /**
     * The reported class label is Content, not SectionContent.
     */
    override fun toString(): String =
        "Content(sectionListRenderer=$sectionListRenderer, musicQueueRenderer=$musicQueueRenderer)"
}
