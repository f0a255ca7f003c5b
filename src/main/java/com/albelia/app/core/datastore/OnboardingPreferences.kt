/*
 * Reads and writes one private SharedPreferences boolean, false until it is first set.
 */
package com.albelia.app.core.datastore

import android.content.Context

/** Remembers whether the first-run onboarding carousel has been seen. */
class OnboardingPreferences(context: Context) {
    private val prefs = context.getSharedPreferences("onboarding_prefs", Context.MODE_PRIVATE)

    var hasSeenOnboarding: Boolean
        get() = prefs.getBoolean(KEY_HAS_SEEN_ONBOARDING, false)
        set(value) {
            // apply writes to disk in the background, but the new value can be read at once.
            prefs.edit().putBoolean(KEY_HAS_SEEN_ONBOARDING, value).apply()
        }

    private companion object {
        const val KEY_HAS_SEEN_ONBOARDING = "has_seen_onboarding"
    }
}
