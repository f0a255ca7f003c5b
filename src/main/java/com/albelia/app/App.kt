/*
 * Hilt injects workerFactory when the application is created. The WorkManager configuration getter
 * reads that field each time WorkManager asks and builds a new Configuration around it. If asked
 * before injection, the lateinit field throws.
 */
package com.albelia.app

import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

/**
 * The application. It hands WorkManager its configuration itself, so WorkManager starts on first
 * use without the manifest provider.
 */
@HiltAndroidApp
class App : Hilt_App(), Configuration.Provider {
    /** Builds the app's workers (DownloadWorker) with their injected dependencies. */
    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()
}
