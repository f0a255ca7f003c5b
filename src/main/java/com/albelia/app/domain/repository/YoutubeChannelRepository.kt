/*
 * Declares how a YouTube channel is read with NewPipe Page tokens. Each first-page call returns
 * items together with a Page. The caller passes that Page to the matching getMore call to
 * continue, keeping channelId and tabType the same.
 */
package com.albelia.app.domain.repository

import com.albelia.app.data.dto.YoutubeVideo
import model.ChannelPlaylistItem
import org.schabi.newpipe.extractor.Page

/** A YouTube channel: its header, and each tab's first and further pages. */
interface YoutubeChannelRepository {
    suspend fun getChannelInfo(channelId: String): ChannelResult?
    suspend fun getChannelPlaylists(channelId: String): Pair<List<ChannelPlaylistItem>, Page?>
    /**
     * tabType selects the tab. Its values are whatever the implementation accepts.
     */
    suspend fun getChannelTabContent(channelId: String, tabType: String): Pair<List<YoutubeVideo>, Page?>
    suspend fun getMoreChannelPlaylists(channelId: String, page: Page): Pair<List<ChannelPlaylistItem>, Page?>
    suspend fun getMoreChannelTabContent(channelId: String, tabType: String, page: Page): Pair<List<YoutubeVideo>, Page?>
}
