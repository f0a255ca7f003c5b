/*
 * Binds FavoritesViewModel into the ViewModelComponent's map from view-model class to ViewModel,
 * letting the map build an injected FavoritesViewModel for that class key.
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
public abstract class FavoritesViewModel_HiltModules$BindsModule {
  private FavoritesViewModel_HiltModules$BindsModule() {}

  /**
   * This method is abstract and has no implementation; it only declares the FavoritesViewModel to
   * ViewModel binding under this key.
   */
  @Binds
  @IntoMap
  @LazyClassKey(FavoritesViewModel.class)
  @HiltViewModelMap
  public abstract ViewModel binds(FavoritesViewModel vm);
}
