/*
 * Immutable slider entry; besides id, image is the only field that cannot be null.
 */
package app.catalog

data class Slider(
    val id: Int,
    val title: String?,
    val image: String,
    val categoryId: Int?,
    val channelId: Int?,
    val url: String?,
    val type: String?,
    val targetType: String?,
    val targetValue: String?
)
