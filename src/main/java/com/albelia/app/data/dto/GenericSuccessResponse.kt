/*
 * Gson maps a success flag and an optional message through the annotated names.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class GenericSuccessResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
)
