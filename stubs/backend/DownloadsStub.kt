// STAND-IN for the stream and media hosts that downloads fetch from: tiny files of a seeded length
// (stubs/seed.json "downloads"), sent in paced chunks so progress shows, honouring Range requests so
// a paused download continues; a file named "broken-*" stops half-way, as a dropped stream does.
package com.albelia.stubs

import com.sun.net.httpserver.HttpExchange
import java.util.concurrent.ConcurrentHashMap

internal object DownloadsStub {
    private const val CHUNK = 8 * 1024

    /** Bytes sent per file name since start(), whole or partial. */
    private val served = ConcurrentHashMap<String, Long>()

    fun reset() = served.clear()

    /** Bytes of [name] this server sent since start(). */
    fun servedBytes(name: String): Long = served[name] ?: 0L

    fun size(name: String): Int =
        StubBackend.seed.getAsJsonObject("downloads")?.getAsJsonObject("files")?.get(name)?.asInt ?: 65536

    /** GET /media/dl/<name>: the file's bytes from the Range start, if any. */
    fun plain(exchange: HttpExchange, path: String, @Suppress("UNUSED_PARAMETER") body: ByteArray): Boolean {
        if (!path.startsWith("/media/dl/") || exchange.requestMethod != "GET") return false
        val name = path.removePrefix("/media/dl/")
        val size = size(name)
        // Only the range's start is read: "bytes=100-199" is served from 100 to the end, and a
        // suffix range such as "bytes=-500" starts at 0, whereas HTTP range requests mean only
        // bytes 100 to 199, or the last 500 bytes.
        val from = exchange.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.substringBefore('-')?.toIntOrNull() ?: 0
        exchange.responseHeaders.add("Content-Type", if (name.endsWith(".m4a")) "audio/mp4" else "video/mp4")
        if (from >= size) {
            exchange.sendResponseHeaders(416, -1)
            return true
        }
        val end = if (name.startsWith("broken-")) size / 2 else size
        if (from >= end) {
            // a broken file's host fails outright once the first half is had
            exchange.sendResponseHeaders(503, -1)
            return true
        }
        if (from > 0) exchange.responseHeaders.add("Content-Range", "bytes $from-${size - 1}/$size")
        exchange.sendResponseHeaders(if (from > 0) 206 else 200, (size - from).toLong())
        var pos = from
        try {
            while (pos < end) {
                val n = minOf(CHUNK, end - pos)
                exchange.responseBody.write(ByteArray(n) { ((pos + it) % 251).toByte() })
                exchange.responseBody.flush()
                pos += n
                served.merge(name, n.toLong(), Long::plus)
                Thread.sleep(40)
            }
        } catch (_: Exception) {
            // the client went away (paused or cancelled)
        }
        exchange.close()
        return true
    }
}
