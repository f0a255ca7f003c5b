package youtube

import com.albelia.app.data.dto.YoutubeChannel
import com.albelia.app.data.dto.YoutubeVideo
import model.ChannelPlaylistItem
import org.schabi.newpipe.extractor.Page

/** The channel page: the channel, the selected tab ("" before one is chosen), each video tab's state, the playlists. */
data class ChannelUiState(
    val isLoading: Boolean = false,
    val channel: YoutubeChannel? = null,
    val error: String? = null,
    val selectedTab: String = "",
    val tabs: Map<String, TabState> = emptyMap(),
    val playlists: List<ChannelPlaylistItem> = emptyList(),
    val hasMorePlaylists: Boolean = false,
    val isLoadingMorePlaylists: Boolean = false,
    val isPlaylistsLoaded: Boolean = false,
)

/** One video tab of a channel: its items and the page after them. */
data class TabState(
    val items: List<YoutubeVideo> = emptyList(),
    val nextPage: Page? = null,
    val isInitialLoading: Boolean = false,
    val isLoading: Boolean = false,
    val isLoaded: Boolean = false,
)
