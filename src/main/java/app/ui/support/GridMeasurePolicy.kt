/*
 * Measuring lambdas serve lazy grids and a row of equally wide tabs, and the three untyped fields
 * are reinterpreted per kind. The grid kinds turn density and constraints into cell sizes along
 * the bounded axis and let the arrangement fill in matching start positions, returning both as
 * GridSlots. The tab kind subcomposes the tabs and gives each an equal share of the width at the
 * tallest intrinsic height. It also derives each tab's offset, width and content width, and hands
 * the measured placeables and both composable slots to TabRowPlacement. A kind paired with
 * mistyped fields fails at its first cast.
 */
package app.ui.support

import androidx.compose.foundation.layout.b_2
import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import app.ui.layout.ContentPadding
import app.ui.layout.HorizontalArrangement
import app.ui.layout.VerticalArrangement
import app.ui.wrap.TabMetrics
import app.ui.wrap.TabRowPlacement
import app.ui.wrap.TabRowSlots
import app.ui.wrap.TabSlotPosition
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min

/**
 * Two-argument measuring lambda whose behaviour is chosen by [kind]:
 * - 0: column sizes and positions of a vertical grid
 * - 1: row sizes and positions of a horizontal grid
 * - else: measures a row of equally wide tabs and lays them out
 *
 * @property kind The measure discriminator (see variants above).
 */
class GridMeasurePolicy(
    val contentPadding: Any?, // kinds 0/1: the content padding; else: the tabs content
    val spanLayout: Any?, // kinds 0/1: the cell sizing; else: composable content handed to the placement
    val arrangement: Any?, // kinds 0/1: the arrangement; else: tab-position content handed to the placement
    val kind: Int,
) : Lambda<Any?>(2), (Any?, Any?) -> Any? {

    /**
     * The unchecked casts are for fields read as composable function types, whose type arguments
     * cannot be checked at run time.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? =
        when (kind) {
            0 -> {
                val density = p1 as Density
                val constraints = p2 as Constraints
                // Available width is found by subtracting from maxWidth, so an unbounded width is
                // rejected with an IllegalArgumentException.
                require(constraints.maxWidth != Constraints.Infinity) {
                    "LazyVerticalGrid's width should be bound by parent."
                }

                // Padding is resolved with a fixed Ltr direction, and the same direction is passed
                // to arrange.
                val layoutDirection = LayoutDirection.Ltr
                val cd = contentPadding as ContentPadding
                val startPadding = b_2.g(cd, layoutDirection)
                val totalGridHorizontalPadding = b_2.f(cd, layoutDirection) + startPadding
                // With maxWidth 400 px, 8 dp of padding on each side and density 2, the available
                // width is 400 - 32 = 368 px.
                val availableWidth = constraints.maxWidth - with(density) { totalGridHorizontalPadding.roundToPx() }
                val horizontal = arrangement as HorizontalArrangement
                val spacing = with(density) { horizontal.spacing().roundToPx() }
                val columnSizes = (spanLayout as GridCellsImpl).calculateCellSizes(availableWidth, spacing).toIntArray()
                // The positions array has one slot per cell size, and arrange fills it in place.
                val columnPositions = IntArray(columnSizes.size)
                horizontal.arrange(density, availableWidth, columnSizes, layoutDirection, columnPositions)
                GridSlots(columnSizes, columnPositions)
            }

            1 -> {
                val density = p1 as Density
                val constraints = p2 as Constraints
                // As with the vertical grid, an unbounded height is rejected before padding is
                // subtracted from it.
                require(constraints.maxHeight != Constraints.Infinity) {
                    "LazyHorizontalGrid's height should be bound by parent."
                }
                val cd = contentPadding as ContentPadding
                val topPadding = cd.topPadding()
                val totalGridVerticalPadding = cd.bottomPadding() + topPadding
                val availableHeight = constraints.maxHeight - with(density) { totalGridVerticalPadding.roundToPx() }
                val vertical = arrangement as VerticalArrangement
                val spacing = with(density) { vertical.spacing().roundToPx() }
                val rowSizes = (spanLayout as GridCellsImpl).calculateCellSizes(availableHeight, spacing).toIntArray()
                val rowPositions = IntArray(rowSizes.size)
                // Unlike the horizontal case, the vertical arrangement takes no layout direction.
                vertical.arrange(density, availableHeight, rowSizes, rowPositions)
                GridSlots(rowSizes, rowPositions)
            }

            else -> {
                val subcomposeMeasureScope = p1 as SubcomposeMeasureScope
                val constraints = p2 as Constraints
                val maxWidth = constraints.maxWidth
                val callbacks =
                    subcomposeMeasureScope.subcompose(
                        TabRowSlots.Tabs,
                        contentPadding as @Composable () -> Unit,
                    )
                // Subcompose yields one measurable per tab emitted by the content.
                val tabCount = callbacks.size
                val tabWidth = Ref.IntRef()
                // With no tabs, the width stays 0 and the division is skipped. Otherwise any
                // remainder is dropped: 362 px over 4 tabs gives 90 px each and 2 px unused.
                if (tabCount > 0) {
                    tabWidth.element = maxWidth / tabCount
                }
                var tallestChild = 0
                // The row height is the largest max intrinsic height among the tabs at the shared
                // tab width.
                for (index in 0 until callbacks.size) {
                    tallestChild =
                        max(
                            callbacks[index].maxIntrinsicHeight(tabWidth.element),
                            tallestChild,
                        )
                }
                val finalTallest = tallestChild

                val mappedCallbacks: ArrayList<Placeable> = ArrayList(callbacks.size)
                // Each tab is measured with an exact width and height, so all placeables come out
                // the same size.
                for (index in 0 until callbacks.size) {
                    val width = tabWidth.element
                    mappedCallbacks.add(
                        callbacks[index].measure(
                            constraints.copy(
                                minWidth = width,
                                maxWidth = width,
                                minHeight = finalTallest,
                                maxHeight = finalTallest,
                            ),
                        ),
                    )
                }

                val contentWidths = ArrayList<TabSlotPosition>(tabCount)
                for (index in 0 until tabCount) {
                    // Content width is the smaller of the intrinsic width and the tab width, in
                    // dp, less twice the text padding, and never below 24 dp.
                    val clampedWidth =
                        maxOf(
                            with(subcomposeMeasureScope) {
                                min(callbacks[index].maxIntrinsicWidth(finalTallest), tabWidth.element).toDp()
                            } - TabMetrics.horizontalTextPadding * 2,
                            24.dp,
                        )
                    // Each position starts at tabWidth × index. With 90 px tabs at density 2, the
                    // third tab starts at 90 dp and is 45 dp wide.
                    contentWidths.add(
                        TabSlotPosition(
                            with(subcomposeMeasureScope) { tabWidth.element.toDp() } * index,
                            with(subcomposeMeasureScope) { tabWidth.element.toDp() },
                            clampedWidth,
                        ),
                    )
                }
                // The row takes the full maxWidth and the tallest height, and placement receives
                // the already measured placeables.
                subcomposeMeasureScope.layout(
                    maxWidth,
                    finalTallest,
                    placementBlock =
                        TabRowPlacement(
                            mappedCallbacks,
                            subcomposeMeasureScope,
                            spanLayout as @Composable () -> Unit,
                            tabWidth,
                            constraints,
                            finalTallest,
                            arrangement as @Composable (List<TabSlotPosition>) -> Unit,
                            contentWidths,
                            maxWidth,
                        ),
                )
            }
        }
}
