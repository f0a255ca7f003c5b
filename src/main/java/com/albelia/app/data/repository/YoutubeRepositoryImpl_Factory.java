/*
 * Dagger factory for YoutubeRepositoryImpl that wraps a YoutubeApiService provider; with no scope
 * recorded, each get() obtains a service and builds a new repository.
 */
package com.albelia.app.data.repository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import api.YoutubeApiService;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class YoutubeRepositoryImpl_Factory implements Factory<YoutubeRepositoryImpl> {
  private final Provider<YoutubeApiService> apiProvider;

  public YoutubeRepositoryImpl_Factory(Provider<YoutubeApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public YoutubeRepositoryImpl get() {
    // The API service is requested from the provider on every call, not stored by the factory.
    return newInstance(apiProvider.get());
  }

  // Converts the javax.inject provider with Providers.asDaggerProvider so the field holds Dagger's
  // Provider type.
  public static YoutubeRepositoryImpl_Factory create(
      javax.inject.Provider<YoutubeApiService> apiProvider) {
    return new YoutubeRepositoryImpl_Factory(Providers.asDaggerProvider(apiProvider));
  }

  public static YoutubeRepositoryImpl_Factory create(Provider<YoutubeApiService> apiProvider) {
    return new YoutubeRepositoryImpl_Factory(apiProvider);
  }

  public static YoutubeRepositoryImpl newInstance(YoutubeApiService api) {
    return new YoutubeRepositoryImpl(api);
  }
}
