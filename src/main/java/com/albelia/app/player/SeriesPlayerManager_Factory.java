/*
 * Builds SeriesPlayerManager instances from a Context taken from a provider. The factory stores
 * only that provider, and get() resolves it on every call before passing the result to
 * newInstance(), so each call yields a new manager.
 */
package com.albelia.app.player;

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
public final class SeriesPlayerManager_Factory implements Factory<SeriesPlayerManager> {
  private final Provider<Context> contextProvider;

  public SeriesPlayerManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SeriesPlayerManager get() {
    return newInstance(contextProvider.get());
  }

  // Wraps a javax.inject provider with Providers.asDaggerProvider, so that both create overloads
  // store the same provider type.
  public static SeriesPlayerManager_Factory create(javax.inject.Provider<Context> contextProvider) {
    return new SeriesPlayerManager_Factory(Providers.asDaggerProvider(contextProvider));
  }

  public static SeriesPlayerManager_Factory create(Provider<Context> contextProvider) {
    return new SeriesPlayerManager_Factory(contextProvider);
  }

  public static SeriesPlayerManager newInstance(Context context) {
    return new SeriesPlayerManager(context);
  }
}
