/*
 * Registers app-wide Hilt bindings for local playlist storage: the repository and the migration
 * service are both built around the same injected LocalPlaylistDao, and each is created once for
 * the SingletonComponent.
 */
package com.albelia.app.di

import android.content.Context

import com.albelia.app.data.migration.PlaylistMigrationService
import com.albelia.app.data.repository.LocalPlaylistRepository

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

import cache.LocalPlaylistDao

@Module
@InstallIn(SingletonComponent::class)
object PlaylistModule {

    @Provides
    @Singleton
    fun provideLocalPlaylistRepository(
        dao: LocalPlaylistDao
    ): LocalPlaylistRepository = LocalPlaylistRepository(dao)

    /**
     * Gets the application context, which outlives any screen, since this service lives as long as
     * the singleton graph.
     */
    @Provides
    @Singleton
    fun providePlaylistMigrationService(
        @ApplicationContext context: Context,
        dao: LocalPlaylistDao
    ): PlaylistMigrationService = PlaylistMigrationService(context, dao)
}
