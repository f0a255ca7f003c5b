/*
 * Puts AiUsageViewModel's class into Hilt's key set of view models within
 * ActivityRetainedComponent, which marks it as available for injection.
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
public final class AiUsageViewModel_HiltModules$KeyModule {
  private AiUsageViewModel_HiltModules$KeyModule() {}

  /**
   * The boolean value is a placeholder entry; the key alone is what the key set uses.
   */
  @Provides
  @IntoMap
  @LazyClassKey(AiUsageViewModel.class)
  @HiltViewModelMap.KeySet
  public static boolean provide() {
    return true;
  }
}
