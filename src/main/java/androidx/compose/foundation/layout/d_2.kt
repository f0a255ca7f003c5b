package androidx.compose.foundation.layout

import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * Forwarder under the R8-renamed name of foundation-layout's `SizeKt`: Java calls `size-3ABfNKs`
 * as `d_2.p`, a name it can spell.
 */
object d_2 {
    @JvmStatic
    @JvmName("p")
    fun p(modifier: Modifier, size: Dp): Modifier = modifier.size(size)
}
