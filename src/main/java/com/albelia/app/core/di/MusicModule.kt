/*
 * Hands the music database's DAOs to Hilt. The database itself comes from
 * MusicDatabase.getInstance rather than a Room builder here, so its file name and migration
 * behaviour are set in that class.
 */
package com.albelia.app.core.di

import android.app.Application
import app.cache.ApiCacheDao
import app.cache.DownloadedSongDao
import app.cache.LikedSongDao
import app.cache.LocalMediaDao
import cache.LocalPlaylistDao
import com.albelia.app.data.cache.MusicDatabase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import musicdb.StreamCacheDao

/** The music library database and the DAOs taken from it. */
@Module
@InstallIn(SingletonComponent::class)
object MusicModule {
    /**
     * The Singleton scope caches the getInstance result for the dependency graph.
     */
    @Provides
    @Singleton
    fun provideMusicDatabase(application: Application): MusicDatabase = MusicDatabase.getInstance(application)

    /**
     * The DAO providers below are unscoped, and each one reads its DAO from the one database
     * instance.
     */
    @Provides
    fun provideLocalMediaDao(database: MusicDatabase): LocalMediaDao = database.localMediaDao()

    @Provides
    fun provideDownloadedSongDao(database: MusicDatabase): DownloadedSongDao = database.downloadedSongDao()

    @Provides
    fun provideLikedSongDao(database: MusicDatabase): LikedSongDao = database.likedSongDao()

    @Provides
    fun provideLocalPlaylistDao(database: MusicDatabase): LocalPlaylistDao = database.localPlaylistDao()

    @Provides
    fun provideStreamCacheDao(database: MusicDatabase): StreamCacheDao = database.streamCacheDao()

    @Provides
    fun provideApiCacheDao(database: MusicDatabase): ApiCacheDao = database.apiCacheDao()
}
