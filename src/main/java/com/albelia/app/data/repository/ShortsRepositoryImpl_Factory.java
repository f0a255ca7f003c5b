/*
 * Dagger factory for ShortsRepositoryImpl that depends only on a WatchHistoryStore provider and,
 * on each get(), constructs a new repository around the store the provider returns.
 */
package com.albelia.app.data.repository;

import com.albelia.app.data.local.WatchHistoryStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * The Singleton scope is carried as metadata; this class does not cache the repository it returns.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ShortsRepositoryImpl_Factory implements Factory<ShortsRepositoryImpl> {
  private final Provider<WatchHistoryStore> watchHistoryStoreProvider;

  public ShortsRepositoryImpl_Factory(Provider<WatchHistoryStore> watchHistoryStoreProvider) {
    this.watchHistoryStoreProvider = watchHistoryStoreProvider;
  }

  @Override
  public ShortsRepositoryImpl get() {
    // The store is fetched from the provider on every call, so the factory itself holds no store.
    return newInstance(watchHistoryStoreProvider.get());
  }

  // Converts the javax.inject provider with Providers.asDaggerProvider, then delegates to the same
  // constructor the Dagger-provider overload uses.
  public static ShortsRepositoryImpl_Factory create(
      javax.inject.Provider<WatchHistoryStore> watchHistoryStoreProvider) {
    return new ShortsRepositoryImpl_Factory(Providers.asDaggerProvider(watchHistoryStoreProvider));
  }

  public static ShortsRepositoryImpl_Factory create(
      Provider<WatchHistoryStore> watchHistoryStoreProvider) {
    return new ShortsRepositoryImpl_Factory(watchHistoryStoreProvider);
  }

  public static ShortsRepositoryImpl newInstance(WatchHistoryStore watchHistoryStore) {
    return new ShortsRepositoryImpl(watchHistoryStore);
  }
}
