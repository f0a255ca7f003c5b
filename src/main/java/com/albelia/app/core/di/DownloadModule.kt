/*
 * Provides the downloads Room database, its task DAO and the qualified OkHttp client for download
 * traffic, all built once for the app.
 */
package com.albelia.app.core.di

import android.app.Application
import androidx.room.Room
import app.download.DownloadTaskDao
import com.albelia.app.data.download.DownloadDatabase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient

@Module
@InstallIn(SingletonComponent::class)
object DownloadModule {
    /**
     * Destructive fallback: a schema version change without a migration wipes every stored
     * download task.
     */
    @Provides
    @Singleton
    fun provideDownloadDatabase(application: Application): DownloadDatabase =
        Room.databaseBuilder(application, DownloadDatabase::class.java, "downloads.db")
            .fallbackToDestructiveMigration()
            .build()

    /**
     * Unscoped; each injection asks the singleton database for its DAO again.
     */
    @Provides
    fun provideDownloadTaskDao(database: DownloadDatabase): DownloadTaskDao = database.downloadTaskDao()

    /** Streams are long reads, so the read timeout is generous; redirects to the stream hosts are followed. */
    @Provides
    @Singleton
    @DownloadOkHttpClient
    fun provideDownloadOkHttpClient(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .followRedirects(true)
        .build()
}
