/*
 * Immutable record for one catalog category, keeping its display settings beside its channel
 * count.
 */
package app.catalog

data class Category(
    val id: Int,
    val name: String,
    val image: String?,
    val sortOrder: Int,
    val channelsCount: Int,
    val forceListView: Boolean,
    val listItemHeight: Int?,
    val listItemFontSize: Int?,
    val actionType: String
)
