/*
 * Everything starts as FREE, with no texts and both banners hidden, until the server answers. The
 * flows are process-wide and any holder can set them. fromName compares case-blind, so "premium"
 * gives PREMIUM.
 */
package com.albelia.app

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * What the server lets this device use. The companion holds the app-wide state that MainActivity
 * refreshes from the server on every resume and the UI reads.
 */
enum class AppPrivilege {
    FREE,
    PREMIUM;

    companion object {
        val current = MutableStateFlow(FREE)
        val bannerText = MutableStateFlow<String?>(null)
        val polsText = MutableStateFlow<String?>(null)
        val bannerVisible = MutableStateFlow(false)
        val polsVisible = MutableStateFlow(false)

        /** The privilege the server named; an unknown or missing name is FREE. */
        fun fromName(name: String?): AppPrivilege =
            entries.firstOrNull { it.name.equals(name, ignoreCase = true) } ?: FREE
    }
}
