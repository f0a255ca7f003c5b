/*
 * Renders one category as the body of a card: a cropped thumbnail sits beside a column that holds
 * an optional pin icon, the category name in upper case and an outlined button with a gradient
 * border. The class is itself a composable ColumnScope lambda, so an instance can be passed
 * wherever such card content is expected. Its four constructor values are fixed for each instance,
 * and the button only forwards clicks to onClick.
 */
package app.ui.miniplayer

import app.catalog.Category
import app.ui.theme.AppColors
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import compose.clipWithRadius
import icons.pinnedPainter
import java.util.Locale

// Card content: thumbnail on the left, title and action button on the right.
class TrendingCategoryCardContent(
    private val item: Category,
    private val onClick: () -> Unit,
    private val pinned: Boolean,
    private val category: String
) : @Composable ColumnScope.() -> Unit {
    /**
     * The cardScope receiver is not used; all layout comes from the nested Box, Row and Column
     * below.
     */
    @Composable
    override fun invoke(cardScope: ColumnScope) {
        Box(modifier = Modifier.fillMaxSize()) {
            // This layer is filled only with Transparent, so it shows no colour. Because it comes
            // first in the outer Box, it is drawn beneath the row.
            Box(
                modifier = clipWithRadius(Modifier.fillMaxSize().padding(1.dp), 19f)
                    .background(Color.Transparent)
            )
            // offIconName is only the row's modifier: full size, with 12 dp of padding on every
            // side.
            val offIconName = Modifier.fillMaxSize().padding(12.dp)
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                modifier = offIconName
            )
            {
                // The width is fixed at 116 dp and the height follows the row. Crop fills the box
                // by cutting off overflow instead of stretching the image.
                Box(modifier = clipWithRadius(Modifier.width(116.dp), 16f)) {
                    CachedAsyncImage(
                        model = item.image,
                        contentDescription = item.name,
                        modifier = Modifier.fillMaxSize(1f),
                        contentScale = ContentScale.Crop
                    )
                }
                // weight(1F) gives this column all the row width left after the 116 dp thumbnail
                // and the 16 dp gap.
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier.weight(1F).fillMaxHeight(1f),
                ) {
                    // This weighted box takes all spare column height, which pushes the title and
                    // button to the bottom. It stays in place as a spacer even when pinned is
                    // false.
                    Box(modifier = Modifier.weight(1f)) {
                        if (pinned) {
                            Icon(
                                imageVector = pinnedPainter(),
                                contentDescription = "Pinned",
                                tint = AppColors.pinTint,
                                modifier = Modifier.align(Alignment.TopEnd).width(20.dp)
                            )
                        }
                    }
                    val catName = item.name
                    // Locale.ROOT keeps upper-casing independent of the device locale, so a
                    // lowercase i always becomes a plain I.
                    val name = catName.uppercase(Locale.ROOT)
                    // A long name is cut off after two lines and ends in an ellipsis.
                    Text(
                        text = name,
                        color = AppColors.titleText,
                        fontWeight = FontWeight.Bold,
                        fontSize = 18.sp,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        letterSpacing = 0.5.sp,
                        modifier = Modifier.padding(top = 4.dp)
                    )
                    // The border keeps the default outlined width but replaces the solid colour
                    // with a left-to-right gradient from the primary to the secondary accent. Zero
                    // vertical padding lets the label fit inside the 36 dp height, and the label
                    // itself comes from OutlinedButtonLabel with category.
                    OutlinedButton(
                        onClick = onClick,
                        shape = RoundedCornerShape(20.dp),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 0.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = AppColors.primaryAccent()
                        ),
                        border = BorderStroke(
                            ButtonDefaults.outlinedButtonBorder.width, Brush.Companion.horizontalGradient(
                                listOf(AppColors.primaryAccent(), AppColors.secondaryAccent())
                            )
                        ),
                        modifier = Modifier.height(36.dp),
                        content = OutlinedButtonLabel(category)
                    )
                }
            }
        }
    }
}
