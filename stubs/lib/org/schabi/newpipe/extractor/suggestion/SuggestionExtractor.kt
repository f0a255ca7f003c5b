// STAND-IN for NewPipe Extractor (not served by any registry): only the members the app calls, read
// from the YouTube host setting (see org/schabi/newpipe/extractor/NewPipe.kt).
package org.schabi.newpipe.extractor.suggestion

import java.net.URLEncoder
import org.schabi.newpipe.extractor.NewPipe

class SuggestionExtractor {
    /**
     * Always queries one fixed URL, unlike the library's abstract, per-service extractor.
     */
    fun suggestionList(query: String): List<String> =
        NewPipe.fetch("https://www.youtube.com/complete/search?q=" + URLEncoder.encode(query, "UTF-8")).asJsonArray.map { it.asString }
}
