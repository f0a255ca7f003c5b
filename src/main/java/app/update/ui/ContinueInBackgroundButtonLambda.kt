/*
 * Supplies the "Continue in background" button label in the text-button label colour at 13 sp, one
 * step smaller than the 14 sp used by the other text-button labels.
 */
package app.update.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import theme.AppColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

class ContinueInBackgroundButtonLambda : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text("Continue in background", color = AppColors.TextButtonLabel, fontSize = 13.sp)
    }

    companion object {
        @JvmField
        val instance = ContinueInBackgroundButtonLambda()
    }
}
