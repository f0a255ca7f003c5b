package app.flow.merge

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Invokes the given block with this scope and the collector.
 */
suspend fun CoroutineScope.forwardCollect(
    block: suspend (CoroutineScope, FlowCollector<Any?>) -> Unit,
    collector: FlowCollector<Any?>
) {
    // The receiver scope is passed to the block as its first argument.
    block(this, collector)
}
