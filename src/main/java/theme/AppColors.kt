/*
 * Holds fixed text, button and error colours, an accent getter that reads the theme's seed state,
 * and long-packed copies of these colours for Java code.
 */
package theme

import androidx.compose.ui.graphics.Color

/**
 * Shared text and accent colours. Accent follows the theme seed, so composables that read it
 * recompose when the user picks another colour.
 */
object AppColors {
    /**
     * Reads the state on every access, so a caller inside composition subscribes to seed changes;
     * caching it in a plain val would stop that.
     */
    val Accent: Color
        get() = ThemeState.seedColor.value

    val TextPrimary = Color(0xFFFFFFFF)
    val TextSecondary = Color(0xFFB3B3B3)
    val TextMuted = Color(0xFF808080)
    val ButtonText = Color(0xFFFFFFFF)
    val TextButtonLabel = Color(0xFFB3B3B3)
    val Error = Color(0xFFFF5252)

    // Packed Compose colour values for Java callers, which see Color as a long. Fields are read
    // once, so they carry the default seed rather than the user's pick.
    @JvmField val primaryTextColor: Long = TextPrimary.value.toLong()
    @JvmField val secondaryTextColor: Long = TextSecondary.value.toLong()
    /**
     * Uses DefaultSeedColor directly, so it always matches the first picker option, whatever seed
     * is saved.
     */
    @JvmField val accentColor: Long = ThemeState.DefaultSeedColor.value.toLong()
    @JvmField val errorColor: Long = Error.value.toLong()
    @JvmField val primaryIconColor: Long = TextPrimary.value.toLong()
    @JvmField val secondaryIconColor: Long = TextSecondary.value.toLong()
    @JvmField val secondary: Long = TextSecondary.value.toLong()

    /** The current accent, packed for Java callers. */
    @JvmStatic
    fun primary(): Long = Accent.value.toLong()
}
