/*
 * Gives Hilt's view model factory a map from each view model class to its provider.
 * getHiltViewModelMap pairs each name in VIEW_MODELS with the SwitchingProvider2 index at the same
 * position in INDEXES. Each provider gets the application component and this component, so it can
 * reach both sets of bindings. The map and its providers are rebuilt on every call, and no
 * assisted factories are offered.
 */
package com.albelia.app;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import java.util.HashMap;
import java.util.Map;

import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.LazyClassKeyMap;

/**
 * The view model component, written by hand in the generated style: Hilt's view model factory
 * asks it for the provider of the requested view model, a {@link SwitchingProvider2} that builds
 * it by index.
 */
public final class ViewModelComponentImpl implements ViewModelComponent, GeneratedComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint {
  /** The view models this component can build; their keys go into the activity's key set. */
  static final String[] VIEW_MODELS = {
    "com.albelia.app.presentation.ai.AiChatViewModel",
    "com.albelia.app.presentation.ai.AiUsageViewModel",
    "com.albelia.app.presentation.ai.FavoritesViewModel",
    "com.albelia.app.presentation.ai.MyStuffViewModel",
    "com.albelia.app.presentation.navigation.NavConfigViewModel",
    "com.albelia.app.presentation.passcode_details.PasscodeDetailsViewModel",
    "com.albelia.app.presentation.passcode.PasscodeViewModel",
    "com.albelia.app.presentation.splash.SplashViewModel",
    "com.albelia.app.presentation.radio.RadioViewModel",
    // Live TV
    "com.albelia.app.presentation.channels.ChannelViewModel",
    "com.albelia.app.presentation.events.EventViewModel",
    "com.albelia.app.presentation.search.SearchViewModel",
    "com.albelia.app.presentation.xtream.XtreamViewModel",
    "com.albelia.app.presentation.home.HomeViewModel",
    "com.albelia.app.presentation.player.PlayerViewModel",
    "com.albelia.app.presentation.player.ModernPlayerViewModel",
    "com.albelia.app.presentation.youtube.shorts.ShortsViewModel",
    "com.albelia.app.presentation.youtube.YoutubeChannelViewModel",
    "com.albelia.app.presentation.youtube.playlist.YoutubePlaylistViewModel",
    "com.albelia.app.presentation.youtube.YoutubeHomeViewModel",
    "com.albelia.app.presentation.youtube.YoutubePlayerViewModel",
    "com.albelia.app.presentation.movie.MovieHomeViewModel",
    "com.albelia.app.presentation.movie.GenreTopViewModel",
    "com.albelia.app.presentation.movie.MovieFilterViewModel",
    "com.albelia.app.presentation.movie.NollywoodViewModel",
    "com.albelia.app.presentation.movie.RankingViewModel",
    "com.albelia.app.presentation.movie.MyShortsListViewModel",
    "com.albelia.app.presentation.movie.StaffDetailViewModel",
    "com.albelia.app.presentation.movie.WatchHistoryViewModel",
    "com.albelia.app.presentation.movie.SeriesDetailViewModel",
    "com.albelia.app.presentation.movie.MovieSearchViewModel",
    "com.albelia.app.presentation.reels.ReelsPlayerViewModel",
    "com.albelia.app.presentation.movie.ShortsPlayerViewModel",
    "com.albelia.app.presentation.downloads.DownloadViewModel",
    "com.albelia.app.presentation.settings.NotificationManagerViewModel",
    "com.albelia.app.presentation.settings.SettingsViewModel",
    // WhatsApp status saver
    "com.albelia.app.presentation.whatsapp.StatusViewModel",
    "com.albelia.app.presentation.settings.WhatsAppSettingsViewModel",
    "com.albelia.app.presentation.music.MusicPlayerViewModel",
    // payments
    "com.albelia.app.presentation.payments.PaymentViewModel",
    "com.albelia.app.presentation.coin.CoinStoreViewModel",
    // Live TV
  };

  /**
   * INDEXES[i] is the SwitchingProvider2 index for VIEW_MODELS[i], so both arrays must keep the
   * same length (41) and order. For example, position 2, FavoritesViewModel, maps to index 6, and
   * position 8, RadioViewModel, maps to 23. Each index from 0 to 40 appears exactly once. A new
   * view model needs its name and its index added at the same position; if INDEXES is shorter, the
   * loop throws ArrayIndexOutOfBoundsException.
   */
  private static final int[] INDEXES = {
    0,
    1,
    6,
    15,
    16,
    19,
    20,
    31,
    23,
    // Live TV
    2,
    5,
    26,
    36,
    8,
    22,
    9,
    30,
    37,
    40,
    38,
    39,
    11,
    7,
    10,
    17,
    24,
    14,
    32,
    34,
    27,
    12,
    25,
    29,
    4,
    18,
    28,
    // WhatsApp status saver
    33,
    35,
    13,
    // payments
    21,
    3,
    // Live TV
  };

  /**
   * Handed to every SwitchingProvider2 this component creates, together with this component
   * itself.
   */
  public final ApplicationComponentImpl singletonComponent;

  public final SavedStateHandle savedStateHandle;

  final ViewModelLifecycle viewModelLifecycle;

  /**
   * Holds the SavedStateHandle and ViewModelLifecycle it was given for as long as the component
   * lives.
   */
  ViewModelComponentImpl(ApplicationComponentImpl singletonComponent, SavedStateHandle savedStateHandle,
      ViewModelLifecycle viewModelLifecycle) {
    this.singletonComponent = singletonComponent;
    this.savedStateHandle = savedStateHandle;
    this.viewModelLifecycle = viewModelLifecycle;
  }

  @Override
  public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
    // Keyed by fully qualified class name instead of Class, so building the map does not load any
    // view model class.
    Map<String, javax.inject.Provider<ViewModel>> map = new HashMap<>();
    for (int i = 0; i < VIEW_MODELS.length; i++) {
      // One provider per entry; its index tells SwitchingProvider2 which view model to build.
      map.put(VIEW_MODELS[i], new SwitchingProvider2(singletonComponent, this, INDEXES[i]));
    }
    // LazyClassKeyMap matches a requested Class by its name, so the factory can still look entries
    // up with Class keys.
    return LazyClassKeyMap.of(map);
  }

  @Override
  public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
    // Always empty: every view model here comes through getHiltViewModelMap.
    return new HashMap<>();
  }
}
