package app.update.ui

import button.ButtonScope
import text.Text
import content.ComposableBoxContent
import theme.AppColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.unit.sp

/**
 * Button label content for the "Remind me later" action, styled with the shared text-button label
 * colour.
 */
class RemindLaterButtonLambda : ComposableBoxContent {
    @Composable
    override fun ButtonScope.invoke(composer: Composer?, changed: Int) {
        Text("Remind me later", color = AppColors.TextButtonLabel, fontSize = 14.sp)
    }

    companion object {
        /**
         * JvmField exposes the single shared instance as a plain static field, so callers reuse
         * one object.
         */
        @JvmField
        val instance = RemindLaterButtonLambda()
    }
}
