package com.albelia.app.data.dto

/** A radio station of the live TV catalogue; `status` 1 means active. */
data class RadioDto(
    val id: Int,
    val name: String,
    val logo: String?,
    val source_url: String,
    val status: Int?,
    val order: Int = 0,
)
