package app.player

import com.albelia.app.data.dto.ChannelDto

/** A category in the player's channel browser. */
data class ChannelCategory(val id: Int, val name: String, val channels: List<ChannelDto> = emptyList())
