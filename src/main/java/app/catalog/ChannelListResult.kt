/*
 * Groups a channel list with the list-view and item-size settings that come with it.
 */
package app.catalog

data class ChannelListResult(
    val channels: List<Channel>,
    val forceListView: Boolean,
    val listItemHeight: Int?,
    val listItemFontSize: Int?
)
