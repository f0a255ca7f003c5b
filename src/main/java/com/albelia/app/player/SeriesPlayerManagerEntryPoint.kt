/*
 * Gives code outside Hilt's constructor injection access to the singleton-scoped
 * SeriesPlayerManager and PlayerPreferences through an entry point.
 */
package com.albelia.app.player

import com.albelia.app.core.datastore.PlayerPreferences
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface SeriesPlayerManagerEntryPoint {
    fun seriesPlayerManager(): SeriesPlayerManager
    fun playerPreferences(): PlayerPreferences
}
