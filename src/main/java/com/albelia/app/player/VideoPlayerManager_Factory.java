/*
 * Builds VideoPlayerManager instances from an Application and a DreamBoxPlayerFactory, each taken
 * from its own provider. get() resolves both providers on every call and hands the results to
 * newInstance(). Nothing is cached, so each call yields a new manager. The two create overloads
 * differ only in whether they take javax.inject or Dagger provider types.
 */
package com.albelia.app.player;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class VideoPlayerManager_Factory implements Factory<VideoPlayerManager> {
  private final Provider<Application> applicationProvider;

  private final Provider<DreamBoxPlayerFactory> playerFactoryProvider;

  public VideoPlayerManager_Factory(Provider<Application> applicationProvider,
      Provider<DreamBoxPlayerFactory> playerFactoryProvider) {
    this.applicationProvider = applicationProvider;
    this.playerFactoryProvider = playerFactoryProvider;
  }

  @Override
  public VideoPlayerManager get() {
    // Java evaluates arguments from left to right, so the Application is resolved first. If either
    // provider throws, construction stops before any manager exists.
    return newInstance(applicationProvider.get(), playerFactoryProvider.get());
  }

  public static VideoPlayerManager_Factory create(
      javax.inject.Provider<Application> applicationProvider,
      javax.inject.Provider<DreamBoxPlayerFactory> playerFactoryProvider) {
    // Each javax.inject provider is wrapped on its own by Providers.asDaggerProvider before it is
    // stored.
    return new VideoPlayerManager_Factory(Providers.asDaggerProvider(applicationProvider),
        Providers.asDaggerProvider(playerFactoryProvider));
  }

  public static VideoPlayerManager_Factory create(Provider<Application> applicationProvider,
      Provider<DreamBoxPlayerFactory> playerFactoryProvider) {
    return new VideoPlayerManager_Factory(applicationProvider, playerFactoryProvider);
  }

  public static VideoPlayerManager newInstance(Application application,
      DreamBoxPlayerFactory playerFactory) {
    return new VideoPlayerManager(application, playerFactory);
  }
}
