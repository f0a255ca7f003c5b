package com.albelia.app.core.di

import android.app.Application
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
    fun providePlayerFactory(): DreamBoxPlayerFactory = DreamBoxPlayerFactory()

    @Provides
    @Singleton
    fun provideVideoPlayerManager(application: Application, playerFactory: DreamBoxPlayerFactory): VideoPlayerManager =
        VideoPlayerManager(application, playerFactory)
}
