/*
 * Holds one shelf entry, either a list item renderer or a continuation renderer, both nullable.
 */
package app.innertube.models

import kotlinx.serialization.Serializable

@Serializable(with = MusicShelfRendererContentSerializer::class)
data class MusicShelfRendererContent(
    val musicResponsiveListItemRenderer: MusicResponsiveListItemRenderer?,
    val continuationItemRenderer: ContinuationItemRenderer?
)
