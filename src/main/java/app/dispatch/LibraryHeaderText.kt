/*
 * Draws a library section title in titleMedium type, with 12 dp above and 4 dp below, so it sits
 * closer to the items it heads.
 */
package app.dispatch

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A section title of the music library. */
@Composable
fun LibraryHeaderText(title: String) {
    Text(title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 12.dp, bottom = 4.dp))
}
