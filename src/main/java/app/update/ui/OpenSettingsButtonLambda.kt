package app.update.ui

import button.ButtonScope
import text.Text
import content.ComposableBoxContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Primary action label: white bold 15sp text, matching InstallNowButtonLambda so both primary
 * buttons look alike.
 */
class OpenSettingsButtonLambda : ComposableBoxContent {
    @Composable
    override fun ButtonScope.invoke(composer: Composer?, changed: Int) {
        Text("Open Settings", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }

    companion object {
        /**
         * JvmField exposes the single shared instance as a static field that callers pass in
         * directly.
         */
        @JvmField
        val instance = OpenSettingsButtonLambda()
    }
}
