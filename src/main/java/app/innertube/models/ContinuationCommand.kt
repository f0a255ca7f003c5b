/*
 * Holds a nullable continuation token and an optional request string that defaults to null.
 */
package app.innertube.models

import kotlinx.serialization.Serializable

@Serializable(with = ContinuationCommandSerializer::class)
data class ContinuationCommand(
    val token: String?,
    val request: String? = null
)
