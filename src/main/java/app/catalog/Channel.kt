/*
 * Immutable record of one channel: one optional category, plus lists of category ids and names
 * whose elements are typed Any.
 */
package app.catalog

data class Channel(
    val id: Int,
    val title: String,
    val logo: String?,
    val categoryId: Int?,
    val categoryName: String?,
    val categoryIds: List<Any>,
    val categoryNames: List<Any>,
    val eventId: String?,
    val isFree: Boolean,
    val hasSource: Boolean
)
