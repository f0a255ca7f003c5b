/*
 * Registers MyStuffViewModel in the ViewModelComponent map of view models, keyed by its class, so
 * a request for that class resolves to an injected instance.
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
public abstract class MyStuffViewModel_HiltModules$BindsModule {
  private MyStuffViewModel_HiltModules$BindsModule() {}

  /**
   * The abstract method has no body; it only declares that MyStuffViewModel serves as a ViewModel
   * under this key.
   */
  @Binds
  @IntoMap
  @LazyClassKey(MyStuffViewModel.class)
  @HiltViewModelMap
  public abstract ViewModel binds(MyStuffViewModel vm);
}
