package app.update.ui

import button.ButtonScope
import text.Text
import content.ComposableBoxContent
import theme.AppColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.unit.sp

/**
 * Label for the "Continue in background" action; set at 13sp, one step below the other secondary
 * labels.
 */
class ContinueInBackgroundButtonLambda : ComposableBoxContent {
    @Composable
    override fun ButtonScope.invoke(composer: Composer?, changed: Int) {
        Text("Continue in background", color = AppColors.TextButtonLabel, fontSize = 13.sp)
    }

    companion object {
        /**
         * JvmField exposes the single shared instance as a static field, so no new object per use.
         */
        @JvmField
        val instance = ContinueInBackgroundButtonLambda()
    }
}
