package app.innertube.models

import kotlinx.serialization.Serializable

@Serializable(with = IconSerializer::class)
data class Icon(val iconType: String)
