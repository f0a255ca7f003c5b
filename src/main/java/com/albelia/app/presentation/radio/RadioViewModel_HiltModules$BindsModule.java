/*
 * Registers RadioViewModel with Hilt's view-model factory. It binds the view model into the
 * ViewModelComponent map under a lazy class key.
 */
package com.albelia.app.presentation.radio;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@dagger.Module
@InstallIn({ViewModelComponent.class})
public abstract class RadioViewModel_HiltModules$BindsModule {
    private RadioViewModel_HiltModules$BindsModule() {}

    // Dagger fills this map slot with the injected RadioViewModel, widened to ViewModel.
    @Binds
    @IntoMap
    @LazyClassKey(RadioViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(
        RadioViewModel viewModel);
}
