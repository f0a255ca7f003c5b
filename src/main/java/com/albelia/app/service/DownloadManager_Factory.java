/*
 * Builds DownloadManager instances from four providers: the application Context, the
 * DownloadRepository, the OkHttpClient qualified as DownloadOkHttpClient, and PlayerPreferences.
 * get() pulls one value from each provider and hands them to newInstance, which calls the
 * constructor in that fixed order. The class records singleton scope, but get() itself keeps no
 * instance and builds a new manager on every call.
 */
package com.albelia.app.service;

import android.content.Context;

import com.albelia.app.core.datastore.PlayerPreferences;
import com.albelia.app.data.download.DownloadRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.OkHttpClient;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata({
    "dagger.hilt.android.qualifiers.ApplicationContext",
    "com.albelia.app.core.di.DownloadOkHttpClient"
})
@DaggerGenerated
public final class DownloadManager_Factory implements Factory<DownloadManager> {
  // Supplies the Context marked with the ApplicationContext qualifier in the class metadata,
  // rather than an Activity context.
  private final Provider<Context> contextProvider;

  private final Provider<DownloadRepository> repoProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<PlayerPreferences> playerPreferencesProvider;

  public DownloadManager_Factory(Provider<Context> contextProvider,
      Provider<DownloadRepository> repoProvider, Provider<OkHttpClient> okHttpClientProvider,
      Provider<PlayerPreferences> playerPreferencesProvider) {
    this.contextProvider = contextProvider;
    this.repoProvider = repoProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.playerPreferencesProvider = playerPreferencesProvider;
  }

  @Override
  public DownloadManager get() {
    // Each call reads every provider afresh, so a dependency that is not scoped may differ between
    // two managers built here.
    return newInstance(contextProvider.get(), repoProvider.get(), okHttpClientProvider.get(), playerPreferencesProvider.get());
  }

  public static DownloadManager_Factory create(Provider<Context> contextProvider,
      Provider<DownloadRepository> repoProvider, Provider<OkHttpClient> okHttpClientProvider,
      Provider<PlayerPreferences> playerPreferencesProvider) {
    return new DownloadManager_Factory(contextProvider, repoProvider, okHttpClientProvider, playerPreferencesProvider);
  }

  // Adapter overload for javax.inject providers; each one is wrapped so the factory always holds
  // Dagger Provider fields.
  public static DownloadManager_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<DownloadRepository> repoProvider,
      javax.inject.Provider<OkHttpClient> okHttpClientProvider,
      javax.inject.Provider<PlayerPreferences> playerPreferencesProvider) {
    return new DownloadManager_Factory(Providers.asDaggerProvider(contextProvider),
        Providers.asDaggerProvider(repoProvider), Providers.asDaggerProvider(okHttpClientProvider),
        Providers.asDaggerProvider(playerPreferencesProvider));
  }

  // Direct construction path that skips the providers, for use when the caller already holds all
  // four dependencies.
  public static DownloadManager newInstance(Context context, DownloadRepository repo,
      OkHttpClient okHttpClient, PlayerPreferences playerPreferences) {
    return new DownloadManager(context, repo, okHttpClient, playerPreferences);
  }
}
