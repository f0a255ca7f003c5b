/*
 * Dagger factory for SettingsRepositoryImpl that holds an ApiService provider; with no scope
 * recorded, each get() fetches a service and returns a new repository built on it.
 */
package com.albelia.app.data.repository;

import com.albelia.app.core.network.ApiService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SettingsRepositoryImpl_Factory implements Factory<SettingsRepositoryImpl> {
  private final Provider<ApiService> apiServiceProvider;

  public SettingsRepositoryImpl_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public SettingsRepositoryImpl get() {
    // The provider is consulted on every call rather than once, so no service is held between
    // calls.
    return newInstance(apiServiceProvider.get());
  }

  // Overload taking a javax.inject provider, which Providers.asDaggerProvider converts to Dagger's
  // Provider type so both create methods share one constructor.
  public static SettingsRepositoryImpl_Factory create(
      javax.inject.Provider<ApiService> apiServiceProvider) {
    return new SettingsRepositoryImpl_Factory(Providers.asDaggerProvider(apiServiceProvider));
  }

  public static SettingsRepositoryImpl_Factory create(Provider<ApiService> apiServiceProvider) {
    return new SettingsRepositoryImpl_Factory(apiServiceProvider);
  }

  public static SettingsRepositoryImpl newInstance(ApiService apiService) {
    return new SettingsRepositoryImpl(apiService);
  }
}
