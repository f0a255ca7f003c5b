/*
 * Wraps a success flag and a list of radio country entries.
 */
package com.albelia.app.data.dto

data class RadioCountriesResponse(
    val success: Boolean,
    val data: List<RadioCountryDto>
)
