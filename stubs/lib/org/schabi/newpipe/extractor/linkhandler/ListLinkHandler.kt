// STAND-IN for NewPipe Extractor (not served by any registry): only the members the app calls, read
// from the YouTube host setting (see org/schabi/newpipe/extractor/NewPipe.kt).
package org.schabi.newpipe.extractor.linkhandler

import java.io.Serializable
import java.net.URLEncoder

open class ListLinkHandler(val url: String, val contentFilters: List<String> = emptyList()) : Serializable

class ListLinkHandlerFactory {
    fun fromUrl(url: String) = ListLinkHandler(url)
}

class SearchQueryHandlerFactory {
    fun fromQuery(query: String) = ListLinkHandler("https://www.youtube.com/results?search_query=" + URLEncoder.encode(query, "UTF-8"))
}
