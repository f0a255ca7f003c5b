// STAND-IN for NewPipe Extractor (not served by any registry): only the members the app calls, read
// from the YouTube host setting (see org/schabi/newpipe/extractor/NewPipe.kt).
package org.schabi.newpipe.extractor.localization

import java.io.Serializable
import java.time.Instant
import java.time.OffsetDateTime

class Localization @JvmOverloads constructor(val languageCode: String, val countryCode: String? = null) : Serializable

class ContentCountry(val countryCode: String) : Serializable

class DateWrapper(private val date: OffsetDateTime) : Serializable {
    val instant: Instant get() = date.toInstant()
    fun offsetDateTime(): OffsetDateTime = date
}
