/*
 * Supplies AudioEngine objects to the dependency graph through a factory with no fields: get() and
 * newInstance() both call the no-argument constructor, and create() hands out one shared factory
 * kept in a holder class.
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
public final class AudioEngine_Factory implements Factory<AudioEngine> {
  // The factory keeps no instance, so each call returns a new AudioEngine.
  @Override
  public AudioEngine get() {
    return newInstance();
  }

  public static AudioEngine_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AudioEngine newInstance() {
    return new AudioEngine();
  }

  public static final class InstanceHolder {
    /**
     * Built the first time InstanceHolder is touched, and JVM class initialization makes that step
     * thread-safe.
     */
    static final AudioEngine_Factory INSTANCE = new AudioEngine_Factory();

    private InstanceHolder() {}
  }
}
