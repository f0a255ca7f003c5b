// STAND-IN for NewPipe Extractor (not served by any registry): only the members the app calls, read
// from the YouTube host setting (see org/schabi/newpipe/extractor/NewPipe.kt).
package org.schabi.newpipe.extractor.kiosk

import org.schabi.newpipe.extractor.InfoItem
import org.schabi.newpipe.extractor.ListExtractor
import org.schabi.newpipe.extractor.ListInfo
import org.schabi.newpipe.extractor.NewPipe
import org.schabi.newpipe.extractor.Page
import org.schabi.newpipe.extractor.StreamingService

/** YouTube's kiosks: only the trending feed, which is the default. */
class KioskList {
    val defaultKioskId: String = "Trending"
    private val urls = mapOf(defaultKioskId to "https://www.youtube.com/feed/trending")

    fun getExtractorById(kioskId: String?, nextPage: Page?) =
        ListExtractor<InfoItem>(urls[kioskId ?: defaultKioskId] ?: throw java.io.IOException("No kiosk $kioskId"))

    fun getExtractorByUrl(url: String, nextPage: Page?) = ListExtractor<InfoItem>(url)
}

class KioskInfo(url: String) : ListInfo<InfoItem>(url, NewPipe.fetch(url).asJsonObject) {
    companion object {
        @JvmStatic fun getInfo(service: StreamingService, url: String) = KioskInfo(url)
    }
}
