/*
 * Holds optional simple text, null by default, for a view count.
 */
package app.innertube.models

import kotlinx.serialization.Serializable

@Serializable
data class ViewCount(
    val simpleText: String? = null
)
