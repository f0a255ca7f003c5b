/*
 * Supplies a button label: the word "Cancel" at 14 sp in the text-button label colour.
 */
package app.update.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import theme.AppColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

class CancelButtonLambda : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text("Cancel", color = AppColors.TextButtonLabel, fontSize = 14.sp)
    }

    companion object {
        @JvmField
        val instance = CancelButtonLambda()
    }
}
