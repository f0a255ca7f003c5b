/*
 * Draws a full-width padded row with a small centred spinner in the accent colour, for use as a
 * loading item while more content loads.
 */
package app.presentation.movie

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import theme.AccentColor

@Composable
fun LoadingIndicatorItem() {
    Box(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        // The fixed 24 dp size keeps the spinner small whatever the row's width.
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = AccentColor
        )
    }
}
