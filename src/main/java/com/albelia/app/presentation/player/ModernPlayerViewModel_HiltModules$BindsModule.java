/*
 * Registers ModernPlayerViewModel for Hilt's view-model factory. It binds the view model into the
 * ViewModelComponent map under a lazy class key.
 */
package com.albelia.app.presentation.player;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@dagger.Module
@InstallIn({ViewModelComponent.class})
public abstract class ModernPlayerViewModel_HiltModules$BindsModule {
    private ModernPlayerViewModel_HiltModules$BindsModule() {}

    // Dagger places the injected ModernPlayerViewModel in this map slot, typed as ViewModel.
    @Binds
    @IntoMap
    @LazyClassKey(ModernPlayerViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(
        ModernPlayerViewModel viewModel);
}
