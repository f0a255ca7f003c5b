package app.update.ui

import button.ButtonScope
import text.Text
import content.ComposableBoxContent
import theme.AppColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.unit.sp

/**
 * "Cancel" label for the settings prompt; same text and style as CancelButtonLambda at 14sp.
 */
class CancelSettingsButtonLambda : ComposableBoxContent {
    @Composable
    override fun ButtonScope.invoke(composer: Composer?, changed: Int) {
        Text("Cancel", color = AppColors.TextButtonLabel, fontSize = 14.sp)
    }

    companion object {
        /**
         * JvmField exposes the single shared instance as a static field, so callers reuse one
         * object.
         */
        @JvmField
        val instance = CancelSettingsButtonLambda()
    }
}
