/*
 * Makes PaymentViewModel creatable by Hilt's view-model factory. It binds the view model into the
 * ViewModelComponent map under a lazy class key.
 */
package com.albelia.app.presentation.payments;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@dagger.Module
@InstallIn({ViewModelComponent.class})
public abstract class PaymentViewModel_HiltModules$BindsModule {
    private PaymentViewModel_HiltModules$BindsModule() {}

    // Dagger supplies the injected PaymentViewModel as this map entry's ViewModel value.
    @Binds
    @IntoMap
    @LazyClassKey(PaymentViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(
        PaymentViewModel viewModel);
}
