/*
 * Dagger factory for StatusRepositoryImpl, which needs three things from providers: the
 * application Context, a PreferencesRepository and a StatusCacheDao. The providers are kept in
 * final fields, and each get() pulls one value from each provider and passes all three to the
 * constructor.
 */
package com.albelia.app.data.repository;

import android.content.Context;

import com.albelia.app.domain.repository.PreferencesRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import cache.StatusCacheDao;

/**
 * Singleton is recorded as scope metadata, and the qualifier metadata marks the Context dependency
 * as the application context; neither affects what get() does here.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class StatusRepositoryImpl_Factory implements Factory<StatusRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<PreferencesRepository> preferencesRepositoryProvider;

  private final Provider<StatusCacheDao> statusCacheDaoProvider;

  public StatusRepositoryImpl_Factory(Provider<Context> contextProvider,
      Provider<PreferencesRepository> preferencesRepositoryProvider,
      Provider<StatusCacheDao> statusCacheDaoProvider) {
    this.contextProvider = contextProvider;
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
    this.statusCacheDaoProvider = statusCacheDaoProvider;
  }

  @Override
  public StatusRepositoryImpl get() {
    // Arguments are evaluated left to right, so the providers run in the order context,
    // preferences, cache DAO; a failure in one stops the later calls and no repository is built.
    return newInstance(contextProvider.get(), preferencesRepositoryProvider.get(), statusCacheDaoProvider.get());
  }

  // All three javax.inject providers are wrapped with Providers.asDaggerProvider before the shared
  // constructor stores them.
  public static StatusRepositoryImpl_Factory create(
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<PreferencesRepository> preferencesRepositoryProvider,
      javax.inject.Provider<StatusCacheDao> statusCacheDaoProvider) {
    return new StatusRepositoryImpl_Factory(Providers.asDaggerProvider(contextProvider), Providers.asDaggerProvider(preferencesRepositoryProvider), Providers.asDaggerProvider(statusCacheDaoProvider));
  }

  public static StatusRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<PreferencesRepository> preferencesRepositoryProvider,
      Provider<StatusCacheDao> statusCacheDaoProvider) {
    return new StatusRepositoryImpl_Factory(contextProvider, preferencesRepositoryProvider, statusCacheDaoProvider);
  }

  // Builds the repository directly from ready values, bypassing the providers.
  public static StatusRepositoryImpl newInstance(Context context,
      PreferencesRepository preferencesRepository, StatusCacheDao statusCacheDao) {
    return new StatusRepositoryImpl(context, preferencesRepository, statusCacheDao);
  }
}
