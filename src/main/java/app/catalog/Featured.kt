/*
 * Immutable record of one featured item, with optional channel, category and url fields.
 */
package app.catalog

data class Featured(
    val id: Int,
    val title: String,
    val image: String?,
    val channelId: Int?,
    val categoryId: Int?,
    val url: String?,
    val isHighlighted: Boolean,
    val badgeText: String?,
    val actionType: String
)
