/*
 * Lets code outside Hilt injection obtain SeriesPlayerManager from the application-level singleton
 * component through this entry point.
 */
package com.albelia.app.presentation.movie

import com.albelia.app.player.SeriesPlayerManager
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface ShortsPlayerManagerEntryPoint {
    fun seriesPlayerManager(): SeriesPlayerManager
}
