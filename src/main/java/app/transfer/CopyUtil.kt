/*
 * Reads a channel in a loop, reports running byte counts to a suspend listener, and unwraps
 * CancellationException chains. Each copy call passes its single byte array to b_2.a.c0 in a
 * finally block, whether the loop ends or throws.
 */
package app.transfer

import B4.o_2
import E3.b_2
import F4.g_2
import h4.f0_2
import io.ktor.utils.io.t_2
import io.ktor.utils.io.u_2
import io.ktor.utils.io.x_2
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

object CopyUtil {
    val ioBufferPool = o_2(26)
    val byteBufferPool = o_2(26)
    val chunkPool = o_2(26)
    val smallChunkPool = o_2(26)
    val tinyChunkPool = o_2(26)

    // Copies this channel into a new one, reporting (bytes copied, total or -1) to the listener.
    fun x_2.copyTo(
        context: CoroutineContext,
        limit: Long?,
        listener: suspend (Long, Long) -> Unit
    ): u_2 {
        return g_2.Y(f0_2.b, context, true) {
            val buffer: ByteArray = b_2.a.p()
            try {
                val channel = this@copyTo as t_2
                var copied = 0L
                // The listener's second value is limit unchanged, or -1 when limit is null.
                val remaining = limit ?: -1L

                while (!channel.p()) {
                    val rc = channel.w(buffer, 0, buffer.size)
                    this.b.X(buffer, rc)
                    copied += rc.toLong()
                    // Counts add up: with no limit, reads of 4 and then 3 bytes report (4, -1) and
                    // then (7, -1).
                    listener.invoke(copied, remaining)
                }

                val cause = channel.o()
                this.b.i(cause)
                // A channel that ends with no cause and no bytes still reports (0, remaining)
                // once.
                if (cause == null && copied == 0L) {
                    listener.invoke(copied, remaining)
                }
            } finally {
                b_2.a.c0(buffer)
            }
        }.c
    }

    // Unwraps nested CancellationExceptions; falls back to the original throwable.
    fun Throwable.rootCause(): Throwable {
        var t: Throwable? = this
        // A CancellationException around an IOException returns the IOException; a self-cause or a
        // null end returns the original throwable.
        while (t is CancellationException) {
            if (t == t.cause) return this
            t = t.cause
        }
        return t ?: this
    }

}
