/*
 * Supplies DreamBoxPlayerFactory objects to the dependency graph through a factory with no fields:
 * get() delegates to newInstance(), which calls the no-argument constructor, and create() returns
 * one shared factory held by InstanceHolder.
 */
package com.albelia.app.player;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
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
public final class DreamBoxPlayerFactory_Factory implements Factory<DreamBoxPlayerFactory> {
  // The singleton scope metadata is not enforced here, because every call builds a fresh
  // DreamBoxPlayerFactory.
  @Override
  public DreamBoxPlayerFactory get() {
    return newInstance();
  }

  public static DreamBoxPlayerFactory_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DreamBoxPlayerFactory newInstance() {
    return new DreamBoxPlayerFactory();
  }

  public static final class InstanceHolder {
    /**
     * A factory with no state can be shared by all callers, and it is created lazily on first
     * access to the holder.
     */
    static final DreamBoxPlayerFactory_Factory INSTANCE = new DreamBoxPlayerFactory_Factory();

    private InstanceHolder() {}
  }
}
