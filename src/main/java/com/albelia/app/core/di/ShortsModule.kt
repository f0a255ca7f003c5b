/*
 * Provides the saved-shorts Room database and its DAO.
 */
package com.albelia.app.core.di

import android.app.Application
import androidx.room.Room
import app.data.cache.SavedShortsDao
import com.albelia.app.data.local.ShortsDatabase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object ShortsModule {
    /**
     * No destructive fallback is set here, so a schema version change without a migration makes
     * Room fail on open rather than wiping saved shorts.
     */
    @Provides
    @Singleton
    fun provideShortsDatabase(app: Application): ShortsDatabase =
        Room.databaseBuilder(app, ShortsDatabase::class.java, "shorts.db").build()

    /**
     * Unscoped; each injection reads the DAO from the singleton database.
     */
    @Provides
    fun provideSavedShortsDao(db: ShortsDatabase): SavedShortsDao = db.savedShortsDao()
}
