/*
 * Puts several flow shapes behind one Flow class, where the variant chosen at construction decides
 * how source and extra are cast and how collecting proceeds. Depending on the variant, a collect
 * call combines flows through the view model's settings transform, forwards one upstream through a
 * wrapping collector, adds a start action, or retries on failure. Nothing is cached, so each
 * collect call builds the chain again from source.
 */
package app.notifications

import player.StringFlowCollector
import app.dispatch.TaggedFlowCollector
import com.albelia.app.data.local.FilterPreferencesStore
import com.albelia.app.data.local.SearchHistoryStore
import com.albelia.app.data.local.SubscriptionsStore
import com.albelia.app.data.local.WatchLaterStore
import com.albelia.app.data.local.YoutubePlaylistStore
import com.albelia.app.presentation.settings.NotificationManagerViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.retryWhen

/**
 * Variant 0 takes an array of flows and the view model, 1 and 2 a String flow and a rule id, 3 to
 * 7 a flow and a store, 8 a trigger function and a flow, and any other value a flow and a
 * predicate; a mismatched pair throws ClassCastException only when collect runs.
 */
class PreferenceFlow(val source: Any, val extra: Any, val variant: Int) : Flow<Any?> {

    override suspend fun collect(collector: FlowCollector<Any?>) = when (variant) {

        0 -> {
            @Suppress("UNCHECKED_CAST") val flows = source as Array<Flow<Any?>>
            val viewModel = extra as NotificationManagerViewModel
            // Nothing is emitted until every flow has emitted once, then the transform reruns on
            // each change, given the latest values in array order.
            combine(*flows) { values ->
                viewModel.transformSettings(values)
            }.collect(collector)
        }

        1 -> {
            @Suppress("UNCHECKED_CAST") val flow = source as Flow<String>
            val ruleId = extra as String
            flow.collect(StringFlowCollector(collector, ruleId, 0))
        }

        2 -> {
            @Suppress("UNCHECKED_CAST") val flow = source as Flow<String>
            val ruleId = extra as String
            // Differs from variant 1 only in the third argument, 1 instead of 0.
            flow.collect(StringFlowCollector(collector, ruleId, 1))
        }

        3 -> {
            @Suppress("UNCHECKED_CAST") val flow = source as Flow<Any?>
            val store = extra as FilterPreferencesStore
            // Variants 3 to 7 share this shape, differing only in the store type and the tag, from
            // 8 to 12.
            flow.collect(TaggedFlowCollector(collector, store, 8))
        }

        4 -> {
            @Suppress("UNCHECKED_CAST") val flow = source as Flow<Any?>
            val store = extra as SearchHistoryStore
            flow.collect(TaggedFlowCollector(collector, store, 9))
        }

        5 -> {
            @Suppress("UNCHECKED_CAST") val flow = source as Flow<Any?>
            val store = extra as SubscriptionsStore
            flow.collect(TaggedFlowCollector(collector, store, 10))
        }

        6 -> {
            @Suppress("UNCHECKED_CAST") val flow = source as Flow<Any?>
            val store = extra as WatchLaterStore
            flow.collect(TaggedFlowCollector(collector, store, 11))
        }

        7 -> {
            @Suppress("UNCHECKED_CAST") val flow = source as Flow<Any?>
            val store = extra as YoutubePlaylistStore
            flow.collect(TaggedFlowCollector(collector, store, 12))
        }

        8 -> {
            @Suppress("UNCHECKED_CAST") val emitTrigger = source as suspend (FlowCollector<Any?>) -> Unit
            @Suppress("UNCHECKED_CAST") val valuesFlow = extra as Flow<Any?>
            // The start action runs on a safe collector before the values are collected
            valuesFlow.onStart { emitTrigger(this) }.collect(collector)
        }

        else -> {
            @Suppress("UNCHECKED_CAST") val sourceFlow = source as Flow<Any?>
            // The attempt count starts at 0, and the predicate also gets the downstream collector,
            // so it can emit before a retry.
            @Suppress("UNCHECKED_CAST") val predicate = extra as suspend (FlowCollector<Any?>, Throwable, Long) -> Boolean
            // Upstream failures are retried while the predicate allows it, otherwise rethrown
            sourceFlow.retryWhen { cause, attempt -> predicate(collector, cause, attempt) }.collect(collector)
        }
    }
}
