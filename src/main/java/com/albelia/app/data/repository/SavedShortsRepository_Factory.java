/*
 * Dagger factory for SavedShortsRepository that wraps a SavedShortsDao provider and builds one
 * repository per get() call from the DAO that provider returns.
 */
package com.albelia.app.data.repository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.data.cache.SavedShortsDao;

/**
 * Singleton appears only as scope metadata; get() does no caching of its own.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SavedShortsRepository_Factory implements Factory<SavedShortsRepository> {
  private final Provider<SavedShortsDao> daoProvider;

  public SavedShortsRepository_Factory(Provider<SavedShortsDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public SavedShortsRepository get() {
    // The DAO is requested anew on each call, so the factory holds only the provider, never a DAO.
    return newInstance(daoProvider.get());
  }

  // Converts a javax.inject provider with Providers.asDaggerProvider so the field keeps a single
  // provider type.
  public static SavedShortsRepository_Factory create(
      javax.inject.Provider<SavedShortsDao> daoProvider) {
    return new SavedShortsRepository_Factory(Providers.asDaggerProvider(daoProvider));
  }

  public static SavedShortsRepository_Factory create(Provider<SavedShortsDao> daoProvider) {
    return new SavedShortsRepository_Factory(daoProvider);
  }

  public static SavedShortsRepository newInstance(SavedShortsDao dao) {
    return new SavedShortsRepository(dao);
  }
}
