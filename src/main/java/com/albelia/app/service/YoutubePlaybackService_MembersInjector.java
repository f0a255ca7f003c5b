/*
 * Dagger members injector that fills the youtubePlayerManager field of a YoutubePlaybackService.
 * injectMembers takes a value from the provider and assigns it through the static helper. The
 * create overloads accept a Dagger provider, or a javax.inject provider that is adapted with
 * Providers.asDaggerProvider.
 */
package com.albelia.app.service;

import com.albelia.app.player.youtube.YoutubePlayerManager;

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
public final class YoutubePlaybackService_MembersInjector implements MembersInjector<YoutubePlaybackService> {
  private final Provider<YoutubePlayerManager> youtubePlayerManagerProvider;

  public YoutubePlaybackService_MembersInjector(
      Provider<YoutubePlayerManager> youtubePlayerManagerProvider) {
    this.youtubePlayerManagerProvider = youtubePlayerManagerProvider;
  }

  public static MembersInjector<YoutubePlaybackService> create(
      Provider<YoutubePlayerManager> youtubePlayerManagerProvider) {
    return new YoutubePlaybackService_MembersInjector(youtubePlayerManagerProvider);
  }

  public static MembersInjector<YoutubePlaybackService> create(
      javax.inject.Provider<YoutubePlayerManager> youtubePlayerManagerProvider) {
    return new YoutubePlaybackService_MembersInjector(Providers.asDaggerProvider(youtubePlayerManagerProvider));
  }

  @Override
  public void injectMembers(YoutubePlaybackService instance) {
    // The provider is queried on every call, so injecting twice may assign a different instance,
    // depending on how the provider was built.
    injectYoutubePlayerManager(instance, youtubePlayerManagerProvider.get());
  }

  @InjectedFieldSignature("com.albelia.app.service.YoutubePlaybackService.youtubePlayerManager")
  public static void injectYoutubePlayerManager(YoutubePlaybackService instance,
      YoutubePlayerManager youtubePlayerManager) {
    // A plain field write, so the field must be visible from this package; any value already there
    // is overwritten.
    instance.youtubePlayerManager = youtubePlayerManager;
  }
}
