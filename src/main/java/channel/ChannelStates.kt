package channel

import app.catalog.Channel
import com.albelia.app.data.dto.ChannelSourcesData

/** How the channel list is laid out; the choice is kept by ChannelViewModeStore. */
enum class ChannelViewMode { GRID, LIST }

/** The channels of one category; the last two are the category's row height and font size, if set. */
data class ChannelListState(
    val isLoading: Boolean,
    val channels: List<Channel>,
    val viewMode: ChannelViewMode,
    val error: String?,
    val isSwitching: Boolean,
    val listItemHeight: Int?,
    val listItemFontSize: Int?,
)

/** A channel's stream sources. */
data class ChannelDetailState(
    val isLoading: Boolean,
    val sources: ChannelSourcesData?,
    val error: String?,
)
