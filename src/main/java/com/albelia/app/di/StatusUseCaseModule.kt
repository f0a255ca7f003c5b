/*
 * Supplies status use cases to ViewModels, each assembled from the singleton StatusRepository,
 * PreferencesRepository and StorageAccessManager. These providers have no scope annotation, so
 * every injection point gets a fresh use-case object while the repositories inside it stay shared.
 */
package com.albelia.app.di

import com.albelia.app.data.whatsapp.StorageAccessManager
import com.albelia.app.domain.repository.PreferencesRepository
import com.albelia.app.domain.repository.StatusRepository
import com.albelia.app.domain.usecase.DeleteStatusUseCase
import com.albelia.app.domain.usecase.DownloadStatusUseCase
import com.albelia.app.domain.usecase.ScanStatusesUseCase

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ViewModelComponent

@Module
@InstallIn(ViewModelComponent::class)
object StatusUseCaseModule {

    /**
     * Scanning is the only use case here that also needs the StorageAccessManager.
     */
    @Provides
    fun provideScanStatusesUseCase(
        statusRepository: StatusRepository,
        preferencesRepository: PreferencesRepository,
        storageAccessManager: StorageAccessManager
    ): ScanStatusesUseCase = ScanStatusesUseCase(
        statusRepository,
        preferencesRepository,
        storageAccessManager
    )

    /**
     * Deletion depends on the status repository alone, with no preferences.
     */
    @Provides
    fun provideDeleteStatusUseCase(
        statusRepository: StatusRepository
    ): DeleteStatusUseCase = DeleteStatusUseCase(statusRepository)

    @Provides
    fun provideDownloadStatusUseCase(
        statusRepository: StatusRepository,
        preferencesRepository: PreferencesRepository
    ): DownloadStatusUseCase = DownloadStatusUseCase(
        statusRepository,
        preferencesRepository
    )
}
