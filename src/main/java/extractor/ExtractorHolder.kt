/*
 * Points every music extraction at NewPipe's YouTube service through one shared accessor.
 */
package extractor

import org.schabi.newpipe.extractor.ServiceList
import org.schabi.newpipe.extractor.StreamingService

/** The NewPipe service the music calls extract from. */
object ExtractorHolder {
    val service: StreamingService get() = ServiceList.YouTube
}
