/*
 * Supplies the "Remind me later" button label at 14 sp in the text-button label colour; the
 * RowScope passed to invoke is not read.
 */
package app.update.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import theme.AppColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

class RemindLaterButtonLambda : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text("Remind me later", color = AppColors.TextButtonLabel, fontSize = 14.sp)
    }

    companion object {
        @JvmField
        val instance = RemindLaterButtonLambda()
    }
}
