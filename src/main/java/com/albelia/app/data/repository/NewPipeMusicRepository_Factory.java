/*
 * Dagger factory for NewPipeMusicRepository, which needs no dependencies, so create() hands out
 * one shared factory and get() constructs a new repository each time.
 */
package com.albelia.app.data.repository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Singleton is recorded here only as metadata; nothing in this class caches the repository it
 * returns.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NewPipeMusicRepository_Factory implements Factory<NewPipeMusicRepository> {
  @Override
  public NewPipeMusicRepository get() {
    return newInstance();
  }

  public static NewPipeMusicRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NewPipeMusicRepository newInstance() {
    return new NewPipeMusicRepository();
  }

  // The nested holder is initialized once, the first time create() reads INSTANCE, and after that
  // every create() call returns that same object.
  public static final class InstanceHolder {
    static final NewPipeMusicRepository_Factory INSTANCE = new NewPipeMusicRepository_Factory();

    private InstanceHolder() {
    }
  }
}
