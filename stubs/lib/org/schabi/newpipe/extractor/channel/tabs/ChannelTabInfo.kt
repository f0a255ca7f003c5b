// STAND-IN for NewPipe Extractor (not served by any registry): only the members the app calls, read
// from the YouTube host setting (see org/schabi/newpipe/extractor/NewPipe.kt).
package org.schabi.newpipe.extractor.channel.tabs

import org.schabi.newpipe.extractor.InfoItem
import org.schabi.newpipe.extractor.ListInfo
import org.schabi.newpipe.extractor.NewPipe
import org.schabi.newpipe.extractor.StreamingService
import org.schabi.newpipe.extractor.linkhandler.ListLinkHandler

class ChannelTabInfo(url: String) : ListInfo<InfoItem>(url, NewPipe.fetch(url).asJsonObject) {
    companion object {
        @JvmStatic fun getInfo(service: StreamingService, tab: ListLinkHandler) = ChannelTabInfo(tab.url)
    }
}
