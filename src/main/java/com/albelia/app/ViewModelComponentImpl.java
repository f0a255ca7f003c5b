package com.albelia.app;

import com.albelia.app.presentation.youtube.YoutubeChannelViewModel;
import com.albelia.app.presentation.youtube.YoutubeHomeViewModel;
import com.albelia.app.presentation.youtube.YoutubePlayerViewModel;
import com.albelia.app.presentation.youtube.playlist.YoutubePlaylistViewModel;
import com.albelia.app.presentation.youtube.shorts.ShortsViewModel;

import com.albelia.app.presentation.movie.GenreTopViewModel;
import com.albelia.app.presentation.movie.MovieFilterViewModel;
import com.albelia.app.presentation.movie.MovieHomeViewModel;
import com.albelia.app.presentation.movie.NollywoodViewModel;
import com.albelia.app.presentation.movie.RankingViewModel;
import com.albelia.app.presentation.movie.MyShortsListViewModel;
import com.albelia.app.presentation.movie.StaffDetailViewModel;
import com.albelia.app.presentation.movie.WatchHistoryViewModel;
import com.albelia.app.presentation.movie.SeriesDetailViewModel;
import com.albelia.app.presentation.movie.MovieSearchViewModel;
import com.albelia.app.presentation.reels.ReelsPlayerViewModel;
import com.albelia.app.presentation.downloads.DownloadViewModel;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.albelia.app.presentation.ai.AiChatViewModel;
import com.albelia.app.presentation.ai.AiUsageViewModel;
import com.albelia.app.presentation.ai.FavoritesViewModel;
import com.albelia.app.presentation.ai.MyStuffViewModel;
import com.albelia.app.presentation.navigation.NavConfigViewModel;
import com.albelia.app.presentation.passcode.PasscodeViewModel;
import com.albelia.app.presentation.passcode_details.PasscodeDetailsViewModel;
import com.albelia.app.presentation.radio.RadioViewModel;
import com.albelia.app.presentation.splash.SplashViewModel;
import com.albelia.app.presentation.settings.NotificationManagerViewModel;
import com.albelia.app.presentation.settings.SettingsViewModel;


import java.util.HashMap;
import java.util.Map;

import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Provider;

/**
 * The view model component, written by hand in the generated style: Hilt's view model factory
 * asks it for the provider of the requested view model. SwitchingProvider2 builds every view model
 * by index and joins once every class it names exists; until then the view models held so far are
 * built by {@link PartialViewModelProvider} under the same indexes.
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

  public final ApplicationComponentImpl singletonComponent;

  public final SavedStateHandle savedStateHandle;

  final ViewModelLifecycle viewModelLifecycle;

  ViewModelComponentImpl(ApplicationComponentImpl singletonComponent, SavedStateHandle savedStateHandle,
      ViewModelLifecycle viewModelLifecycle) {
    this.singletonComponent = singletonComponent;
    this.savedStateHandle = savedStateHandle;
    this.viewModelLifecycle = viewModelLifecycle;
  }

  @Override
  public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
    Map<String, javax.inject.Provider<ViewModel>> map = new HashMap<>();
    for (int i = 0; i < VIEW_MODELS.length; i++) {
      map.put(VIEW_MODELS[i], new PartialViewModelProvider(singletonComponent, this, INDEXES[i]));
    }
    return LazyClassKeyMap.of(map);
  }

  @Override
  public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
    return new HashMap<>();
  }

  /** Builds a new view model on each get(), under SwitchingProvider2's index for it. */
  static final class PartialViewModelProvider implements Provider<ViewModel> {
    private final ApplicationComponentImpl component;

    private final ViewModelComponentImpl viewModelHolder;

    private final int index;

    PartialViewModelProvider(ApplicationComponentImpl component, ViewModelComponentImpl viewModelHolder, int index) {
      this.component = component;
      this.viewModelHolder = viewModelHolder;
      this.index = index;
    }

    @Override
    public ViewModel get() {
      switch (index) {
        case 0: // com.albelia.app.presentation.ai.AiChatViewModel
        return new AiChatViewModel(component.aiChatRepositoryProvider.get(), component.sessionManager.get());

        case 1: // com.albelia.app.presentation.ai.AiUsageViewModel
        return new AiUsageViewModel(component.aiChatRepositoryProvider.get());

        case 6: // com.albelia.app.presentation.ai.FavoritesViewModel
        return new FavoritesViewModel(component.aiChatRepositoryProvider.get());

        case 15: // com.albelia.app.presentation.ai.MyStuffViewModel
        return new MyStuffViewModel(component.aiChatRepositoryProvider.get());

        case 16: // com.albelia.app.presentation.navigation.NavConfigViewModel
        return new NavConfigViewModel(component.navConfigRepositoryProvider.get());

        case 19: // com.albelia.app.presentation.passcode_details.PasscodeDetailsViewModel
        return new PasscodeDetailsViewModel(component.authRepositoryProvider.get(), component.sessionManager.get());

        case 20: // com.albelia.app.presentation.passcode.PasscodeViewModel
        return new PasscodeViewModel(component.authRepositoryProvider.get(), component.sessionManager.get(), ApplicationContextModule_ProvideApplicationFactory.provideApplication(component.applicationContextModule));

        case 31: // com.albelia.app.presentation.splash.SplashViewModel
        return new SplashViewModel(component.authRepositoryProvider.get(), component.sessionManager.get(), ApplicationContextModule_ProvideApplicationFactory.provideApplication(component.applicationContextModule), component.localNotifier.get());

        case 23: // com.albelia.app.presentation.radio.RadioViewModel
        return new RadioViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule), component.radioRepositoryImplProvider.get(), component.playerPreferencesProvider.get(), component.searchHistoryRepositoryProvider.get(), component.localSearchHistoryStoreProvider.get());
        // Live TV
        case 2: // com.albelia.app.presentation.channels.ChannelViewModel
        return new com.albelia.app.presentation.channels.ChannelViewModel(component.contentRepositoryProvider.get(), component.channelViewModeStore.get(), viewModelHolder.savedStateHandle);

        case 5: // com.albelia.app.presentation.events.EventViewModel
        return new com.albelia.app.presentation.events.EventViewModel(component.eventRepositoryProvider.get(), component.settingsRepositoryProvider.get());

        case 26: // com.albelia.app.presentation.search.SearchViewModel
        return new com.albelia.app.presentation.search.SearchViewModel(component.apiService.get(), component.searchHistoryRepositoryProvider.get(), component.localSearchHistoryStoreProvider.get());

        case 36: // com.albelia.app.presentation.xtream.XtreamViewModel
        return new com.albelia.app.presentation.xtream.XtreamViewModel();

        case 22: // com.albelia.app.presentation.player.PlayerViewModel
        return new com.albelia.app.presentation.player.PlayerViewModel(component.contentRepositoryProvider.get(), component.apiService.get(), component.playerPreferencesProvider.get(), component.videoPlayerManagerProvider.get(), ApplicationContextModule_ProvideApplicationFactory.provideApplication(component.applicationContextModule));

        case 9: // com.albelia.app.presentation.player.ModernPlayerViewModel
        return new com.albelia.app.presentation.player.ModernPlayerViewModel(component.apiService.get());

        case 8: // com.albelia.app.presentation.home.HomeViewModel
        return new com.albelia.app.presentation.home.HomeViewModel(component.contentRepositoryProvider.get(), component.homeContentCache.get(), component.movieRepositoryProvider.get(), component.settingsRepositoryProvider.get(), component.youtubeRepositoryProvider.get());
        case 30: // com.albelia.app.presentation.youtube.shorts.ShortsViewModel
        return new ShortsViewModel(component.shortsRepositoryProvider.get(), component.watchLaterStore.get(), component.youtubeVideoRepositoryProvider.get());

        case 37: // com.albelia.app.presentation.youtube.YoutubeChannelViewModel
        return new YoutubeChannelViewModel(component.youtubeChannelRepositoryProvider.get(), component.subscriptionsStore.get(), component.youtubeRepositoryProvider.get());

        case 40: // com.albelia.app.presentation.youtube.playlist.YoutubePlaylistViewModel
        return new YoutubePlaylistViewModel(viewModelHolder.savedStateHandle, component.youtubeRepositoryProvider.get());

        case 39: // com.albelia.app.presentation.youtube.YoutubePlayerViewModel
        return new YoutubePlayerViewModel(component.youtubeVideoRepositoryProvider.get(), component.youtubePlayerManagerProvider.get(), component.watchLaterStore.get(), component.youtubePlaylistStore.get(), component.youtubeRepositoryProvider.get(), component.filterPreferencesStore.get(), ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));

        case 38: // com.albelia.app.presentation.youtube.YoutubeHomeViewModel
        return new YoutubeHomeViewModel(component.youtubeRepositoryProvider.get(), component.subscriptionsStore.get(), component.filterPreferencesStore.get(), component.shortsRepositoryProvider.get(), component.youtubeVideoRepositoryProvider.get(), component.newPipeHomeFeedRepositoryProvider.get(), component.watchHistoryStore.get(), component.searchHistoryStoreProvider.get(), component.searchHistoryRepositoryProvider.get(), component.youtubePlayerManagerProvider.get());
        case 11: // com.albelia.app.presentation.movie.MovieHomeViewModel
        return new MovieHomeViewModel(component.movieRepositoryProvider.get(), component.nollywoodRepositoryProvider.get(), component.savedShortsRepositoryProvider.get(), component.continueWatchingRepositoryProvider.get());

        case 7: // com.albelia.app.presentation.movie.GenreTopViewModel
        return new GenreTopViewModel(component.nollywoodRepositoryProvider.get());

        case 10: // com.albelia.app.presentation.movie.MovieFilterViewModel
        return new MovieFilterViewModel(component.nollywoodRepositoryProvider.get());

        case 17: // com.albelia.app.presentation.movie.NollywoodViewModel
        return new NollywoodViewModel(component.nollywoodRepositoryProvider.get());

        case 24: // com.albelia.app.presentation.movie.RankingViewModel
        return new RankingViewModel(component.movieRepositoryProvider.get());

        case 14: // com.albelia.app.presentation.movie.MyShortsListViewModel
        return new MyShortsListViewModel(component.savedShortsRepositoryProvider.get());

        case 32: // com.albelia.app.presentation.movie.StaffDetailViewModel
        return new StaffDetailViewModel(component.movieRepositoryProvider.get());

        case 34: // com.albelia.app.presentation.movie.WatchHistoryViewModel
        return new WatchHistoryViewModel(component.continueWatchingRepositoryProvider.get());

        case 25: // com.albelia.app.presentation.reels.ReelsPlayerViewModel
        return new ReelsPlayerViewModel(component.reelRepositoryProvider.get(), component.downloadManager.get(), component.shareConfigRepositoryProvider.get());

        case 29: // com.albelia.app.presentation.movie.ShortsPlayerViewModel
        return new com.albelia.app.presentation.movie.ShortsPlayerViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule), component.movieRepositoryProvider.get(), component.downloadManager.get(), component.savedShortsRepositoryProvider.get(), component.shareConfigRepositoryProvider.get(), component.coinRepositoryProvider.get(), component.paymentRepositoryProvider.get());

        case 12: // com.albelia.app.presentation.movie.MovieSearchViewModel
        return new MovieSearchViewModel(component.movieRepositoryProvider.get(), component.searchHistoryStoreProvider.get(), component.searchHistoryRepositoryProvider.get());

        case 27: // com.albelia.app.presentation.movie.SeriesDetailViewModel
        return new SeriesDetailViewModel(component.movieRepositoryProvider.get(), component.downloadManager.get(), component.playerPreferencesProvider.get(), component.continueWatchingRepositoryProvider.get());
        case 18: // com.albelia.app.presentation.settings.NotificationManagerViewModel
        return new NotificationManagerViewModel(component.notificationPreferences.get(), component.fcmTopicManager.get());

        // WhatsApp status saver
        case 33: // com.albelia.app.presentation.whatsapp.StatusViewModel
        return new com.albelia.app.presentation.whatsapp.StatusViewModel(dagger.internal.Preconditions.checkNotNullFromProvides(com.albelia.app.di.StatusUseCaseModule.INSTANCE.provideScanStatusesUseCase(component.statusRepositoryProvider.get(), component.preferencesRepositoryProvider.get(), component.storageAccessManagerProvider.get())), dagger.internal.Preconditions.checkNotNullFromProvides(com.albelia.app.di.StatusUseCaseModule.INSTANCE.provideDownloadStatusUseCase(component.statusRepositoryProvider.get(), component.preferencesRepositoryProvider.get())), dagger.internal.Preconditions.checkNotNullFromProvides(com.albelia.app.di.StatusUseCaseModule.INSTANCE.provideDeleteStatusUseCase(component.statusRepositoryProvider.get())), component.storageAccessManagerProvider.get(), component.preferencesRepositoryProvider.get(), viewModelHolder.savedStateHandle);

        case 35: // com.albelia.app.presentation.settings.WhatsAppSettingsViewModel
        return new com.albelia.app.presentation.settings.WhatsAppSettingsViewModel(component.preferencesRepositoryProvider.get(), component.storageAccessManagerProvider.get());

        case 28: // com.albelia.app.presentation.settings.SettingsViewModel
        return new SettingsViewModel(component.authRepositoryProvider.get(), component.settingsRepositoryProvider.get(), component.sessionManager.get(), component.playerPreferencesProvider.get(), component.fcmTopicManager.get(), component.shareConfigRepositoryProvider.get(), component.whatsappSupportRepositoryProvider.get());
        // Live TV
        case 4: // com.albelia.app.presentation.downloads.DownloadViewModel
        return new DownloadViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(component.applicationContextModule), component.downloadManager.get());

        case 13: // com.albelia.app.presentation.music.MusicPlayerViewModel
        return new com.albelia.app.presentation.music.MusicPlayerViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule), component.musicRepositoryProvider.get(), component.localPlaylistRepositoryProvider.get(), component.playlistMigrationServiceProvider.get(), component.audioEngineProvider.get(), component.gson.get(), component.musicPreferencesDataStoreProvider.get(), component.downloadManager.get(), component.provideLocalMediaDaoProvider.get(), component.queueStorageProvider.get(), component.youtubeVideoRepositoryProvider.get(), component.newPipeMusicChartsRepositoryProvider.get(), component.newPipeMusicRepositoryProvider.get(), component.innertubeMusicServiceProvider.get(), component.searchHistoryRepositoryProvider.get(), component.localSearchHistoryStoreProvider.get());

        // payments
        case 21: // com.albelia.app.presentation.payments.PaymentViewModel
        return new com.albelia.app.presentation.payments.PaymentViewModel(component.paymentRepositoryProvider.get(), component.sessionManager.get(), ApplicationContextModule_ProvideApplicationFactory.provideApplication(component.applicationContextModule), component.whatsappSupportRepositoryProvider.get());

        case 3: // com.albelia.app.presentation.coin.CoinStoreViewModel
        return new com.albelia.app.presentation.coin.CoinStoreViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule), component.coinRepositoryProvider.get(), component.paymentRepositoryProvider.get(), component.localNotifier.get());

        default: throw new AssertionError(index);
      }
    }
  }
}
