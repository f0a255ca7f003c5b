/*
 * Dagger factory for SearchHistoryRepository; it stores an ApiService provider and on each get()
 * obtains a service and constructs a new repository with it.
 */
package com.albelia.app.data.repository;

import com.albelia.app.core.network.ApiService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * The Singleton scope is metadata only; get() builds a fresh repository each time.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SearchHistoryRepository_Factory implements Factory<SearchHistoryRepository> {
  private final Provider<ApiService> apiProvider;

  public SearchHistoryRepository_Factory(Provider<ApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public SearchHistoryRepository get() {
    // The ApiService is resolved from the provider at the moment get() runs.
    return newInstance(apiProvider.get());
  }

  // Wraps the javax.inject provider with Providers.asDaggerProvider before handing it to the
  // constructor.
  public static SearchHistoryRepository_Factory create(
      javax.inject.Provider<ApiService> apiProvider) {
    return new SearchHistoryRepository_Factory(Providers.asDaggerProvider(apiProvider));
  }

  public static SearchHistoryRepository_Factory create(Provider<ApiService> apiProvider) {
    return new SearchHistoryRepository_Factory(apiProvider);
  }

  public static SearchHistoryRepository newInstance(ApiService api) {
    return new SearchHistoryRepository(api);
  }
}
