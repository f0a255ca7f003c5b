/*
 * Records PasscodeViewModel's class key in the activity-retained key set. Hilt checks that set
 * before building a requested view model through injection.
 */
package com.albelia.app.presentation.passcode;

import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@dagger.Module
@InstallIn({ActivityRetainedComponent.class})
public final class PasscodeViewModel_HiltModules$KeyModule {
    private PasscodeViewModel_HiltModules$KeyModule() {}

    // The constant true is only the map value that marks the key as present.
    @Provides
    @IntoMap
    @LazyClassKey(PasscodeViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
}
