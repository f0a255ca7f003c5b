/*
 * Places AiUsageViewModel into the class-keyed ViewModel map of ViewModelComponent, so that
 * injection resolves a request for that class to this view model.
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
public abstract class AiUsageViewModel_HiltModules$BindsModule {
  private AiUsageViewModel_HiltModules$BindsModule() {}

  /**
   * This is a binding declaration only: the parameter type is exposed as ViewModel and no instance
   * of this class is ever needed.
   */
  @Binds
  @IntoMap
  @LazyClassKey(AiUsageViewModel.class)
  @HiltViewModelMap
  public abstract ViewModel binds(AiUsageViewModel vm);
}
