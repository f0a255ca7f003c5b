package app.ui.support

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import app.ui.gestures.FlingHandler
import app.ui.layout.ContentPadding
import app.ui.layout.HorizontalArrangement
import app.ui.layout.VerticalArrangement
import kotlin.jvm.internal.Lambda

/**
 * Restart body of both lazy grids:
 * - 0: calls `LazyHorizontalGrid` with the captured arguments
 * - else (1): calls `LazyVerticalGrid` with the captured arguments
 *
 * @property caseIndex The forwarded grid call discriminator (0 horizontal / 1 vertical).
 */
class LazyGridContent : Lambda<Any?>, (Any?, Any?) -> Any? {
    /**
     * Every grid argument is kept so the same call can be replayed when invoked again.
     */
    val caseIndex: Int
    val cells: GridCellsSpec
    val modifier: Modifier
    val state: GridScrollState
    val contentPadding: ContentPadding
    val reverseLayout: Boolean
    val horizontalArrangement: HorizontalArrangement
    val verticalArrangement: VerticalArrangement
    val flingBehavior: FlingHandler
    val userScrollEnabled: Boolean
    val content: (Any?) -> Any?
    val changedBits: Int
    val changedBits2: Int

    /**
     * LazyHorizontalGrid variant; horizontalArrangement, then verticalArrangement.
     *
     * @param cells The grid cells configuration.
     * @param modifier The modifier.
     * @param state The grid scroll state.
     * @param contentPadding The content padding.
     * @param reverseLayout Whether to reverse the layout.
     * @param horizontalArrangement The horizontal arrangement.
     * @param verticalArrangement The vertical arrangement.
     * @param flingBehavior The fling behavior.
     * @param userScrollEnabled Whether user scrolling is enabled.
     * @param content The grid content lambda.
     * @param changedBits The composer changed bits.
     * @param changedBits2 The secondary changed bits.
     */
    constructor(
        cells: GridCellsSpec,
        modifier: Modifier,
        state: GridScrollState,
        contentPadding: ContentPadding,
        reverseLayout: Boolean,
        horizontalArrangement: HorizontalArrangement,
        verticalArrangement: VerticalArrangement,
        flingBehavior: FlingHandler,
        userScrollEnabled: Boolean,
        content: (Any?) -> Any?,
        changedBits: Int,
        changedBits2: Int,
    ) : super(2) {
        // caseIndex 0 makes invoke call LazyHorizontalGrid.
        caseIndex = 0
        this.cells = cells
        this.modifier = modifier
        this.state = state
        this.contentPadding = contentPadding
        this.reverseLayout = reverseLayout
        this.horizontalArrangement = horizontalArrangement
        this.verticalArrangement = verticalArrangement
        this.flingBehavior = flingBehavior
        this.userScrollEnabled = userScrollEnabled
        this.content = content
        this.changedBits = changedBits
        this.changedBits2 = changedBits2
    }

    /**
     * LazyVerticalGrid variant; verticalArrangement, then horizontalArrangement.
     *
     * @param cells The grid cells configuration.
     * @param modifier The modifier.
     * @param state The grid scroll state.
     * @param contentPadding The content padding.
     * @param reverseLayout Whether to reverse the layout.
     * @param verticalArrangement The vertical arrangement.
     * @param horizontalArrangement The horizontal arrangement.
     * @param flingBehavior The fling behavior.
     * @param userScrollEnabled Whether user scrolling is enabled.
     * @param content The grid content lambda.
     * @param changedBits The composer changed bits.
     * @param changedBits2 The secondary changed bits.
     */
    constructor(
        cells: GridCellsSpec,
        modifier: Modifier,
        state: GridScrollState,
        contentPadding: ContentPadding,
        reverseLayout: Boolean,
        verticalArrangement: VerticalArrangement,
        horizontalArrangement: HorizontalArrangement,
        flingBehavior: FlingHandler,
        userScrollEnabled: Boolean,
        content: (Any?) -> Any?,
        changedBits: Int,
        changedBits2: Int,
    ) : super(2) {
        // caseIndex 1 makes invoke call LazyVerticalGrid. This constructor takes
        // verticalArrangement before horizontalArrangement, which is the reverse of the first.
        // That order lets the two overloads be told apart and matches the grid it forwards to.
        caseIndex = 1
        this.cells = cells
        this.modifier = modifier
        this.state = state
        this.contentPadding = contentPadding
        this.reverseLayout = reverseLayout
        this.verticalArrangement = verticalArrangement
        this.horizontalArrangement = horizontalArrangement
        this.flingBehavior = flingBehavior
        this.userScrollEnabled = userScrollEnabled
        this.content = content
        this.changedBits = changedBits
        this.changedBits2 = changedBits2
    }

    /**
     * p1 is the composer and p2 an Int. The Int is only cast and its value is never used.
     */
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? {
        val caseIndex = this.caseIndex
        val il = p1 as Composer
        return when (caseIndex) {
            0 -> {
                (p2 as Number).toInt()
                // The lowest bit is set on changedBits before updateChangedFlags, as the restart
                // call of a composable does. changedBits2 is passed on unchanged.
                val changed = updateChangedFlags(changedBits or 1)
                // Arguments go in LazyHorizontalGrid's order, with horizontalArrangement before
                // verticalArrangement.
                LazyGrids.LazyHorizontalGrid(
                    cells,
                    modifier,
                    state,
                    contentPadding,
                    reverseLayout,
                    horizontalArrangement,
                    verticalArrangement,
                    flingBehavior,
                    userScrollEnabled,
                    content,
                    il,
                    changed,
                    changedBits2,
                )
                Unit
            }

            else -> {
                (p2 as Number).toInt()
                val changed = updateChangedFlags(changedBits or 1)
                // LazyVerticalGrid takes verticalArrangement before horizontalArrangement.
                // Swapping them would pass each arrangement to the wrong parameter.
                LazyGrids.LazyVerticalGrid(
                    cells,
                    modifier,
                    state,
                    contentPadding,
                    reverseLayout,
                    verticalArrangement,
                    horizontalArrangement,
                    flingBehavior,
                    userScrollEnabled,
                    content,
                    il,
                    changed,
                    changedBits2,
                )
                Unit
            }
        }
    }
}
