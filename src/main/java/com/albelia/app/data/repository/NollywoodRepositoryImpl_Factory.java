/*
 * Dagger factory that builds NollywoodRepositoryImpl from four providers: the API service, the
 * upstream movie service, a Gson instance and the application Context. The providers are stored
 * once at construction, and each get() pulls one value from every provider and passes the four to
 * the constructor. No scope is recorded, so nothing here keeps the result between calls.
 */
package com.albelia.app.data.repository;

import android.content.Context;

import com.google.gson.Gson;
import com.albelia.app.core.network.ApiService;
import com.albelia.app.data.remote.UpstreamMovieService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Records that one dependency, the Context, is qualified as the application context.
 */
@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NollywoodRepositoryImpl_Factory implements Factory<NollywoodRepositoryImpl> {
  private final Provider<ApiService> apiProvider;

  private final Provider<UpstreamMovieService> upstreamProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<Context> contextProvider;

  public NollywoodRepositoryImpl_Factory(Provider<ApiService> apiProvider,
      Provider<UpstreamMovieService> upstreamProvider, Provider<Gson> gsonProvider,
      Provider<Context> contextProvider) {
    this.apiProvider = apiProvider;
    this.upstreamProvider = upstreamProvider;
    this.gsonProvider = gsonProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public NollywoodRepositoryImpl get() {
    // Java evaluates arguments left to right, so the providers are queried in the order api,
    // upstream, gson, context; if one throws, the later ones are not called and no repository is
    // built.
    return newInstance(apiProvider.get(), upstreamProvider.get(), gsonProvider.get(), contextProvider.get());
  }

  // Overload for plain javax.inject providers: each is wrapped by Providers.asDaggerProvider, so
  // the fields only ever hold Dagger's Provider type.
  public static NollywoodRepositoryImpl_Factory create(
      javax.inject.Provider<ApiService> apiProvider,
      javax.inject.Provider<UpstreamMovieService> upstreamProvider,
      javax.inject.Provider<Gson> gsonProvider, javax.inject.Provider<Context> contextProvider) {
    return new NollywoodRepositoryImpl_Factory(Providers.asDaggerProvider(apiProvider), Providers.asDaggerProvider(upstreamProvider), Providers.asDaggerProvider(gsonProvider), Providers.asDaggerProvider(contextProvider));
  }

  public static NollywoodRepositoryImpl_Factory create(Provider<ApiService> apiProvider,
      Provider<UpstreamMovieService> upstreamProvider, Provider<Gson> gsonProvider,
      Provider<Context> contextProvider) {
    return new NollywoodRepositoryImpl_Factory(apiProvider, upstreamProvider, gsonProvider, contextProvider);
  }

  // Builds the repository straight from ready values, with no provider involved.
  public static NollywoodRepositoryImpl newInstance(ApiService api,
      UpstreamMovieService upstream, Gson gson, Context appContext) {
    return new NollywoodRepositoryImpl(api, upstream, gson, appContext);
  }
}
