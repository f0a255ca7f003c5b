/*
 * Dagger factory that builds PreferencesRepositoryImpl around a DataStore of Preferences supplied
 * through a provider.
 */
package com.albelia.app.data.repository;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Singleton is only recorded as metadata; get() still constructs a new repository each time it
 * runs.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PreferencesRepositoryImpl_Factory implements Factory<PreferencesRepositoryImpl> {
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  public PreferencesRepositoryImpl_Factory(Provider<DataStore<Preferences>> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public PreferencesRepositoryImpl get() {
    // The DataStore is fetched when get() runs, not when the factory is built.
    return newInstance(dataStoreProvider.get());
  }

  // Wraps a javax.inject provider with Providers.asDaggerProvider so that both create overloads
  // feed the same constructor and the field holds Dagger's Provider type.
  public static PreferencesRepositoryImpl_Factory create(
      javax.inject.Provider<DataStore<Preferences>> dataStoreProvider) {
    return new PreferencesRepositoryImpl_Factory(Providers.asDaggerProvider(dataStoreProvider));
  }

  public static PreferencesRepositoryImpl_Factory create(
      Provider<DataStore<Preferences>> dataStoreProvider) {
    return new PreferencesRepositoryImpl_Factory(dataStoreProvider);
  }

  public static PreferencesRepositoryImpl newInstance(DataStore<Preferences> dataStore) {
    return new PreferencesRepositoryImpl(dataStore);
  }
}
