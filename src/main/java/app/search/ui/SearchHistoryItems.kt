/*
 * Adds one lazy-list row for each search-history string: a history icon, the text, a close button
 * and an inset divider. Tapping the row passes the text to onItemClick, while the close button
 * passes it to onRemoveClick, so the caller decides whether to search or delete.
 */
package app.search.ui

import theme.AppColors
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal fun LazyListScope.SearchHistoryItems(
    items: List<String>,
    onItemClick: (String) -> Unit,
    onRemoveClick: (String) -> Unit
) {
    // No key is given, so rows are tracked by position; duplicate strings become separate rows
    // that report the same text.
    items(items) { text ->
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onItemClick(text) }
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon is decorative, so its null contentDescription leaves it out of
            // accessibility reading.
            Icon(
                imageVector = Icons.Default.History,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = AppColors.TextSecondary
            )
            Spacer(Modifier.width(14.dp))
            // Weight 1f gives the text all the width left after the icon, spacer and button, which
            // pushes the close button to the end.
            Text(
                text = text,
                color = AppColors.TextPrimary,
                fontSize = 15.sp,
                modifier = Modifier.weight(1f)
            )
            IconButton(
                onClick = { onRemoveClick(text) },
                modifier = Modifier.size(32.dp)
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = null
                )
            }
        }
        // The 48dp start is the 16dp row padding plus the 18dp icon plus the 14dp spacer, so the
        // divider lines up under the text.
        HorizontalDivider(
            modifier = Modifier.padding(start = 48.dp),
            thickness = 0.5.dp,
            color = AppColors.TextSecondary.copy(alpha = 0.1f)
        )
    }
}
