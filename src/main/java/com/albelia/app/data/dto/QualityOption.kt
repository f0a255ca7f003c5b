/*
 * Describes one selectable quality choice from JSON, with its id, display label, resolution text
 * and a flag marking the preselected option.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class QualityOption(
    @SerializedName("id") val id: String,
    @SerializedName("label") val label: String,
    @SerializedName("resolution") val resolution: String,
    @SerializedName("is_default") val isDefault: Boolean
)
