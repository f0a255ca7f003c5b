package app.ui.support

import androidx.compose.runtime.saveable.SaverScope
import app.ui.spans.SpanPacking
import kotlin.jvm.internal.Lambda

/**
 * Two-argument lambda used for grid defaults and savers; [kind] selects the body:
 * - 0: the span of a single cell
 * - 1 and else: saves a grid scroll state as a list of its two position values
 *
 * @property kind The body discriminator (see variants above).
 */
class SaverFactory(arity: Int, val kind: Int) : Lambda<Any?>(arity), (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                val scope = p1 as SpanScope
                (p2 as Number).toInt()
                // Every cell gets a span of 1.
                val packed = SpanPacking.pack(1)
                return ItemSpan(packed)
            }
            1 -> {
                val scope = p1 as SaverScope
                val input = p2 as GridScrollState
                // The first index is saved before the scroll offset, so a restorer must read them
                // in that order.
                return listOf(input.firstIndex(), input.scrollOffset())
            }
            else -> {
                val scope = p1 as SaverScope
                val input = p2 as GridScrollState
                return listOf(input.firstIndex(), input.scrollOffset())
            }
        }
    }

    /**
     * Shared instances. valueSaver and intPairSaver build the same two-element list.
     */
    companion object {
        @JvmField
        val defaultItemSpan = SaverFactory(2, 0)

        @JvmField
        val valueSaver = SaverFactory(2, 1)

        @JvmField
        val intPairSaver = SaverFactory(2, 2)
    }
}
