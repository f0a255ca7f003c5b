// STAND-IN for NewPipe Extractor (not served by any registry): only the members the app calls, read
// from the YouTube host setting (see org/schabi/newpipe/extractor/NewPipe.kt).
package org.schabi.newpipe.extractor.channel

import org.schabi.newpipe.extractor.NewPipe
import org.schabi.newpipe.extractor.Parse
import org.schabi.newpipe.extractor.StreamingService
import org.schabi.newpipe.extractor.linkhandler.ListLinkHandler

/** A channel's header and its tabs (videos, shorts, livestreams, playlists), each a link to its list. */
class ChannelInfo(val url: String, service: StreamingService) {
    private val o = NewPipe.fetch(url).asJsonObject
    val name: String? = Parse.str(o, "name")
    val subscriberCount: Long = Parse.long(o, "subscriberCount")
    val description: String? = Parse.str(o, "description")
    val avatars = Parse.images(o["avatars"])
    val banners = Parse.images(o["banners"])
    val tabs: List<ListLinkHandler> = Parse.array(o["tabs"]).map { t ->
        ListLinkHandler(t["url"].asString, t["contentFilters"].asJsonArray.map { it.asString })
    }

    companion object {
        @JvmStatic fun getInfo(service: StreamingService, url: String) = ChannelInfo(url, service)
    }
}
