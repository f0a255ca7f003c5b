/*
 * Serializable holder of an optional list of watch-next contents, in which the list itself and
 * each entry may be null.
 */
package app.innertube.models

import kotlinx.serialization.Serializable

@Serializable
data class Results(
    val content: List<TwoColumnWatchNextContent?>? = null,
)
