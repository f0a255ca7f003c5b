/*
 * Bundles a channel, one page of its videos and its tab names; a null nextPage means no further
 * page was given.
 */
package com.albelia.app.domain.repository

import com.albelia.app.data.dto.YoutubeChannel
import com.albelia.app.data.dto.YoutubeVideo

import org.schabi.newpipe.extractor.Page

data class ChannelResult(
    val channel: YoutubeChannel,
    val videos: List<YoutubeVideo>,
    val nextPage: Page?,
    /** Nomes das sub-abas existentes no canal. */
    val availableTabs: List<String> = emptyList(),
)
