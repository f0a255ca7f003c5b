/*
 * Gson request body whose video IDs are sent under the JSON key video_ids.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class AddPlaylistItemsRequest(
    @SerializedName("video_ids") val videoIds: List<String>
)
