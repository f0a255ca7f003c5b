/*
 * Binds the concrete RadioRepositoryImpl, built over the injected ApiService, as a single instance
 * for the whole app.
 */
package com.albelia.app.core.di

import com.albelia.app.core.network.ApiService
import com.albelia.app.data.repository.RadioRepositoryImpl
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object RadioModule {

    /** One repository for the app, so every radio screen sees the same favourites. */
    @Provides
    @Singleton
    fun provideRadioRepository(apiService: ApiService): RadioRepositoryImpl = RadioRepositoryImpl(apiService)
}
