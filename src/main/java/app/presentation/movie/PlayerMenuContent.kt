package app.presentation.movie

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** The player menu's entries: episodes, quality settings, and more; each closes the menu. */
@Composable
fun PlayerMenuContent(
    onShowMenuChange: (Boolean) -> Unit,
    onSelectEpisode: () -> Unit,
    onSettingsClick: () -> Unit,
    onMenuClick: () -> Unit,
) {
    DropdownMenuItem(text = { Text("Episodes") }, onClick = { onShowMenuChange(false); onSelectEpisode() })
    DropdownMenuItem(text = { Text("Quality") }, onClick = { onShowMenuChange(false); onSettingsClick() })
    DropdownMenuItem(text = { Text("More") }, onClick = { onShowMenuChange(false); onMenuClick() })
}
