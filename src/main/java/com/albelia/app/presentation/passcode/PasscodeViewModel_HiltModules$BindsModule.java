/*
 * Makes PasscodeViewModel available to Hilt's view-model factory. It does this by binding it into
 * the ViewModelComponent map under a lazy class key.
 */
package com.albelia.app.presentation.passcode;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@dagger.Module
@InstallIn({ViewModelComponent.class})
public abstract class PasscodeViewModel_HiltModules$BindsModule {
    private PasscodeViewModel_HiltModules$BindsModule() {}

    // Adds no code of its own; Dagger supplies the injected instance as the map value, typed as
    // ViewModel.
    @Binds
    @IntoMap
    @LazyClassKey(PasscodeViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(
        PasscodeViewModel viewModel);
}
