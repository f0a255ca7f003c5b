/*
 * Keeps the user's accent seed in SharedPreferences and the server-chosen palette name in
 * ThemeState, and builds the dark Material colour scheme from both. The seed is read synchronously
 * at start, and saveSeedColor saves and applies it together. A palette name is checked against the
 * known palettes before it is stored. The AppTheme composable reads both states, so a new pick or
 * a new server theme recomposes everything inside it.
 */
package theme

import android.content.Context
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

/**
 * The app's theme: an accent seed colour the user picks (saved in SharedPreferences) and a
 * background palette named by the server.
 */
object AppTheme {
    const val DEFAULT_THEME_NAME = "default"

    private const val PREFS_NAME = "app_theme_prefs"
    private const val KEY_SEED_COLOR = "seed_color"

    /** The same state object as ThemeState.seedColor. */
    val seedColor: MutableState<Color>
        get() = ThemeState.seedColor

    /** Accent colours offered by the theme picker. */
    val seedOptions: List<Color> = listOf(
        ThemeState.DefaultSeedColor,
        Color(0xFFE50914),
        Color(0xFFFF6D00),
        Color(0xFFFFC400),
        Color(0xFF00C853),
        Color(0xFF00BFA5),
        Color(0xFF2979FF),
        Color(0xFF7C4DFF),
    )

    /** Background palettes by server theme name: background, surface. */
    private val palettes: Map<String, Pair<Color, Color>> = mapOf(
        DEFAULT_THEME_NAME to (Color(0xFF0F0F0F) to Color(0xFF1C1C1E)),
        "amoled" to (Color(0xFF000000) to Color(0xFF121212)),
        "midnight" to (Color(0xFF0B1020) to Color(0xFF161D33)),
    )

    /** Reads the saved seed colour synchronously; meant for onCreate before the first frame. */
    fun getSeedColorBlocking(context: Context): Color {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Checks for the key first, because otherwise getInt's fallback 0 would be turned into a
        // colour instead of returning the default seed.
        if (!prefs.contains(KEY_SEED_COLOR)) return ThemeState.DefaultSeedColor
        return Color(prefs.getInt(KEY_SEED_COLOR, 0))
    }

    /** Saves the seed colour where getSeedColorBlocking reads it and applies it at once. */
    fun saveSeedColor(context: Context, color: Color) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putInt(KEY_SEED_COLOR, color.toArgb())
            .apply()
        // The state is set right after the asynchronous apply(), so the screen changes before the
        // write reaches disk.
        ThemeState.seedColor.value = color
    }

    /** Applies a server theme by name; an unknown name applies the default palette. */
    fun applyTheme(name: String) {
        // Stores only names present in palettes; for example "midnight" is kept, while an unknown
        // "neon" becomes "default".
        ThemeState.themeName.value = if (name in palettes) name else DEFAULT_THEME_NAME
    }

    /**
     * Falls back to the default pair for names written to themeName directly, which bypass
     * applyTheme's check.
     */
    internal fun palette(name: String): Pair<Color, Color> =
        palettes[name] ?: palettes.getValue(DEFAULT_THEME_NAME)
}

/** Dark Material theme built from the seed colour and the server palette. */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    val seed = ThemeState.seedColor.value
    val (background, surface) = AppTheme.palette(ThemeState.themeName.value)
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = seed,
            onPrimary = AppColors.ButtonText,
            secondary = seed,
            tertiary = seed,
            background = background,
            onBackground = AppColors.TextPrimary,
            surface = surface,
            onSurface = AppColors.TextPrimary,
            onSurfaceVariant = AppColors.TextSecondary,
        ),
        content = content,
    )
}
