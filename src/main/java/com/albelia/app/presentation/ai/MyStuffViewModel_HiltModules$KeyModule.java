/*
 * Adds MyStuffViewModel's class key to Hilt's view-model key set in ActivityRetainedComponent,
 * which records that this view model can be injected.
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
public final class MyStuffViewModel_HiltModules$KeyModule {
  private MyStuffViewModel_HiltModules$KeyModule() {}

  /**
   * The returned true carries no data; only the map key is used.
   */
  @Provides
  @IntoMap
  @LazyClassKey(MyStuffViewModel.class)
  @HiltViewModelMap.KeySet
  public static boolean provide() {
    return true;
  }
}
