/*
 * Holds a chip renderer that ChipSerializer decodes and encodes.
 */
package app.innertube.models

import kotlinx.serialization.Serializable

@Serializable(with = ChipSerializer::class)
data class Chip(
    val chipCloudChipRenderer: ChipCloudChipRenderer
)
