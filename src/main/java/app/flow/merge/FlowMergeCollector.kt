/*
 * Runs each flow in its own child coroutine, and each sends its values, tagged with the flow's
 * index, into one shared channel. The calling coroutine drains that channel into an array holding
 * the latest value per flow. Once every flow has produced at least one value, transform is called
 * after each drained batch. The loop ends when the last flow finishes and closes the channel.
 */
package app.flow.merge

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger

/**
 * Merges multiple flows, combining values as they arrive.
 */
suspend fun combineFlows(
    collector: FlowCollector<Any?>,
    flows: Array<Flow<Any?>>,
    arrayFactory: () -> Array<Any?>?,
    transform: suspend (FlowCollector<Any?>, Array<Any?>) -> Unit
) = coroutineScope {
    val numFlows = flows.size
    if (numFlows == 0) return@coroutineScope

    val sentinel = MergeSentinel.UNSET
    // UNSET marks a slot that has not received a value yet; overwriting it lowers
    // uninitializedCount.
    val values = Array(numFlows) { sentinel as Any? }
    // Capacity equals the flow count, so senders can buffer ahead of the receiving loop.
    val channel = Channel<IndexedValue<Any?>>(numFlows)
    val remaining = AtomicInteger(numFlows)

    for (index in 0 until numFlows) {
        launch {
            try {
                flows[index].collect(IndexedCollector(channel, index))
            } finally {
                // Only the last flow to finish, normally or by exception, closes the channel,
                // which ends the loop below.
                if (remaining.decrementAndGet() == 0) {
                    channel.close(null)
                }
            }
        }
    }

    // Batches drain with tryReceive until the channel is empty or an index repeats in the same
    // epoch; values from flows 0, 1, 0 form one batch that ends after the second 0 is stored.
    val seenAtEpoch = ByteArray(numFlows)
    var uninitializedCount = numFlows
    var epoch: Byte = 1

    while (true) {
        val first = channel.receiveCatching().getOrNull() ?: break
        var indexed: IndexedValue<Any?>? = first
        while (indexed != null) {
            val (idx, value) = indexed
            val prev = values[idx]
            values[idx] = value
            if (prev === sentinel) uninitializedCount--
            if (seenAtEpoch[idx] == epoch) break
            seenAtEpoch[idx] = epoch
            indexed = channel.tryReceive().getOrNull()
        }
        if (uninitializedCount == 0) {
            // A null factory result passes the live values array itself; otherwise values are
            // copied into the returned array first.
            val slot = arrayFactory()
            if (slot == null) {
                transform(collector, values)
            } else {
                values.copyInto(slot)
                transform(collector, slot)
            }
        }
        // Advancing the epoch, wrapping as a byte, invalidates the last batch's stamps without
        // clearing the array.
        epoch = (epoch + 1).toByte()
    }
}
