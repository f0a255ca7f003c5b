// STAND-IN for NewPipe Extractor (not served by any registry): only the members the app calls, read
// from the YouTube host setting (see org/schabi/newpipe/extractor/NewPipe.kt).
package org.schabi.newpipe.extractor.playlist

import org.schabi.newpipe.extractor.Image
import org.schabi.newpipe.extractor.InfoItem
import org.schabi.newpipe.extractor.ListInfo
import org.schabi.newpipe.extractor.NewPipe
import org.schabi.newpipe.extractor.StreamingService
import org.schabi.newpipe.extractor.stream.StreamInfoItem

class PlaylistInfoItem(url: String, name: String, thumbnails: List<Image>, val streamCount: Long) : InfoItem(url, name, thumbnails)

class PlaylistInfo(url: String) : ListInfo<StreamInfoItem>(url, NewPipe.fetch(url).asJsonObject) {
    companion object {
        /**
         * Ignores service, unlike the library, which extracts through that service's playlist
         * extractor.
         */
        @JvmStatic fun getInfo(service: StreamingService, url: String) = PlaylistInfo(url)
    }
}
