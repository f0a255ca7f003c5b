package com.albelia.app

import androidx.work.Configuration
import dagger.hilt.android.HiltAndroidApp

/**
 * The application. It hands WorkManager its configuration itself, so WorkManager starts on first
 * use without the manifest provider.
 */
@HiltAndroidApp
class App : Hilt_App(), Configuration.Provider {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
