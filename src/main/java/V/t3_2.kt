package V

import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Forwarder under the R8-renamed name of material3's `IconKt`: Java calls the overloads of
 * `Icon-ww6aTOc` as `t3_2.Icon_ww6aTOc` (image vector) and `Icon_ww6aTOc_3` (painter). Same
 * parameters and defaults as material3's `Icon`.
 */
object t3_2 {
    @JvmStatic
    @JvmName("Icon_ww6aTOc")
    @Composable
    fun icon(imageVector: ImageVector, contentDescription: String?, modifier: Modifier? = Modifier, tint: Color = LocalContentColor.current) =
        Icon(imageVector, contentDescription, modifier ?: Modifier, tint)

    @JvmStatic
    @JvmName("Icon_ww6aTOc_3")
    @Composable
    fun icon(painter: Painter, contentDescription: String?, modifier: Modifier? = Modifier, tint: Color = LocalContentColor.current) =
        Icon(painter, contentDescription, modifier ?: Modifier, tint)
}
