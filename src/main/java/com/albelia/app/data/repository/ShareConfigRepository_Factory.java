/*
 * Dagger factory for ShareConfigRepository; it keeps an ApiService provider and constructs a new
 * repository from a freshly obtained service on every get().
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
 * Singleton is only recorded here; the factory itself keeps no repository between calls.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ShareConfigRepository_Factory implements Factory<ShareConfigRepository> {
  private final Provider<ApiService> apiProvider;

  public ShareConfigRepository_Factory(Provider<ApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public ShareConfigRepository get() {
    // The service is requested at call time, not when the factory is created.
    return newInstance(apiProvider.get());
  }

  // Wraps a javax.inject provider via Providers.asDaggerProvider so the field stays a Dagger
  // Provider.
  public static ShareConfigRepository_Factory create(
      javax.inject.Provider<ApiService> apiProvider) {
    return new ShareConfigRepository_Factory(Providers.asDaggerProvider(apiProvider));
  }

  public static ShareConfigRepository_Factory create(Provider<ApiService> apiProvider) {
    return new ShareConfigRepository_Factory(apiProvider);
  }

  public static ShareConfigRepository newInstance(ApiService api) {
    return new ShareConfigRepository(api);
  }
}
