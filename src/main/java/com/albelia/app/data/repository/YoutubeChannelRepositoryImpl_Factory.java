/*
 * Dagger factory for YoutubeChannelRepositoryImpl, which takes no dependencies, so create()
 * returns one shared factory and each get() constructs a new repository.
 */
package com.albelia.app.data.repository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * The Singleton scope is recorded only as metadata; this class keeps no repository.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class YoutubeChannelRepositoryImpl_Factory implements Factory<YoutubeChannelRepositoryImpl> {
  @Override
  public YoutubeChannelRepositoryImpl get() {
    return newInstance();
  }

  public static YoutubeChannelRepositoryImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static YoutubeChannelRepositoryImpl newInstance() {
    return new YoutubeChannelRepositoryImpl();
  }

  // The holder class is initialized once, on the first read of INSTANCE, so every create() call
  // returns the same factory object.
  public static final class InstanceHolder {
    static final YoutubeChannelRepositoryImpl_Factory INSTANCE = new YoutubeChannelRepositoryImpl_Factory();

    private InstanceHolder() {
    }
  }
}
