/*
 * Dagger factory for NewPipeMusicExtractor, which takes no dependencies, so one shared stateless
 * factory serves every caller and each get() builds a fresh extractor.
 */
package com.albelia.app.data.repository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * The Singleton scope is only recorded as metadata; get() itself keeps nothing and creates a new
 * object on every call.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NewPipeMusicExtractor_Factory implements Factory<NewPipeMusicExtractor> {
  @Override
  public NewPipeMusicExtractor get() {
    return newInstance();
  }

  public static NewPipeMusicExtractor_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NewPipeMusicExtractor newInstance() {
    return new NewPipeMusicExtractor();
  }

  // Class initialization runs once, on first access from create(), so every caller receives the
  // same INSTANCE.
  public static final class InstanceHolder {
    static final NewPipeMusicExtractor_Factory INSTANCE = new NewPipeMusicExtractor_Factory();

    private InstanceHolder() {
    }
  }
}
