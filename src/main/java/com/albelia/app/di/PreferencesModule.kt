/*
 * Exposes one preferences DataStore, stored under the name status_preferences, and the
 * PreferencesRepository that wraps it, both as singletons.
 */
package com.albelia.app.di

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

import com.albelia.app.data.repository.PreferencesRepositoryImpl
import com.albelia.app.domain.repository.PreferencesRepository

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object PreferencesModule {

    /**
     * The preferencesDataStore delegate keeps one DataStore per file name in the process, and two
     * DataStores open on one file are not allowed. Reading it only through the application context
     * keeps every caller on the same instance.
     */
    private val Context.statusPreferencesDataStore: DataStore<Preferences> by preferencesDataStore(name = "status_preferences")

    @Provides
    @Singleton
    fun provideStatusPreferencesDataStore(
        @ApplicationContext context: Context
    ): DataStore<Preferences> = context.statusPreferencesDataStore

    /**
     * Receives the DataStore provided above. Because it is bound by the bare
     * DataStore<Preferences> type, a second unqualified binding of that type would clash.
     */
    @Provides
    @Singleton
    fun providePreferencesRepository(
        dataStore: DataStore<Preferences>
    ): PreferencesRepository = PreferencesRepositoryImpl(dataStore)
}
