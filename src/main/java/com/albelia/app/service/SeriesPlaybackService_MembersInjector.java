/*
 * Dagger members injector that fills the seriesPlayerManager field of a SeriesPlaybackService.
 * injectMembers takes a value from the provider and assigns it through the static helper. The
 * create overloads accept a Dagger provider, or a javax.inject provider that is adapted with
 * Providers.asDaggerProvider.
 */
package com.albelia.app.service;

import com.albelia.app.player.SeriesPlayerManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SeriesPlaybackService_MembersInjector implements MembersInjector<SeriesPlaybackService> {
  private final Provider<SeriesPlayerManager> seriesPlayerManagerProvider;

  public SeriesPlaybackService_MembersInjector(
      Provider<SeriesPlayerManager> seriesPlayerManagerProvider) {
    this.seriesPlayerManagerProvider = seriesPlayerManagerProvider;
  }

  public static MembersInjector<SeriesPlaybackService> create(
      Provider<SeriesPlayerManager> seriesPlayerManagerProvider) {
    return new SeriesPlaybackService_MembersInjector(seriesPlayerManagerProvider);
  }

  public static MembersInjector<SeriesPlaybackService> create(
      javax.inject.Provider<SeriesPlayerManager> seriesPlayerManagerProvider) {
    return new SeriesPlaybackService_MembersInjector(Providers.asDaggerProvider(seriesPlayerManagerProvider));
  }

  @Override
  public void injectMembers(SeriesPlaybackService instance) {
    // Each call asks the provider again, so whether the manager is shared depends on how the
    // provider was built, not on this class.
    injectSeriesPlayerManager(instance, seriesPlayerManagerProvider.get());
  }

  @InjectedFieldSignature("com.albelia.app.service.SeriesPlaybackService.seriesPlayerManager")
  public static void injectSeriesPlayerManager(SeriesPlaybackService instance,
      SeriesPlayerManager seriesPlayerManager) {
    // A plain field write, so the field must be visible from this package; any value already there
    // is overwritten.
    instance.seriesPlayerManager = seriesPlayerManager;
  }
}
