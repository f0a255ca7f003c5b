/*
 * Wraps material3's Icon and Text and the size modifier in static methods that Java can call by
 * plain names, passing every argument through in the same order. The two Icon overloads share one
 * Java name and are told apart by the type of their first parameter.
 */
package compose

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * Compose functions under names Java can spell: the compiled names of material3's `Icon`
 * (`Icon-ww6aTOc`), `Text` (`Text--4IGK_g`) and foundation-layout's `Modifier.size`
 * (`size-3ABfNKs`) carry characters Java cannot write. Same parameters and defaults as theirs.
 */
object JavaCompose {
    /**
     * A null modifier becomes the empty Modifier before it reaches Icon.
     */
    @JvmStatic
    @JvmName("Icon")
    @Composable
    fun icon(imageVector: ImageVector, contentDescription: String?, modifier: Modifier? = Modifier, tint: Color = LocalContentColor.current) =
        Icon(imageVector, contentDescription, modifier ?: Modifier, tint)

    /**
     * Same as the vector overload, but for a Painter; the tint colours the painted image.
     */
    @JvmStatic
    @JvmName("Icon")
    @Composable
    fun icon(painter: Painter, contentDescription: String?, modifier: Modifier? = Modifier, tint: Color = LocalContentColor.current) =
        Icon(painter, contentDescription, modifier ?: Modifier, tint)

    /**
     * modifier and style both accept null: a null modifier becomes Modifier, and a null style
     * becomes LocalTextStyle.current. The other nullable arguments go to Text unchanged.
     */
    @JvmStatic
    @JvmName("Text")
    @Composable
    fun text(
        text: String,
        modifier: Modifier? = Modifier,
        color: Color = Color.Unspecified,
        fontSize: TextUnit = TextUnit.Unspecified,
        fontStyle: FontStyle? = null,
        fontWeight: FontWeight? = null,
        fontFamily: FontFamily? = null,
        letterSpacing: TextUnit = TextUnit.Unspecified,
        textDecoration: TextDecoration? = null,
        textAlign: TextAlign? = null,
        lineHeight: TextUnit = TextUnit.Unspecified,
        overflow: TextOverflow = TextOverflow.Clip,
        softWrap: Boolean = true,
        maxLines: Int = Int.MAX_VALUE,
        minLines: Int = 1,
        onTextLayout: ((TextLayoutResult) -> Unit)? = null,
        style: TextStyle? = LocalTextStyle.current,
    ) = Text(
        text, modifier ?: Modifier, color, fontSize, fontStyle, fontWeight, fontFamily, letterSpacing, textDecoration,
        textAlign, lineHeight, overflow, softWrap, maxLines, minLines, onTextLayout, style ?: LocalTextStyle.current,
    )

    /**
     * Not composable, so it can be called outside composition; it returns the given modifier with
     * a fixed size appended.
     */
    @JvmStatic
    @JvmName("size")
    fun size(modifier: Modifier, size: Dp): Modifier = modifier.size(size)
}
