package theme

import androidx.compose.ui.graphics.Color

/** The current accent colour (the theme seed). */
val AccentColor: Color
    get() = ThemeState.seedColor.value
