/*
 * Wraps a text field's inner editor with a search icon, a placeholder shown beneath it while the
 * text is empty, and a clear icon that resets the query through the view model.
 */
package app.search.ui

import theme.AppColors
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun SearchTextFieldDecorator(
    viewModel: com.albelia.app.presentation.search.SearchViewModel,
    state: State<String>,
    innerTextField: @Composable () -> Unit
) = run {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = "Search",
            modifier = Modifier.size(20.dp),
            tint = AppColors.TextSecondary
        )
        // Weight 1f gives the editor all the width between the icons.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            // It is drawn before innerTextField in the same Box, so the placeholder sits beneath
            // the editor and shows only while the text is empty.
            if (state.value.isEmpty()) {
                Text("Search categories, channels...", color = AppColors.TextSecondary, fontSize = 16.sp)
            }
            innerTextField()
        }
        // With empty text there is no clear icon, so nothing on that side can be clicked.
        if (state.value.isNotEmpty()) {
            // Clearing calls onSearchQueryChange with an empty string; the icon disappears only
            // once the state passed in reflects that.
            Icon(
                imageVector = Icons.Default.Clear,
                contentDescription = "Clear",
                modifier = Modifier
                    .size(20.dp)
                    .clickable { viewModel.onSearchQueryChange("") },
                tint = AppColors.TextSecondary
            )
        }
    }
}
