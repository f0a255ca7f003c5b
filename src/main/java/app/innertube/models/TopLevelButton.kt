/*
 * Holds a nullable button renderer, serialized by the plugin-generated serializer.
 */
package app.innertube.models

import kotlinx.serialization.Serializable

@Serializable
data class TopLevelButton(
    val buttonRenderer: ButtonRenderer?
)
