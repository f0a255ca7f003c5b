/*
 * Payload carrying the channel type list, which may be null.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class MovieTypeListData(
    @SerializedName("typeList") val typeList: List<MovieChannelType>? = null
)
