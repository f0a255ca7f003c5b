/*
 * Builds the continue-watching Room database once for the app and hands its DAO to anything that
 * injects it.
 */
package com.albelia.app.core.di

import android.app.Application
import androidx.room.Room
import app.data.cache.ContinueWatchingDao
import com.albelia.app.data.local.ContinueWatchingDatabase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object ContinueWatchingModule {
    /**
     * fallbackToDestructiveMigration drops and recreates the tables when the schema version
     * changes without a migration, so saved progress is lost on such an upgrade.
     */
    @Provides
    @Singleton
    fun provideContinueWatchingDatabase(app: Application): ContinueWatchingDatabase =
        Room.databaseBuilder(app, ContinueWatchingDatabase::class.java, "continue_watching.db")
            .fallbackToDestructiveMigration()
            .build()

    /**
     * Unscoped, but every call reads the DAO from the single database above.
     */
    @Provides
    fun provideContinueWatchingDao(db: ContinueWatchingDatabase): ContinueWatchingDao = db.continueWatchingDao()
}
