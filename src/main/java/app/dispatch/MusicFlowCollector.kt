/*
 * A single FlowCollector whose emit behaves in one of several ways chosen by caseIndex, with
 * state, scope and callback cast to whatever that case expects. The cases page a browse playlist
 * near the list end, track hover, focus and press interactions, cancel and replace a job per
 * value, skip values equivalent to the last one, drop leading values until a predicate fails, emit
 * in another context, and derive a foreground flag from a transition. The secondary constructors
 * fix caseIndex to 2, 4 or 5; other cases need the primary constructor with matching argument
 * types, or the casts throw ClassCastException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.dispatch

import androidx.compose.animation.core.Transition
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.ProduceStateScope
import androidx.compose.runtime.State
import com.albelia.app.presentation.music.MusicPlayerViewModel
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.NULL
import kotlinx.coroutines.flow.internal.withContextUndispatched
import kotlinx.coroutines.internal.threadContextElements
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

class MusicFlowCollector(val state: Any, val scope: Any, val callback: Any, val caseIndex: Int) : FlowCollector<Any?> {
    
    /**
     * Builds the job-replacing case; state holds the running job between emissions.
     */
    constructor(state: Ref.ObjectRef<Job?>, scope: CoroutineScope, callback: Any) : this(state, scope, callback, 2)

    /**
     * Builds the drop-while case; the BooleanRef records whether the predicate has failed yet.
     */
    constructor(state: Ref.BooleanRef, scope: FlowCollector<Any?>, callback: Any) : this(state, scope, callback, 4)

    // Emits into the downstream collector within the given context.
    constructor(downstream: FlowCollector<Any?>, context: CoroutineContext) : this(context, threadContextElements(context), downstream::emit, 5)
    
    override suspend fun emit(value: Any?) {
        when (caseIndex) {
            0 -> {
                val lastVisibleItemIndex = value as Int?
                val itemsSize = (state as List<*>).size
                // Example: with 20 items, an index of 15 or more loads more (15 >= 20 - 5); an
                // empty list or a null index never loads.
                if (itemsSize > 0 && lastVisibleItemIndex != null && lastVisibleItemIndex >= itemsSize - 5) {
                    (scope as MusicPlayerViewModel).loadMoreBrowsePlaylist(callback as String)
                }
            }
            1 -> {
                val interaction = value as Interaction
                // The list lives across emissions, so Exit, Unfocus, Release and Cancel remove the
                // matching start interaction that was added earlier.
                val interactions = state as ArrayList<Interaction>
                when (interaction) {
                    is HoverInteraction.Enter -> interactions.add(interaction)
                    is HoverInteraction.Exit -> interactions.remove(interaction.enter)
                    is FocusInteraction.Focus -> interactions.add(interaction)
                    is FocusInteraction.Unfocus -> interactions.remove(interaction.focus)
                    is PressInteraction.Press -> interactions.add(interaction)
                    is PressInteraction.Release -> interactions.remove(interaction.press)
                    is PressInteraction.Cancel -> interactions.remove(interaction.press)
                }
                // The callback gets the newest interaction still active, or null once all of them
                // have ended.
                val lastInteraction = interactions.lastOrNull()
                (scope as CoroutineScope).launch { (callback as suspend (Interaction?) -> Unit)(lastInteraction) }
            }
            2 -> {
                val restoreJob = state as Ref.ObjectRef<Job?>
                val previousJob = restoreJob.element
                // Waiting for the old job to finish before launching the next keeps at most one
                // callback running at a time.
                if (previousJob != null) {
                    previousJob.cancel(CancellationException())
                    previousJob.join()
                }
                // UNDISPATCHED runs the callback at once in the emitting thread until its first
                // suspension.
                restoreJob.element = (scope as CoroutineScope).launch(start = CoroutineStart.UNDISPATCHED) {
                    (callback as suspend (Any?) -> Unit)(value)
                }
            }
            3 -> {
                val areEquivalent = state as (Any?, Any?) -> Boolean
                val ref = scope as Ref.ObjectRef<Any?>
                // NULL marks that nothing has been kept yet, so the first value always passes;
                // later values pass only if they are not equivalent to the last kept one.
                if (ref.element === NULL || !areEquivalent(ref.element, value)) {
                    ref.element = value
                    (callback as FlowCollector<Any?>).emit(value)
                }
            }
            4 -> {
                val adRemoved = state as Ref.BooleanRef
                if (adRemoved.element) {
                    (scope as FlowCollector<Any?>).emit(value)
                } else {
                    val line = value
                    val result = (callback as suspend (Any?) -> Boolean)(line)
                    if (!result) {
                        // Once the predicate returns false the flag stays set, and every later
                        // value is passed on without calling the predicate.
                        adRemoved.element = true
                        (scope as FlowCollector<Any?>).emit(line)
                    }
                }
            }
            // Passes the context, the emitted value, the thread context elements from the
            // constructor and the downstream emit to withContextUndispatched.
            5 -> withContextUndispatched(state as CoroutineContext, value, scope, callback as suspend (Any?) -> Unit)
            else -> {
                // Any unmatched caseIndex lands here: in the background the produced value is
                // false, and in the foreground it is the predicate applied to the transition's
                // current and target states.
                val isInForeground2 = value as Boolean
                (state as ProduceStateScope<Boolean>).value = if (isInForeground2) {
                    val transition = scope as Transition<Any?>
                    (callback as State<(Any?, Any?) -> Boolean>).value(transition.currentState, transition.targetState)
                } else false
            }
        }
    }
}
