/*
 * Supplies the "Install Now" button label as bold white 15 sp text, a fixed colour rather than the
 * AppColors value used by the 14 sp text-button labels.
 */
package app.update.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

class InstallNowButtonLambda : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text("Install Now", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }

    companion object {
        @JvmField
        val instance = InstallNowButtonLambda()
    }
}
