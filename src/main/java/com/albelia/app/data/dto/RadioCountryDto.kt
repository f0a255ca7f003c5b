package com.albelia.app.data.dto

/**
 * A country of the radio directory, with its number of stations. With no SerializedName, the
 * JSON keys match the property names, as in [RadioCountriesResponse].
 */
data class RadioCountryDto(
    val name: String,
    val code: String,
    val stationCount: Int
)
