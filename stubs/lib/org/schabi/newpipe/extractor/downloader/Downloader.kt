// STAND-IN for NewPipe Extractor (not served by any registry): only the members the app calls, read
// from the YouTube host setting (see org/schabi/newpipe/extractor/NewPipe.kt).
package org.schabi.newpipe.extractor.downloader

/** What the extractor fetches its pages with (NewPipe.init hands one in). */
abstract class Downloader {
    abstract fun execute(request: Request): Response
}

class Request(val httpMethod: String, val url: String, val headers: Map<String, List<String>> = emptyMap(), val dataToSend: ByteArray? = null)

class Response(val responseCode: Int, val responseBody: String)
