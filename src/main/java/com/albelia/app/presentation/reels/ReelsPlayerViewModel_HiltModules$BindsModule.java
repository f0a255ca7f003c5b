/*
 * Makes ReelsPlayerViewModel creatable by Hilt's view-model factory. It binds the view model into
 * the ViewModelComponent map under a lazy class key.
 */
package com.albelia.app.presentation.reels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@dagger.Module
@InstallIn({ViewModelComponent.class})
public abstract class ReelsPlayerViewModel_HiltModules$BindsModule {
    private ReelsPlayerViewModel_HiltModules$BindsModule() {}

    // Dagger places the injected ReelsPlayerViewModel in this map entry, typed as ViewModel.
    @Binds
    @IntoMap
    @LazyClassKey(ReelsPlayerViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(
        ReelsPlayerViewModel viewModel);
}
