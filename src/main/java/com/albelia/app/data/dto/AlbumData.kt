/*
 * Gson-mapped album reference: name is expected, id may be absent.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class AlbumData(
    @SerializedName("name")
    val name: String,
    @SerializedName("id")
    val id: String? = null
)
