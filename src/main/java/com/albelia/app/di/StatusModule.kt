/*
 * Builds the singleton graph for statuses: one Room database named status_cache_db, whose DAO
 * feeds the status repository, plus a thumbnail cache and a storage-access manager. The manager
 * and the repository share the PreferencesRepository bound in PreferencesModule.
 */
package com.albelia.app.di

import android.content.Context

import androidx.room.Room

import com.albelia.app.data.cache.ThumbnailCache
import com.albelia.app.data.local.StatusDatabase
import com.albelia.app.data.repository.StatusRepositoryImpl
import com.albelia.app.data.whatsapp.StorageAccessManager
import com.albelia.app.domain.repository.PreferencesRepository
import com.albelia.app.domain.repository.StatusRepository

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

import cache.StatusCacheDao

@Module
@InstallIn(SingletonComponent::class)
object StatusModule {

    @Provides
    @Singleton
    fun provideStatusDatabase(@ApplicationContext context: Context): StatusDatabase {
        // No migrations or fallback are set on this builder. A schema version change therefore
        // needs a Room migration added here, or opening the database will fail.
        return Room.databaseBuilder(context, StatusDatabase::class.java, "status_cache_db").build()
    }

    /**
     * The DAO is bound as its own type, StatusCacheDao, which the status repository asks for.
     */
    @Provides
    @Singleton
    fun provideStatusCacheDao(database: StatusDatabase): StatusCacheDao = database.statusCacheDao()

    /**
     * Takes no arguments, so everything that injects ThumbnailCache shares this one instance.
     */
    @Provides
    @Singleton
    fun provideThumbnailCache(): ThumbnailCache = ThumbnailCache()

    @Provides
    @Singleton
    fun provideStorageAccessManager(
        @ApplicationContext context: Context,
        preferencesRepository: PreferencesRepository
    ): StorageAccessManager = StorageAccessManager(context, preferencesRepository)

    /**
     * Gets its DAO from provideStatusCacheDao, so the repository works on the same single database
     * instance.
     */
    @Provides
    @Singleton
    fun provideStatusRepository(
        @ApplicationContext context: Context,
        preferencesRepository: PreferencesRepository,
        statusCacheDao: StatusCacheDao
    ): StatusRepository = StatusRepositoryImpl(context, preferencesRepository, statusCacheDao)
}
