/*
 * Builds a context whose resources resolve in the given language, and also makes that language the
 * JVM default locale.
 */
package locale

import android.content.Context
import android.content.res.Configuration
import android.os.LocaleList
import java.util.Locale

/** Applies the app language chosen in the language dialog to a context. */
object LocaleHelper {
    fun wrap(context: Context, language: String): Context {
        val locale = Locale.forLanguageTag(language)
        // Process-wide, so every later Locale.getDefault() call follows the choice, not just this
        // context.
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        config.setLocales(LocaleList(locale))
        return context.createConfigurationContext(config)
    }
}
