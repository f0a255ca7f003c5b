/*
 * Dagger members injector that fills the videoPlayerManager and playerPreferences fields of a
 * VideoPlaybackService. injectMembers takes one value from each provider and writes it through the
 * static per-field helpers. The create overloads accept Dagger providers or javax.inject
 * providers, adapting the latter with Providers.asDaggerProvider.
 */
package com.albelia.app.service;

import com.albelia.app.core.datastore.PlayerPreferences;
import com.albelia.app.player.VideoPlayerManager;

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
public final class VideoPlaybackService_MembersInjector implements MembersInjector<VideoPlaybackService> {
  private final Provider<VideoPlayerManager> videoPlayerManagerProvider;

  private final Provider<PlayerPreferences> playerPreferencesProvider;

  public VideoPlaybackService_MembersInjector(
      Provider<VideoPlayerManager> videoPlayerManagerProvider,
      Provider<PlayerPreferences> playerPreferencesProvider) {
    this.videoPlayerManagerProvider = videoPlayerManagerProvider;
    this.playerPreferencesProvider = playerPreferencesProvider;
  }

  public static MembersInjector<VideoPlaybackService> create(
      Provider<VideoPlayerManager> videoPlayerManagerProvider,
      Provider<PlayerPreferences> playerPreferencesProvider) {
    return new VideoPlaybackService_MembersInjector(videoPlayerManagerProvider, playerPreferencesProvider);
  }

  public static MembersInjector<VideoPlaybackService> create(
      javax.inject.Provider<VideoPlayerManager> videoPlayerManagerProvider,
      javax.inject.Provider<PlayerPreferences> playerPreferencesProvider) {
    return new VideoPlaybackService_MembersInjector(Providers.asDaggerProvider(videoPlayerManagerProvider), Providers.asDaggerProvider(playerPreferencesProvider));
  }

  @Override
  public void injectMembers(VideoPlaybackService instance) {
    // The manager is set before the preferences; if the first provider throws, playerPreferences
    // is never assigned.
    injectVideoPlayerManager(instance, videoPlayerManagerProvider.get());
    injectPlayerPreferences(instance, playerPreferencesProvider.get());
  }

  @InjectedFieldSignature("com.albelia.app.service.VideoPlaybackService.videoPlayerManager")
  public static void injectVideoPlayerManager(VideoPlaybackService instance,
      VideoPlayerManager videoPlayerManager) {
    // A plain field write, so the field must be visible from this package; calling the helper
    // again replaces the earlier value.
    instance.videoPlayerManager = videoPlayerManager;
  }

  @InjectedFieldSignature("com.albelia.app.service.VideoPlaybackService.playerPreferences")
  public static void injectPlayerPreferences(VideoPlaybackService instance,
      PlayerPreferences playerPreferences) {
    // Receives whatever playerPreferencesProvider returns, with no null check here, and overwrites
    // any value already in the field.
    instance.playerPreferences = playerPreferences;
  }
}
