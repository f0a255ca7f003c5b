/*
 * Adds AiChatViewModel's class key to Hilt's view-model key set in ActivityRetainedComponent,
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
public final class AiChatViewModel_HiltModules$KeyModule {
  private AiChatViewModel_HiltModules$KeyModule() {}

  /**
   * The returned true carries no information; only the map key matters.
   */
  @Provides
  @IntoMap
  @LazyClassKey(AiChatViewModel.class)
  @HiltViewModelMap.KeySet
  public static boolean provide() {
    return true;
  }
}
