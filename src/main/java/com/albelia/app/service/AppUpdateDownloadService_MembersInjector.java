/*
 * Fills the two injected fields of an AppUpdateDownloadService: an OkHttpClient bound under the
 * DownloadOkHttpClient qualifier, and an AppUpdateManager. Both values come from providers stored
 * at construction. injectMembers asks each provider for a value on every call, so whether two
 * services share objects depends on how those bindings are scoped. The static per-field setters
 * write one field directly and can be used on their own.
 */
package com.albelia.app.service;

import com.albelia.app.core.update.AppUpdateManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;

import okhttp3.OkHttpClient;

@QualifierMetadata("com.albelia.app.core.di.DownloadOkHttpClient")
@DaggerGenerated
public final class AppUpdateDownloadService_MembersInjector implements MembersInjector<AppUpdateDownloadService> {
  /**
   * The class's qualifier metadata names DownloadOkHttpClient, so this provider supplies that
   * qualified client rather than an unqualified one.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<AppUpdateManager> updateManagerProvider;

  public AppUpdateDownloadService_MembersInjector(Provider<OkHttpClient> okHttpClientProvider,
      Provider<AppUpdateManager> updateManagerProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.updateManagerProvider = updateManagerProvider;
  }

  public static MembersInjector<AppUpdateDownloadService> create(
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<AppUpdateManager> updateManagerProvider) {
    return new AppUpdateDownloadService_MembersInjector(okHttpClientProvider, updateManagerProvider);}

  /**
   * Overload for javax.inject providers; each is wrapped with Providers.asDaggerProvider, so the
   * instance stores the same Dagger Provider type as the other create.
   */
  public static MembersInjector<AppUpdateDownloadService> create(
      javax.inject.Provider<OkHttpClient> okHttpClientProvider,
      javax.inject.Provider<AppUpdateManager> updateManagerProvider) {
    return new AppUpdateDownloadService_MembersInjector(Providers.asDaggerProvider(okHttpClientProvider),
        Providers.asDaggerProvider(updateManagerProvider));
  }

  @Override
  public void injectMembers(AppUpdateDownloadService instance) {
    // The HTTP client field is set before the update manager, and each value is fetched only now,
    // not when the injector was built.
    injectOkHttpClient(instance, okHttpClientProvider.get());
    injectUpdateManager(instance, updateManagerProvider.get());
  }

  @InjectedFieldSignature("com.albelia.app.service.AppUpdateDownloadService.okHttpClient")
  public static void injectOkHttpClient(AppUpdateDownloadService instance,
      OkHttpClient okHttpClient) {
    instance.okHttpClient = okHttpClient;
  }

  @InjectedFieldSignature("com.albelia.app.service.AppUpdateDownloadService.updateManager")
  public static void injectUpdateManager(AppUpdateDownloadService instance,
      AppUpdateManager updateManager) {
    instance.updateManager = updateManager;
  }
}
