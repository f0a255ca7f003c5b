package app.update.ui

import button.ButtonScope
import text.Text
import content.ComposableBoxContent
import theme.AppColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.unit.sp

/**
 * Button label content for "Cancel"; drawn the same way as CancelSettingsButtonLambda but kept as
 * its own class.
 */
class CancelButtonLambda : ComposableBoxContent {
    @Composable
    override fun ButtonScope.invoke(composer: Composer?, changed: Int) {
        Text("Cancel", color = AppColors.TextButtonLabel, fontSize = 14.sp)
    }

    companion object {
        /**
         * JvmField exposes the single shared instance as a static field rather than through a
         * getter.
         */
        @JvmField
        val instance = CancelButtonLambda()
    }
}
