/*
 * Contributes FavoritesViewModel's class as a key in the Hilt view-model key set bound in
 * ActivityRetainedComponent, which marks this view model as one with injection support.
 */
package com.albelia.app.presentation.ai;

import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@dagger.Module
@InstallIn(ActivityRetainedComponent.class)
public final class FavoritesViewModel_HiltModules$KeyModule {
  private FavoritesViewModel_HiltModules$KeyModule() {}

  /**
   * Every entry has the value true, so the value tells nothing; only the presence of the key
   * counts.
   */
  @Provides
  @IntoMap
  @LazyClassKey(FavoritesViewModel.class)
  @HiltViewModelMap.KeySet
  public static boolean provide() {
    return true;
  }
}
