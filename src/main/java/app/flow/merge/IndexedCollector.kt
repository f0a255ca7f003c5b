/*
 * Wraps each emitted value with its flow index, sends it to the shared channel, then yields to
 * other coroutines.
 */
package app.flow.merge

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.yield

class IndexedCollector(
    private val channel: Channel<IndexedValue<Any?>>,
    private val index: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        channel.send(IndexedValue(index, value))
        yield()
    }
}
