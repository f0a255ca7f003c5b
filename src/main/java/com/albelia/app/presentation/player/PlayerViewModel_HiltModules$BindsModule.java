/*
 * Makes PlayerViewModel available to Hilt's view-model factory. It binds the view model into the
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
public abstract class PlayerViewModel_HiltModules$BindsModule {
    private PlayerViewModel_HiltModules$BindsModule() {}

    // Dagger supplies the injected PlayerViewModel as this entry's ViewModel value.
    @Binds
    @IntoMap
    @LazyClassKey(PlayerViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(
        PlayerViewModel viewModel);
}
