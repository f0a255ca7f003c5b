/*
 * Registers YoutubePlaylistViewModel with Hilt's view-model lookup through two Dagger map
 * contributions that share the same lazy class key. The activity-retained module adds the class to
 * the key set, which lets Hilt recognise it as injectable. The view-model module binds the
 * constructed instance into the map that is consulted when the view model is actually created.
 */
package com.albelia.app.presentation.youtube.playlist;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class YoutubePlaylistViewModel_HiltModules {
  private YoutubePlaylistViewModel_HiltModules() {
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(YoutubePlaylistViewModel.class)
    public abstract ViewModel binds(YoutubePlaylistViewModel vm);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(YoutubePlaylistViewModel.class)
    public static boolean provide() {
      // The boolean is only a presence marker; the map key carries the meaning.
      return true;
    }
  }
}
