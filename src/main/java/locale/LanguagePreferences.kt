/*
 * Stores the chosen language code in private SharedPreferences. select writes it together with the
 * first-run flag, and selectedLanguage reads it back.
 */
package locale

import android.content.Context

/** The app language the user picked; MainActivity.attachBaseContext reads the same file. */
object LanguagePreferences {
    const val PREFS_NAME = "dreambox_language_prefs"
    const val KEY_SELECTED_LANGUAGE = "selected_language"
    const val KEY_HAS_SELECTED_LANGUAGE = "has_selected_language"

    /** Language codes offered, with their names as shown in the dialog. */
    val languages: List<Pair<String, String>> = listOf(
        "en" to "English",
        "sw" to "Kiswahili",
    )

    /**
     * Falls back to "en" when nothing is saved yet, so a first launch reads as English.
     */
    fun selectedLanguage(context: Context): String =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_SELECTED_LANGUAGE, "en") ?: "en"

    /** Saves [code] and marks the first-run choice as made. Returns true if the language changed. */
    fun select(context: Context, code: String): Boolean {
        // Read before writing so that the old value is compared; selecting "en" on a fresh install
        // returns false, since the default is already "en".
        val changed = selectedLanguage(context) != code
        // apply saves to disk in the background, but later reads through getSharedPreferences
        // already see the new values.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_SELECTED_LANGUAGE, code)
            .putBoolean(KEY_HAS_SELECTED_LANGUAGE, true)
            .apply()
        return changed
    }
}
