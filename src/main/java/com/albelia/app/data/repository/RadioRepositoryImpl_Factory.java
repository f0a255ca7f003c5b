/*
 * Dagger factory for RadioRepositoryImpl; it holds an ApiService provider and, with no scope
 * recorded, builds a new repository around a freshly obtained service on each get().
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
public final class RadioRepositoryImpl_Factory implements Factory<RadioRepositoryImpl> {
  private final Provider<ApiService> apiServiceProvider;

  public RadioRepositoryImpl_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public RadioRepositoryImpl get() {
    // The service is taken from the provider at call time rather than once at construction.
    return newInstance(apiServiceProvider.get());
  }

  // Overload for a javax.inject provider, converted with Providers.asDaggerProvider so the stored
  // field keeps Dagger's Provider type.
  public static RadioRepositoryImpl_Factory create(
      javax.inject.Provider<ApiService> apiServiceProvider) {
    return new RadioRepositoryImpl_Factory(Providers.asDaggerProvider(apiServiceProvider));
  }

  public static RadioRepositoryImpl_Factory create(Provider<ApiService> apiServiceProvider) {
    return new RadioRepositoryImpl_Factory(apiServiceProvider);
  }

  public static RadioRepositoryImpl newInstance(ApiService apiService) {
    return new RadioRepositoryImpl(apiService);
  }
}
