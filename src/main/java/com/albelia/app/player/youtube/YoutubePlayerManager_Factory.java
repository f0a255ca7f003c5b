/*
 * Creates YoutubePlayerManager objects. The only state is a Context provider, which is resolved
 * again on each get() and passed to newInstance(), so no manager is reused by this factory. The
 * create overloads accept either provider type.
 */
package com.albelia.app.player.youtube;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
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
public final class YoutubePlayerManager_Factory implements Factory<YoutubePlayerManager> {
  private final Provider<Context> contextProvider;

  public YoutubePlayerManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public YoutubePlayerManager get() {
    // The provider is consulted on every call, so a provider that fails makes this call fail too.
    return newInstance(contextProvider.get());
  }

  // Providers.asDaggerProvider adapts the javax.inject provider to the Dagger type held in
  // contextProvider.
  public static YoutubePlayerManager_Factory create(javax.inject.Provider<Context> contextProvider) {
    return new YoutubePlayerManager_Factory(Providers.asDaggerProvider(contextProvider));
  }

  public static YoutubePlayerManager_Factory create(Provider<Context> contextProvider) {
    return new YoutubePlayerManager_Factory(contextProvider);
  }

  public static YoutubePlayerManager newInstance(Context context) {
    return new YoutubePlayerManager(context);
  }
}
