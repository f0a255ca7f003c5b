/*
 * Dagger factory for ReelRepository, which needs the upstream movie service and a Gson instance,
 * both read from providers kept in final fields. Each get() pulls one value from each provider and
 * passes them to the constructor.
 */
package com.albelia.app.data.repository;

import com.google.gson.Gson;
import com.albelia.app.data.remote.UpstreamMovieService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * The Singleton scope is recorded as metadata only; this class creates a new ReelRepository
 * whenever get() is called.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ReelRepository_Factory implements Factory<ReelRepository> {
  private final Provider<UpstreamMovieService> upstreamProvider;

  private final Provider<Gson> gsonProvider;

  public ReelRepository_Factory(Provider<UpstreamMovieService> upstreamProvider,
      Provider<Gson> gsonProvider) {
    this.upstreamProvider = upstreamProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public ReelRepository get() {
    // Arguments are evaluated left to right, so upstream is requested before gson; if the upstream
    // provider throws, gson is never requested.
    return newInstance(upstreamProvider.get(), gsonProvider.get());
  }

  // Both javax.inject providers are wrapped with Providers.asDaggerProvider, then passed to the
  // same constructor that the other overload uses.
  public static ReelRepository_Factory create(
      javax.inject.Provider<UpstreamMovieService> upstreamProvider,
      javax.inject.Provider<Gson> gsonProvider) {
    return new ReelRepository_Factory(Providers.asDaggerProvider(upstreamProvider), Providers.asDaggerProvider(gsonProvider));
  }

  public static ReelRepository_Factory create(Provider<UpstreamMovieService> upstreamProvider,
      Provider<Gson> gsonProvider) {
    return new ReelRepository_Factory(upstreamProvider, gsonProvider);
  }

  public static ReelRepository newInstance(UpstreamMovieService upstream, Gson gson) {
    return new ReelRepository(upstream, gson);
  }
}
