/*
 * Registers AiChatViewModel in the ViewModelComponent map of view models, keyed by its class, so a
 * request for that class resolves to an injected instance.
 */
package com.albelia.app.presentation.ai;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@dagger.Module
@InstallIn(ViewModelComponent.class)
public abstract class AiChatViewModel_HiltModules$BindsModule {
  private AiChatViewModel_HiltModules$BindsModule() {}

  /**
   * The abstract method needs no body; it only declares that AiChatViewModel serves as a ViewModel
   * under this key.
   */
  @Binds
  @IntoMap
  @LazyClassKey(AiChatViewModel.class)
  @HiltViewModelMap
  public abstract ViewModel binds(AiChatViewModel vm);
}
