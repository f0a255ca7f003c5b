/*
 * Shows a centred "No comments yet" text in a full-width, 120 dp tall placeholder row for a lazy
 * list.
 */
package app.sheet

import androidx.compose.material3.Text
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import theme.AppColors

internal object EmptyCommentsContent {
    @Composable
    operator fun invoke(scope: LazyItemScope) = with(scope) {
        Box(
            modifier = Modifier
                .fillParentMaxWidth()
                .height(120.dp),
            contentAlignment = Alignment.Center
        ) {
            Text("No comments yet", color = AppColors.TextSecondary)
        }
    }
}
