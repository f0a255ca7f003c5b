/*
 * Outcome of a type-list call: a success flag, an optional error and an optional payload.
 */
package com.albelia.app.data.dto

data class MovieTypeListResponse(
    val success: Boolean = false,
    val error: String? = null,
    val data: MovieTypeListData? = null
)
