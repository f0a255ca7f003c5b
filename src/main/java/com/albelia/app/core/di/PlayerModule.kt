/*
 * Provides the video player objects as app-wide singletons: one DreamBoxPlayerFactory, a
 * VideoPlayerManager built on that factory, and a SeriesPlayerManager built from the application
 * context.
 */
package com.albelia.app.core.di

import android.app.Application
import android.content.Context
import com.albelia.app.player.SeriesPlayerManager
import dagger.hilt.android.qualifiers.ApplicationContext
import com.albelia.app.player.DreamBoxPlayerFactory
import com.albelia.app.player.VideoPlayerManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object PlayerModule {
    @Provides
    @Singleton
    fun provideSeriesPlayerManager(@ApplicationContext context: Context): SeriesPlayerManager = SeriesPlayerManager(context)

    @Provides
    @Singleton
    fun providePlayerFactory(): DreamBoxPlayerFactory = DreamBoxPlayerFactory()

    /**
     * The factory parameter is the singleton from providePlayerFactory, not a fresh instance.
     */
    @Provides
    @Singleton
    fun provideVideoPlayerManager(application: Application, playerFactory: DreamBoxPlayerFactory): VideoPlayerManager =
        VideoPlayerManager(application, playerFactory)
}
