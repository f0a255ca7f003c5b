package app.ui.support

import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.setProgress
import app.http.UrlCodec
import app.ui.wrap.SliderSetProgress
import app.ui.wrap.SliderValueState
import kotlin.jvm.internal.Lambda

/**
 * One-argument lambda whose behaviour is chosen by [mode]:
 * - 0: returns the row or the column (per [flag]) of the grid item at the given index of [payload]
 * - 1: slider semantics — marks the node disabled unless [flag] is set and installs a progress action
 * - 2: URL-encodes one byte into the [StringBuilder] held in [payload]; [flag] writes a space as `+`
 * - else: clips the graphics layer when [flag] is not set and the function in [payload] returns true
 *
 * @property mode The invoke-behavior selector (see variants above).
 * @property payload The value (list / state / builder / function) consumed by [invoke].
 * @property flag The mode-specific boolean carried into each invocation.
 */
class ConfigurableLambda(
    val mode: Int,
    val payload: Any?,
    val flag: Boolean,
) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * The payload and argument are cast to the types the mode needs; a mismatch fails with
     * ClassCastException.
     */
    override fun invoke(p1: Any?): Any? =
        when (mode) {
            0 -> {
                // The index must lie within the payload list, or the lookup throws
                // IndexOutOfBoundsException.
                val h = (payload as List<*>)[(p1 as Number).toInt()] as MeasuredGridItem
                if (flag) h.row else h.column
            }
            1 -> {
                val state = payload as SliderValueState
                val m = p1 as SemanticsPropertyReceiver
                // The node is disabled only when flag is false, and the progress action is
                // installed either way.
                if (!flag) m.disabled()
                m.setProgress(action = SliderSetProgress(state, 1))
                Unit
            }
            2 -> {
                // bytes of the safe sets are written as they are, everything else percent-encoded
                val c = (p1 as Number).toByte()
                val builder = payload as StringBuilder
                // The safe sets are checked first, so a space in either set is copied as it is
                // before the '+' rule applies.
                if (c in UrlCodec.alphabet || c in UrlCodec.extraSafe) {
                    builder.append(c.toInt().toChar())
                } else if (flag && c.toInt() == 0x20) {
                    builder.append('+')
                } else {
                    builder.append(UrlCodec.percentEncode(c))
                }
                Unit
            }
            else -> {
                (p1 as GraphicsLayerScope).clip = !flag && (payload as () -> Any?).invoke() as Boolean
                Unit
            }
        }

    /**
     * Byte-encoding variant (mode 2).
     *
     * @param builder The target builder that receives every encoded byte.
     * @param spaceToPlus Whether a space is written as `+`.
     */
    constructor(builder: StringBuilder, spaceToPlus: Boolean) : this(2, builder, spaceToPlus)
}
