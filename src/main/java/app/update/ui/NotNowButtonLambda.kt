/*
 * Supplies the "Not Now" button label at 14 sp in the text-button label colour.
 */
package app.update.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import theme.AppColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

class NotNowButtonLambda : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text("Not Now", color = AppColors.TextButtonLabel, fontSize = 14.sp)
    }

    companion object {
        @JvmField
        val instance = NotNowButtonLambda()
    }
}
