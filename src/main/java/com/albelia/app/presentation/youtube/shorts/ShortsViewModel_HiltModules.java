/*
 * Makes ShortsViewModel available to Hilt's view-model factory with two matching map entries under
 * one lazy class key. The entry in the activity-retained component marks the class as known. The
 * entry in the view-model component binds a ShortsViewModel instance as a ViewModel for the map
 * that the factory reads.
 */
package com.albelia.app.presentation.youtube.shorts;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ShortsViewModel_HiltModules {
  private ShortsViewModel_HiltModules() {
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(ShortsViewModel.class)
    public abstract ViewModel binds(ShortsViewModel vm);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(ShortsViewModel.class)
    public static boolean provide() {
      // The value is never significant; only the key's presence is.
      return true;
    }
  }
}
