/*
 * Sets the one injected field of a DownloadActionReceiver, its DownloadManager, from a provider
 * stored at construction. The class carries no qualifier metadata, so the unqualified
 * DownloadManager binding is used.
 */
package com.albelia.app.service;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;

@DaggerGenerated
@QualifierMetadata
public final class DownloadActionReceiver_MembersInjector implements MembersInjector<DownloadActionReceiver> {
  private final Provider<DownloadManager> downloadManagerProvider;

  public DownloadActionReceiver_MembersInjector(
      Provider<DownloadManager> downloadManagerProvider) {
    this.downloadManagerProvider = downloadManagerProvider;
  }

  public static MembersInjector<DownloadActionReceiver> create(
      Provider<DownloadManager> downloadManagerProvider) {
    return new DownloadActionReceiver_MembersInjector(downloadManagerProvider);}

  /**
   * javax.inject overload; it wraps the provider, so both create methods build an identical
   * injector.
   */
  public static MembersInjector<DownloadActionReceiver> create(
      javax.inject.Provider<DownloadManager> downloadManagerProvider) {
    return new DownloadActionReceiver_MembersInjector(Providers.asDaggerProvider(downloadManagerProvider));
  }

  @Override
  public void injectMembers(DownloadActionReceiver instance) {
    // The manager is fetched at injection time, not at construction, so creating the injector
    // never builds a DownloadManager.
    injectDownloadManager(instance, downloadManagerProvider.get());
  }

  @InjectedFieldSignature("com.albelia.app.service.DownloadActionReceiver.downloadManager")
  public static void injectDownloadManager(DownloadActionReceiver instance,
      DownloadManager downloadManager) {
    instance.downloadManager = downloadManager;
  }
}
