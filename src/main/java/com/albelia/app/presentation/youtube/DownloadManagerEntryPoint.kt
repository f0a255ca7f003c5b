/*
 * Exposes the singleton-scoped DownloadManager through a Hilt entry point, for code that cannot
 * receive it by constructor injection.
 */
package com.albelia.app.presentation.youtube

import com.albelia.app.service.DownloadManager
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** Entry point pour récupérer le [DownloadManager]. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface DownloadManagerEntryPoint {
    fun downloadManager(): DownloadManager
}
