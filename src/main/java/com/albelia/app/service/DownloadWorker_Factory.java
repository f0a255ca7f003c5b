/*
 * Builds a DownloadWorker once WorkManager supplies a Context and WorkerParameters at run time,
 * and adds four injected dependencies: DownloadRepository, the DownloadOkHttpClient-qualified
 * OkHttpClient, DownloadManager and DownloadedSongDao. It does not implement Factory, because
 * get() needs the two runtime arguments. DownloadWorker_AssistedFactory_Impl holds one of these
 * factories and calls get() for each worker it is asked to create.
 */
package com.albelia.app.service;

import android.content.Context;

import androidx.work.WorkerParameters;

import app.cache.DownloadedSongDao;

import com.albelia.app.data.download.DownloadRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.OkHttpClient;

/**
 * The scope metadata is empty, so the worker is unscoped and each get() call produces a separate
 * DownloadWorker.
 */
@ScopeMetadata
@QualifierMetadata("com.albelia.app.core.di.DownloadOkHttpClient")
@DaggerGenerated
public final class DownloadWorker_Factory {
  private final Provider<DownloadRepository> repoProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<DownloadManager> downloadManagerProvider;

  private final Provider<DownloadedSongDao> downloadedSongDaoProvider;

  public DownloadWorker_Factory(Provider<DownloadRepository> repoProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<DownloadManager> downloadManagerProvider,
      Provider<DownloadedSongDao> downloadedSongDaoProvider) {
    this.repoProvider = repoProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.downloadManagerProvider = downloadManagerProvider;
    this.downloadedSongDaoProvider = downloadedSongDaoProvider;
  }

  public DownloadWorker get(Context context, WorkerParameters params) {
    // The runtime context and params come first, followed by the injected values, matching the
    // constructor's parameter order; each provider is read at the moment a worker is built.
    return newInstance(context, params, repoProvider.get(), okHttpClientProvider.get(), downloadManagerProvider.get(), downloadedSongDaoProvider.get());
  }

  public static DownloadWorker_Factory create(Provider<DownloadRepository> repoProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<DownloadManager> downloadManagerProvider,
      Provider<DownloadedSongDao> downloadedSongDaoProvider) {
    return new DownloadWorker_Factory(repoProvider, okHttpClientProvider, downloadManagerProvider, downloadedSongDaoProvider);
  }

  /**
   * javax.inject overload that wraps each provider with Providers.asDaggerProvider before
   * constructing the factory.
   */
  public static DownloadWorker_Factory create(javax.inject.Provider<DownloadRepository> repoProvider,
      javax.inject.Provider<OkHttpClient> okHttpClientProvider,
      javax.inject.Provider<DownloadManager> downloadManagerProvider,
      javax.inject.Provider<DownloadedSongDao> downloadedSongDaoProvider) {
    return new DownloadWorker_Factory(Providers.asDaggerProvider(repoProvider),
        Providers.asDaggerProvider(okHttpClientProvider), Providers.asDaggerProvider(downloadManagerProvider),
        Providers.asDaggerProvider(downloadedSongDaoProvider));
  }

  /**
   * Constructs a worker without going through providers, for use when all six values are already
   * at hand.
   */
  public static DownloadWorker newInstance(Context context, WorkerParameters params,
      DownloadRepository repo, OkHttpClient okHttpClient, DownloadManager downloadManager,
      DownloadedSongDao downloadedSongDao) {
    return new DownloadWorker(context, params, repo, okHttpClient, downloadManager, downloadedSongDao);
  }
}
