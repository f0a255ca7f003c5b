/*
 * Dagger factory for YoutubeVideoRepositoryImpl, which has no dependencies, so a single shared
 * factory serves all callers and get() returns a fresh repository each time.
 */
package com.albelia.app.data.repository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Singleton is carried only as metadata; get() itself does no caching.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class YoutubeVideoRepositoryImpl_Factory implements Factory<YoutubeVideoRepositoryImpl> {
  @Override
  public YoutubeVideoRepositoryImpl get() {
    return newInstance();
  }

  public static YoutubeVideoRepositoryImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static YoutubeVideoRepositoryImpl newInstance() {
    return new YoutubeVideoRepositoryImpl();
  }

  // Class initialization happens once, when create() first reads INSTANCE, so every caller gets
  // that one factory.
  public static final class InstanceHolder {
    static final YoutubeVideoRepositoryImpl_Factory INSTANCE = new YoutubeVideoRepositoryImpl_Factory();

    private InstanceHolder() {
    }
  }
}
