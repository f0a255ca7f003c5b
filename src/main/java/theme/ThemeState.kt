/*
 * Holds the process-wide theme values as Compose state; AppTheme and AppColors read and write
 * these same objects.
 */
package theme

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color

/**
 * Compose state for the theme. Composables that read these values recompose when they change.
 */
object ThemeState {
    /** Accent seed used until a saved one is loaded. */
    val DefaultSeedColor = Color(0xFFFF0050)

    /**
     * Holds one seed for the whole process; saveSeedColor writes to it directly.
     */
    val seedColor: MutableState<Color> = mutableStateOf(DefaultSeedColor)

    /** Name of the server theme that picks the background palette. */
    val themeName: MutableState<String> = mutableStateOf(AppTheme.DEFAULT_THEME_NAME)
}
