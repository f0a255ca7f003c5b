/*
 * Each ActionLambda pairs one captured object with an integer kind, and invoke casts both
 * arguments and the captured object to the types that kind expects before running its branch. A
 * kind paired with the wrong captured type fails with a ClassCastException at its first cast.
 * Branches share no state with one another. Each only reads or writes its own captured object, or
 * launches work on a scope reached through it. Some branches return Unit, and others return a
 * value for the caller: a span, a nullable id, a Boolean, an anchors-and-target pair or a running
 * count.
 */
package app.ui.support

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.ClipMetadata
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import app.client.HeaderSink
import app.collection.LongKeyedMap
import app.collection.LongKeyedMaps
import app.coroutines.ScopedCoroutine
import app.flow.CheckedCollector
import app.headers.HeaderCollector
import app.http.HttpHeaderNames
import app.http.UrlModel
import app.net.HeaderPolicy
import app.ui.anchors.AnchorsConfig
import app.ui.anchors.MapAnchors
import app.ui.animation.AnimatedScopeImpl
import app.ui.animation.EnterExitPhase
import app.ui.content.ContentReceiving
import app.ui.gestures.ScrollByTask
import app.ui.gestures.ScrollSemanticsNode
import app.ui.gestures.ScrollingScope
import app.ui.input.TextFieldDropTarget
import app.ui.pager.PagingState
import app.ui.selection.SelectableDelegate
import app.ui.selection.SelectionChecks
import app.ui.selection.SelectionController
import app.ui.selection.SelectionGeometry
import app.ui.selection.SelectionRegistry
import app.ui.selection.TextSelection
import app.ui.text.DragObserver
import app.ui.wrap.MenuMetrics
import app.ui.wrap.SheetAnchorsBuilder
import app.ui.wrap.SheetPosition
import app.ui.wrap.SheetStateHolder
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Two-argument lambda around one captured value; [kind] selects the body:
 * - 0: recomputes an item span through the captured span function
 * - 1: stores a coerced index in the captured paging state
 * - 2: saver that keeps a selectable id only while the registry has a selection for it
 * - 3: forwards a drag delta to the captured observer
 * - 4: handles text dropped from a clip entry
 * - 5: consumes a pointer change and stores the drag delta
 * - 6: selects all of one selectable and publishes the result
 * - 7: computes a menu's transform origin from the anchor and menu bounds
 * - 8: builds bottom-sheet anchors together with the target position
 * - 9: forwards headers (except Content-Length and Content-Type) to the captured sink
 * - 10: checks that a flow emits from the coroutine that collects it
 * - 11: appends values to the captured URL parameters
 * - 12: true when both phases are PostExit and the captured transition is not seeking
 * - 13: appends values to the captured header collector
 * - else: launches a scroll by the given deltas
 *
 * @property kind The lambda's body discriminator (see variants above).
 */
class ActionLambda(val captured: Any?, val kind: Int) :
    Lambda<Any?>(2),
    (Any?, Any?) -> Any? {
    /**
     * The unchecked casts are for captured values that are read as function types or as
     * MutableState, whose type arguments cannot be checked at run time.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? =
        when (kind) {
            0 -> {
                // The second argument is cast, which checks that it is a Number, and then dropped.
                // The span comes only from applying the captured function to the scope and is
                // rewrapped from its packed value.
                val scope = p1 as SpanScope
                (p2 as Number).toInt()
                val span = ((captured as (Any?) -> Any?).invoke(scope) as ItemSpan).packedValue
                ItemSpan(span)
            }

            1 -> {
                val scope = p1 as ScrollingScope
                // The requested index goes through coerceIndex first, so requestedIndex only ever
                // holds what coerceIndex returns. The scrolling scope is cast but not used.
                val index = (p2 as Number).toInt()
                val pagingState = captured as PagingState
                val i = pagingState.coerceIndex(index)
                pagingState.requestedIndex.intValue = i
                Unit
            }

            2 -> {
                val scope = p1 as SaverScope
                val input = (p2 as Number).toLong()
                // The saver returns the Long id when the registry reports a selection for it, and
                // null otherwise.
                input.takeIf { SelectionChecks.hasSelection(captured as SelectionRegistry, it) }
            }

            3 -> {
                val change = p1 as PointerInputChange
                // Only the offset reaches the observer; the pointer change is cast but not used.
                val dragAmount = p2 as Offset
                (captured as DragObserver).onDrag(dragAmount)
                Unit
            }

            4 -> {
                val clipEntry = p1 as ClipEntry
                val metadata = p2 as ClipMetadata
                val onAction = captured as TextFieldDropTarget
                // The drag exit is signalled and handle dragging is cleared before the clip data
                // is read, so both happen even when nothing textual was dropped.
                TextFieldDropTarget.notifyDragExit(onAction)
                onAction.selectionState.clearHandleDragging()

                val platformClipData = clipEntry.clipData
                var anyText = false
                // The first pass only answers whether any item carries text. For items [null,
                // "a"], anyText becomes true.
                for (i in 0 until platformClipData.itemCount) {
                    anyText = anyText || platformClipData.getItemAt(i).text != null
                }
                val droppedText: String?
                if (anyText) {
                    val join = StringBuilder()
                    var hasText = false
                    // The second pass joins the non-null texts with a newline placed only between
                    // them. For items ["a", null, "b"], the result is "a\nb", and hasText decides
                    // when a separator is due.
                    for (i in 0 until platformClipData.itemCount) {
                        val text = platformClipData.getItemAt(i).text
                        if (text != null) {
                            if (hasText) {
                                join.append("\n")
                            }
                            join.append(text)
                            hasText = true
                        }
                    }
                    droppedText = join.toString()
                } else {
                    droppedText = null
                }
                // The result of the lookup is not used here.
                ContentReceiving.lookup(onAction)
                if (droppedText != null) {
                    onAction.textDropHandler(droppedText)
                }
                // The drop is reported as handled even when no text was found.
                true
            }

            5 -> {
                val change = p1 as PointerInputChange
                val dragAmount = p2 as Offset
                // The change is consumed first, and then the offset is stored in packed Long form
                // in the shared LongRef for the caller to read after the gesture callback.
                change.consume()
                (captured as Ref.LongRef).element = dragAmount.packedValue
                Unit
            }

            6 -> {
                val isInTouchMode = p1 as Boolean
                val selectableId = (p2 as Number).toLong()
                val tvsm = captured as SelectionController
                // This snapshot is taken before any update, and the haptic check compares against
                // it.
                val previous = tvsm.currentSelection()
                val empty = LongKeyedMaps.empty
                val updatedSelection = LongKeyedMap<TextSelection>()

                val coordinates = tvsm.requireContainerCoordinates()
                val registry = tvsm.registry
                // Selectables are visited in the order sortedSelectables returns for the container
                // coordinates. Only the one whose id matches selectableId yields a select-all
                // selection.
                val anchorInfos = registry.sortedSelectables(coordinates)
                var updatedSelection0: TextSelection? = null
                for (i in 0 until anchorInfos.size) {
                    val anchorInfo = anchorInfos[i] as SelectableDelegate
                    val selection =
                        if (anchorInfo.selectableId == selectableId) anchorInfo.selectAllSelection() else null

                    if (selection != null) {
                        updatedSelection.set(anchorInfo.selectableId, selection)
                    }

                    val bounds = SelectionGeometry.invertedBounds
                    // merge the new selection into the one collected so far
                    if (updatedSelection0 != null) {
                        if (selection != null) {
                            var anchor = selection.end
                            val otherCrossed = selection.handlesCrossed
                            val crossed = updatedSelection0.handlesCrossed
                            if (!crossed && !otherCrossed) {
                                updatedSelection0 = updatedSelection0.copy(end = anchor)
                            } else {
                                if (otherCrossed) {
                                    anchor = selection.start
                                }
                                val end = if (crossed) updatedSelection0.end else updatedSelection0.start
                                updatedSelection0 = TextSelection(anchor, end, true)
                            }
                        }
                    } else {
                        // This branch runs until the first non-null selection is seen, so it also
                        // assigns null for non-matching selectables.
                        updatedSelection0 = selection
                    }
                }
                val selection = updatedSelection0

                // Haptic feedback uses the controller's touch mode before setInTouchMode below
                // updates it, and only fires when the result differs from the snapshot.
                if (tvsm.isInTouchMode() && selection != previous) {
                    tvsm.hapticFeedback?.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                }

                val (newSelection, newSubselections) = Pair(selection, updatedSelection)
                // Subselections and the change callback are only published when the result differs
                // from the controller's current selection.
                if (newSelection != tvsm.currentSelection()) {
                    registry.subselectionsState.value = newSubselections
                    (tvsm.onSelectionChange as (Any?) -> Any?).invoke(newSelection)
                }
                // The touch mode, focus request and hidden toolbar are applied whether or not the
                // selection changed.
                tvsm.setInTouchMode(isInTouchMode)
                tvsm.focusRequester.requestFocus()
                tvsm.setShowToolbar(false)

                Unit
            }

            7 -> {
                val anchorBounds = p1 as IntRect
                val menuBounds = p2 as IntRect
                val margin = MenuMetrics.margin
                // The horizontal pivot is 1 when the menu lies entirely left of the anchor, and 0
                // when the menu starts at or past the anchor's right edge or has zero width.
                val left = menuBounds.left
                val right = anchorBounds.right
                var pivotY = 1.0f
                val pivotX: Float =
                    if (left < right) {
                        if (menuBounds.right <= anchorBounds.left) {
                            1.0f
                        } else if (menuBounds.width != 0) {
                            // If the spans overlap, the pivot is the overlap midpoint as a
                            // fraction of menu width, and the midpoint is halved with integer
                            // division. For an anchor spanning 100..200 and a menu spanning
                            // 150..350, the overlap midpoint is 175, giving (175 - 150) / 200 =
                            // 0.125.
                            val maxLeft = max(anchorBounds.left, menuBounds.left)
                            ((min(anchorBounds.right, menuBounds.right) + maxLeft) / 2 - menuBounds.left).toFloat() /
                                menuBounds.width
                        } else {
                            0.0f
                        }
                    } else {
                        0.0f
                    }
                // Vertically, the pivot stays 1 when the menu ends at or above the anchor's top,
                // and it becomes 0 when the menu starts at or below the anchor's bottom. It also
                // becomes 0 for zero height, and otherwise it is the overlap-midpoint fraction as
                // above.
                if (menuBounds.top < anchorBounds.bottom) {
                    if (menuBounds.bottom > anchorBounds.top) {
                        if (menuBounds.height != 0) {
                            val maxTop = max(anchorBounds.top, menuBounds.top)
                            pivotY =
                                ((min(anchorBounds.bottom, menuBounds.bottom) + maxTop) / 2 - menuBounds.top).toFloat() /
                                    menuBounds.height
                        } else {
                            pivotY = 0.0f
                        }
                    }
                } else {
                    pivotY = 0.0f
                }
                (captured as MutableState<TransformOrigin>).value = TransformOrigin(pivotX, pivotY)
                Unit
            }

            8 -> {
                val sheetSize = p1 as IntSize
                val maxHeight = (p2 as Constraints).maxHeight.toFloat()
                val sheetState = captured as SheetStateHolder
                val anchorsBuilder = SheetAnchorsBuilder(maxHeight, sheetSize, sheetState)
                val config = AnchorsConfig()
                // The builder fills the config, and the anchors map is only read after it has run.
                anchorsBuilder.invoke(config)
                val anchors = config.anchors
                val mapAnchors = MapAnchors(anchors)
                val target =
                    when ((sheetState.anchoredState.currentValueState.value as SheetPosition).ordinal) {
                        0 -> SheetPosition.Hidden
                        1, 2 ->
                            if (anchors.containsKey(SheetPosition.PartiallyExpanded)) {
                                SheetPosition.PartiallyExpanded
                            } else if (anchors.containsKey(SheetPosition.Expanded)) {
                                SheetPosition.Expanded
                            } else {
                                SheetPosition.Hidden
                            }
                        else -> throw NoWhenBranchMatchedException()
                    }
                mapAnchors to target
            }

            9 -> {
                val key = p1 as String
                val values = p2 as List<String>
                val unsafeHeaders = HttpHeaderNames.unsafeList
                // These two names are skipped entirely, and the comparison is exact and
                // case-sensitive.
                if ("Content-Length" != key && "Content-Type" != key) {
                    val separate = key in HeaderPolicy.separateValueHeaders
                    val sink = captured as HeaderSink
                    // Headers in separateValueHeaders reach the sink once per value.
                    if (separate) {
                        for (value in values) {
                            sink.invoke(key, value)
                        }
                    } else {
                        // All other headers are joined into one value, with "; " for Cookie and
                        // "," otherwise. For example, values [a, b] become "a,b".
                        sink.invoke(key, values.joinToString(if ("Cookie" == key) "; " else ","))
                    }
                }
                Unit
            }

            10 -> {
                // Each call takes the running count and one context element and returns the next
                // count.
                val count = (p1 as Number).toInt()
                val element = p2 as CoroutineContext.Element
                val key = element.key
                // The same key is looked up in the collector's context so the element can be
                // compared with its collect-side counterpart.
                val collectElement = (captured as CheckedCollector).collectContext[key]
                if (key === Job) {
                    val collectJob = collectElement as Job?
                    var emissionParent: Job? = null
                    // The walk climbs parents from the emitting job, passing over ScopedCoroutine
                    // instances. It stops at the collecting job or at the first other job, and
                    // that job is treated as the emission's parent.
                    var job: Job? = element as Job
                    while (job != null) {
                        if (job === collectJob || job !is ScopedCoroutine) {
                            emissionParent = job
                            break
                        }
                        job = job.parent
                    }
                    if (emissionParent !== collectJob) {
                        throw IllegalStateException(
                            "Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of " +
                                emissionParent + ", expected child of " + collectJob +
                                ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'",
                        )
                    }
                    // A matching Job only adds to the count when the collect context has a job.
                    if (collectJob != null) count + 1 else count
                } else if (element !== collectElement) {
                    // An element not identical to the collect-side one yields Int.MIN_VALUE
                    // instead of count + 1.
                    Int.MIN_VALUE
                } else {
                    count + 1
                }
            }

            11 -> {
                val key = p1 as String
                val values = p2 as List<String>
                (captured as UrlModel).params.appendAll(key, values)
                Unit
            }

            12 -> {
                val old = p1 as EnterExitPhase
                val new = p2 as EnterExitPhase
                // This is true only when both phases are PostExit and the transition is not being
                // seeked.
                old == EnterExitPhase.PostExit && new == EnterExitPhase.PostExit &&
                    !(captured as AnimatedScopeImpl).transition.isSeeking
            }

            13 -> {
                val name = p1 as String
                val values = p2 as List<String>
                (captured as HeaderCollector).appendAll(name, values)
                Unit
            }

            else -> {
                val deltaX = (p1 as Number).toFloat()
                val deltaY = (p2 as Number).toFloat()
                val node = captured as ScrollSemanticsNode
                // The launched job is not kept, so true is returned at once, before the scroll has
                // run.
                node.coroutineScope.launch(block = ScrollByTask(node, deltaX, deltaY, null))
                true
            }
        }
}
