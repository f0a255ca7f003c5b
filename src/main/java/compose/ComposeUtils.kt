/*
 * Helpers for Compose-runtime code. They set modifiers, measure policies and composition locals on
 * the node a Composer is emitting, using Updater. They also end and start replace groups, remember
 * values, build clipped modifiers and column policies, combine hash values and format values as
 * strings. None keeps state: each acts only on the composer, builder or draw context passed in.
 */
package compose

import remembered.RememberedHolder

import layout.ColumnKt
import layout.Arrangement

import shapes.CornerShapes
import shapes.Shape

import android.util.Log

import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.Updater
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawContext
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.platform.ValueElementSequence
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * Logs the whole builder content after the append, so each call repeats everything accumulated so
 * far.
 */
fun StringBuilder.appendAndLog(value: String, tag: String) {
    append(value)
    Log.d(tag, toString())
}

/**
 * Closes the replace group first and then the node; the returned flag only says whether a
 * composition trace is running.
 */
fun Composer.endNodeAndCheckTrace(): Boolean {
    endReplaceGroup()
    endNode()
    return isTraceInProgress()
}

/**
 * Adds seed and multiplies, with Int overflow wrapping silently: hash 7, seed 3, multiplier 31
 * gives 310. hashFloat and hashBoolean use the same formula.
 */
fun hashDp(value: Float, seed: Int, multiplier: Int): Int =
    (Dp(value).hashCode() + seed) * multiplier

/**
 * Codes outside 1..5, including 0 and negatives, give the four-character string "null", not a
 * Kotlin null.
 */
fun streamTypeName(type: Int): String = when (type) {
    1 -> "PROGRESSIVE_HTTP"
    2 -> "DASH"
    3 -> "HLS"
    4 -> "SS"
    5 -> "TORRENT"
    else -> "null"
}

/**
 * The branches cover 1..97 without gaps, so any code outside that range, such as 0 or 98, throws
 * NullPointerException; isAltCode splits the same domain differently.
 */
fun isLegacyCode(code: Int): Boolean = when (code) {
    in 1..4 -> false
    in 5..26 -> true
    in 27..33 -> false
    in 34..35 -> true
    36 -> false
    in 37..39 -> true
    40 -> false
    41 -> true
    in 42..51 -> false
    in 52..70 -> true
    in 71..88 -> false
    89 -> true
    in 90..97 -> false
    else -> throw NullPointerException()
}

fun isAltCode(code: Int): Boolean = when (code) {
    in 1..4 -> false
    in 5..23 -> true
    in 24..33 -> false
    in 34..35 -> true
    in 36..40 -> false
    41 -> true
    in 42..43 -> false
    in 44..71 -> true
    in 72..94 -> false
    95 -> true
    in 96..97 -> false
    else -> throw NullPointerException()
}

/**
 * Worked example: scaled 5, start 2, end 3, offset 1 gives (5-2)*3+1 = 10.
 */
fun lerpScaled(scaled: Float, start: Float, end: Float, offset: Float): Float =
    (scaled - start) * end + offset

fun hashFloat(value: Float, seed: Int, multiplier: Int): Int =
    (value.hashCode() + seed) * multiplier

fun hashBoolean(seed: Int, multiplier: Int, value: Boolean): Int =
    (value.hashCode() + seed) * multiplier

/**
 * Both operands are reinterpreted as unsigned, and the product wraps modulo 2^64; a = -1 becomes
 * 2^64-1, and times 2 gives 2^64-2.
 */
fun multiplyValue(a: Long, b: Long): ULong {
    var inner: ULong = a.toULong()
    return inner * b.toULong()
}

fun setModifierAndGetSp(
    companion: ComposeUiNode.Companion,
    restartGroup: Composer,
    modifier: Modifier,
    sp: Int,
): TextUnit {
    var node: Composer = restartGroup
    var value: Modifier = modifier
    Updater<ComposeUiNode>(node).set(value, companion.SetModifier)
    var packed: TextUnit = sp.sp
    return packed
}

/**
 * Stores a fresh holder in the current remembered slot and returns that same instance to the
 * caller.
 */
fun Composer.rememberNewObject(): RememberedHolder {
    var obj: RememberedHolder = RememberedHolder()
    updateRememberedValue(obj)
    return obj
}

/**
 * Applies the measure policy and composition locals, possibly through two different composers, and
 * returns the composite-key-hash setter unapplied. A caller can pass it to rememberAndApply.
 */
fun setMeasurePolicyAndLocals(
    companion: ComposeUiNode.Companion,
    composer: Composer,
    measurePolicy: MeasurePolicy,
    localsComposer: Composer,
    compositionLocalMap: CompositionLocalMap,
): (ComposeUiNode, Int) -> Unit {
    val node: Composer = composer
    val value: MeasurePolicy = measurePolicy
    Updater<ComposeUiNode>(node).set(value, companion.SetMeasurePolicy)
    Updater<ComposeUiNode>(localsComposer).set(compositionLocalMap, companion.SetResolvedCompositionLocals)
    return companion.SetCompositeKeyHash
}

fun setModifierAndGetCenter(
    companion: ComposeUiNode.Companion,
    composer: Composer,
    modifier: Modifier,
    centerVertically: Alignment.Companion,
): Alignment.Vertical {
    Updater<ComposeUiNode>(composer).set(modifier, companion.SetModifier)
    return centerVertically.CenterVertically
}

fun clipRounded(radius: Float, companion: Modifier.Companion): Modifier =
    companion.clip(CornerShapes.rounded(Dp(radius)))

fun clipAndBrush(
    radius: Float,
    modifier: Modifier,
    brush: Brush,
    shape: Shape,
    flags: Int,
): Modifier {
    val node: Modifier = modifier.clip(CornerShapes.rounded(Dp(radius)))
    return androidx.compose.foundation.a_2.a(node, brush, shape, flags)
}

fun Modifier.clipWithRadius(radius: Float): Modifier =
    clip(CornerShapes.rounded(Dp(radius)))

/**
 * Children are spaced by spacing dp; flags pass through unchanged.
 */
fun columnPolicy(spacing: Float, horizontal: Alignment.Horizontal, composer: Composer, flags: Int): MeasurePolicy =
    ColumnKt.columnMeasurePolicy(Arrangement.spacedBy(Dp(spacing)), horizontal, composer, flags)

/**
 * Writes into sequence but returns inspectorInfo.properties, which need not be the sequence just
 * written.
 */
fun inspectDp(value: Float, sequence: ValueElementSequence, name: String, inspectorInfo: InspectorInfo): ValueElementSequence {
    sequence.set(name, Dp(value))
    return inspectorInfo.properties
}

fun inspectBoolean(value: Boolean, sequence: ValueElementSequence, name: String, inspectorInfo: InspectorInfo): ValueElementSequence {
    sequence.set(name, value)
    return inspectorInfo.properties
}

fun setModifierAndReturnInt(companion: ComposeUiNode.Companion, composer: Composer, modifier: Modifier, sp: Int): Int? {
    val node: Composer = composer
    val value: Modifier = modifier
    Updater<ComposeUiNode>(node).set(value, companion.SetModifier)
    return sp
}

/**
 * Needs an already open replace group. It ends that group, starts one keyed by i and returns the
 * value stored at that position.
 */
fun Composer.rememberValueAt(i: Int): Any? {
    endReplaceGroup()
    startReplaceGroup(i)
    return rememberedValue()
}

fun concatLong(value: Long, prefix: String): String =
    StringBuilder(prefix).append(value).toString()

fun StringBuilder.appendFloatChar(float: Float, char: Char): String {
    append(float)
    append(char)
    return toString()
}

fun StringBuilder.appendBoolChar(value: Boolean, char: Char): String {
    append(value)
    append(char)
    return toString()
}

/**
 * copyOf(count) truncates args, or pads them with nulls when count exceeds their size.
 */
@Suppress("UNUSED_PARAMETER")
fun formatChecked(args: Array<Any?>, count: Int, format: String, message: String): String =
    String.format(format, *args.copyOf(count))

fun rememberAndApply(i: Int, composer: Composer, value: Int, block: (ComposeUiNode, Int) -> Unit) {
    composer.updateRememberedValue(i)
    composer.apply(value, block)
}

fun appendColor(color: Long, suffix: String, builder: StringBuilder) {
    builder.append(Color(color.toULong()).toString())
    builder.append(suffix)
}

/**
 * Pops the last canvas save, so a matching save must come before this call.
 */
fun DrawContext.restoreAndSetSize(size: Size) {
    canvas.restore()
    this.size = size
}

/**
 * The modifier goes through composer while the group keyed by i opens on restartGroup, which may
 * be another instance.
 */
fun setModifierAndStartGroup(companion: ComposeUiNode.Companion, composer: Composer, modifier: Modifier, restartGroup: Composer, i: Int) {
    val node: Composer = composer
    val value: Modifier = modifier
    Updater<ComposeUiNode>(node).set(value, companion.SetModifier)
    restartGroup.startReplaceGroup(i)
}
