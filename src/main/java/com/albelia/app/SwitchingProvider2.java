/*
 * Creates view model instances on demand for a Hilt-style dependency graph, one class per integer
 * index. Each instance holds an application-wide component and a view-model-scoped holder, both
 * fixed at construction. Its get() switches on the stored index and calls one constructor, pulling
 * dependencies from those two objects. Most dependencies come from provider fields on the
 * application component, while the saved-state handle, and for one view model the singleton
 * component, come from the holder. Nothing is cached here, so callers get a fresh view model on
 * every get() call, and the index must be one of the values the switch handles.
 */
package com.albelia.app;

import com.albelia.app.di.StatusUseCaseModule;
import com.albelia.app.presentation.ai.AiChatViewModel;
import com.albelia.app.presentation.ai.AiUsageViewModel;
import com.albelia.app.presentation.ai.FavoritesViewModel;
import com.albelia.app.presentation.ai.MyStuffViewModel;
import com.albelia.app.presentation.channels.ChannelViewModel;
import com.albelia.app.presentation.coin.CoinStoreViewModel;
import com.albelia.app.presentation.downloads.DownloadViewModel;
import com.albelia.app.presentation.events.EventViewModel;
import com.albelia.app.presentation.home.HomeViewModel;
import com.albelia.app.presentation.movie.GenreTopViewModel;
import com.albelia.app.presentation.movie.MovieFilterViewModel;
import com.albelia.app.presentation.movie.MovieHomeViewModel;
import com.albelia.app.presentation.movie.MovieSearchViewModel;
import com.albelia.app.presentation.movie.MyShortsListViewModel;
import com.albelia.app.presentation.movie.NollywoodViewModel;
import com.albelia.app.presentation.movie.RankingViewModel;
import com.albelia.app.presentation.movie.SeriesDetailViewModel;
import com.albelia.app.presentation.movie.ShortsPlayerViewModel;
import com.albelia.app.presentation.movie.StaffDetailViewModel;
import com.albelia.app.presentation.movie.WatchHistoryViewModel;
import com.albelia.app.presentation.music.MusicPlayerViewModel;
import com.albelia.app.presentation.navigation.NavConfigViewModel;
import com.albelia.app.presentation.passcode.PasscodeViewModel;
import com.albelia.app.presentation.passcode_details.PasscodeDetailsViewModel;
import com.albelia.app.presentation.payments.PaymentViewModel;
import com.albelia.app.presentation.player.ModernPlayerViewModel;
import com.albelia.app.presentation.player.PlayerViewModel;
import com.albelia.app.presentation.radio.RadioViewModel;
import com.albelia.app.presentation.reels.ReelsPlayerViewModel;
import com.albelia.app.presentation.search.SearchViewModel;
import com.albelia.app.presentation.settings.NotificationManagerViewModel;
import com.albelia.app.presentation.settings.SettingsViewModel;
import com.albelia.app.presentation.settings.WhatsAppSettingsViewModel;
import com.albelia.app.presentation.splash.SplashViewModel;
import com.albelia.app.presentation.whatsapp.StatusViewModel;
import com.albelia.app.presentation.xtream.XtreamViewModel;
import com.albelia.app.presentation.youtube.YoutubeChannelViewModel;
import com.albelia.app.presentation.youtube.YoutubeHomeViewModel;
import com.albelia.app.presentation.youtube.YoutubePlayerViewModel;
import com.albelia.app.presentation.youtube.playlist.YoutubePlaylistViewModel;
import com.albelia.app.presentation.youtube.shorts.ShortsViewModel;

import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

// Builds the view model selected by index from the application and view model component bindings.
public final class SwitchingProvider2 implements Provider {
      /**
       * Application-level graph that supplies repositories, stores, managers and the application
       * context module to every case except index 36. Each access calls get() on one of its
       * provider fields at the moment the view model is built, not when this provider is created.
       */
      public final ApplicationComponentImpl component;

      /**
       * View-model-scoped holder, read only by cases 2, 33 and 40, which need its
       * savedStateHandle. Case 33 also reads its singletonComponent to build the status use cases.
       */
      public final ViewModelComponentImpl viewModelHolder;

      /**
       * Selects which view model get() constructs; valid values run from 0 through 40 with no
       * gaps, and any other value fails only when get() runs, not here.
       */
      public final int index;

      /**
       * Stores the three values without checking them, so an out-of-range index or a null
       * component only surfaces later as an exception from get(), for whichever case reads it.
       */
      public SwitchingProvider2(ApplicationComponentImpl component, ViewModelComponentImpl viewModelHolder, int index) {
        this.component = component;
        this.viewModelHolder = viewModelHolder;
        this.index = index;
      }

      /**
       * Called each time the bound view model is requested. Every branch runs a new constructor,
       * so two calls with the same index return two distinct objects, whatever the providers
       * themselves return.
       */
      @Override
      public final Object get() {
        // Each case passes arguments in the exact order of that view model's constructor. The
        // compiler checks only their types, so reordering two arguments of the same type would
        // still compile but wire the wrong dependency. Example: index 1 calls
        // aiChatRepositoryProvider.get() once and returns a new AiUsageViewModel built from that
        // repository.
        switch (index) {
          case 0: // com.albelia.app.presentation.ai.AiChatViewModel 
          // Indices 19, 20, 21, 28 and 31 read the same sessionManager field as this case.
          return new AiChatViewModel(component.aiChatRepositoryProvider.get(), component.sessionManager.get());

          case 1: // com.albelia.app.presentation.ai.AiUsageViewModel 
          return new AiUsageViewModel(component.aiChatRepositoryProvider.get());

          case 2: // com.albelia.app.presentation.channels.ChannelViewModel 
          // First of three cases that combine application bindings with the holder's
          // savedStateHandle, the handle held for this view model scope rather than anything from
          // the application graph.
          return new ChannelViewModel(component.contentRepositoryProvider.get(), component.channelViewModeStore.get(), viewModelHolder.savedStateHandle);

          case 3: // com.albelia.app.presentation.coin.CoinStoreViewModel 
          // provideContext is called on applicationContextModule at each construction instead of
          // going through a provider field. Cases 4, 13, 23, 29 and 39 do the same, while 20, 21,
          // 22 and 31 use provideApplication from the same module to get the Application object.
          // This case and index 29 both take the coin and payment repositories together.
          return new CoinStoreViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule), component.coinRepositoryProvider.get(), component.paymentRepositoryProvider.get(), component.localNotifier.get());

          case 4: // com.albelia.app.presentation.downloads.DownloadViewModel 
          return new DownloadViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule), component.downloadManager.get());

          case 5: // com.albelia.app.presentation.events.EventViewModel 
          return new EventViewModel(component.eventRepositoryProvider.get(), component.settingsRepositoryProvider.get());

          case 6: // com.albelia.app.presentation.ai.FavoritesViewModel 
          // Indices 1, 6 and 15 each take only aiChatRepositoryProvider, so changing that binding
          // affects all three alongside index 0.
          return new FavoritesViewModel(component.aiChatRepositoryProvider.get());

          case 7: // com.albelia.app.presentation.movie.GenreTopViewModel 
          return new GenreTopViewModel(component.nollywoodRepositoryProvider.get());

          case 8: // com.albelia.app.presentation.home.HomeViewModel 
          return new HomeViewModel(component.contentRepositoryProvider.get(), component.homeContentCache.get(), component.movieRepositoryProvider.get(), component.settingsRepositoryProvider.get(), component.youtubeRepositoryProvider.get());

          case 9: // com.albelia.app.presentation.player.ModernPlayerViewModel 
          return new ModernPlayerViewModel(component.apiService.get());

          case 10: // com.albelia.app.presentation.movie.MovieFilterViewModel 
          // Indices 7, 10 and 17 each depend on nothing but nollywoodRepositoryProvider, and index
          // 11 also reads it.
          return new MovieFilterViewModel(component.nollywoodRepositoryProvider.get());

          case 11: // com.albelia.app.presentation.movie.MovieHomeViewModel 
          return new MovieHomeViewModel(component.movieRepositoryProvider.get(), component.nollywoodRepositoryProvider.get(), component.savedShortsRepositoryProvider.get(), component.continueWatchingRepositoryProvider.get());

          case 12: // com.albelia.app.presentation.movie.MovieSearchViewModel 
          // Uses searchHistoryStoreProvider, a different field from the
          // localSearchHistoryStoreProvider that cases 13, 23 and 26 pass next to the same
          // searchHistoryRepositoryProvider; index 38 also uses searchHistoryStoreProvider.
          return new MovieSearchViewModel(component.movieRepositoryProvider.get(), component.searchHistoryStoreProvider.get(), component.searchHistoryRepositoryProvider.get());

          case 13: // com.albelia.app.presentation.music.MusicPlayerViewModel 
          // The largest constructor here, with sixteen arguments. Java evaluates each provider's
          // get() left to right before the constructor runs, so if any one of them throws, no view
          // model is created and the exception reaches the caller of get().
          return new MusicPlayerViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule), component.musicRepositoryProvider.get(), component.localPlaylistRepositoryProvider.get(), component.playlistMigrationServiceProvider.get(), component.audioEngineProvider.get(), component.gson.get(), component.musicPreferencesDataStoreProvider.get(), component.downloadManager.get(), component.provideLocalMediaDaoProvider.get(), component.queueStorageProvider.get(), component.youtubeVideoRepositoryProvider.get(), component.newPipeMusicChartsRepositoryProvider.get(), component.newPipeMusicRepositoryProvider.get(), component.innertubeMusicServiceProvider.get(), component.searchHistoryRepositoryProvider.get(), component.localSearchHistoryStoreProvider.get());

          case 14: // com.albelia.app.presentation.movie.MyShortsListViewModel 
          return new MyShortsListViewModel(component.savedShortsRepositoryProvider.get());

          case 15: // com.albelia.app.presentation.ai.MyStuffViewModel 
          return new MyStuffViewModel(component.aiChatRepositoryProvider.get());

          case 16: // com.albelia.app.presentation.navigation.NavConfigViewModel 
          return new NavConfigViewModel(component.navConfigRepositoryProvider.get());

          case 17: // com.albelia.app.presentation.movie.NollywoodViewModel 
          return new NollywoodViewModel(component.nollywoodRepositoryProvider.get());

          case 18: // com.albelia.app.presentation.settings.NotificationManagerViewModel 
          // fcmTopicManager is also passed to SettingsViewModel at index 28.
          return new NotificationManagerViewModel(component.notificationPreferences.get(), component.fcmTopicManager.get());

          case 19: // com.albelia.app.presentation.passcode_details.PasscodeDetailsViewModel 
          return new PasscodeDetailsViewModel(component.authRepositoryProvider.get(), component.sessionManager.get());

          case 20: // com.albelia.app.presentation.passcode.PasscodeViewModel 
          return new PasscodeViewModel(component.authRepositoryProvider.get(), component.sessionManager.get(), ApplicationContextModule_ProvideApplicationFactory.provideApplication(component.applicationContextModule));

          case 21: // com.albelia.app.presentation.payments.PaymentViewModel 
          return new PaymentViewModel(component.paymentRepositoryProvider.get(), component.sessionManager.get(), ApplicationContextModule_ProvideApplicationFactory.provideApplication(component.applicationContextModule), component.whatsappSupportRepositoryProvider.get());

          case 22: // com.albelia.app.presentation.player.PlayerViewModel 
          return new PlayerViewModel(component.contentRepositoryProvider.get(), component.apiService.get(), component.playerPreferencesProvider.get(), component.videoPlayerManagerProvider.get(), ApplicationContextModule_ProvideApplicationFactory.provideApplication(component.applicationContextModule));

          case 23: // com.albelia.app.presentation.radio.RadioViewModel 
          return new RadioViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule), component.radioRepositoryImplProvider.get(), component.playerPreferencesProvider.get(), component.searchHistoryRepositoryProvider.get(), component.localSearchHistoryStoreProvider.get());

          case 24: // com.albelia.app.presentation.movie.RankingViewModel 
          return new RankingViewModel(component.movieRepositoryProvider.get());

          case 25: // com.albelia.app.presentation.reels.ReelsPlayerViewModel 
          // shareConfigRepositoryProvider feeds this case and indices 28 and 29. downloadManager
          // is shared with 4, 13, 27 and 29.
          return new ReelsPlayerViewModel(component.reelRepositoryProvider.get(), component.downloadManager.get(), component.shareConfigRepositoryProvider.get());

          case 26: // com.albelia.app.presentation.search.SearchViewModel 
          return new SearchViewModel(component.apiService.get(), component.searchHistoryRepositoryProvider.get(), component.localSearchHistoryStoreProvider.get());

          case 27: // com.albelia.app.presentation.movie.SeriesDetailViewModel 
          return new SeriesDetailViewModel(component.movieRepositoryProvider.get(), component.downloadManager.get(), component.playerPreferencesProvider.get(), component.continueWatchingRepositoryProvider.get());

          case 28: // com.albelia.app.presentation.settings.SettingsViewModel 
          return new SettingsViewModel(component.authRepositoryProvider.get(), component.settingsRepositoryProvider.get(), component.sessionManager.get(), component.playerPreferencesProvider.get(), component.fcmTopicManager.get(), component.shareConfigRepositoryProvider.get(), component.whatsappSupportRepositoryProvider.get());

          case 29: // com.albelia.app.presentation.movie.ShortsPlayerViewModel 
          // Seven dependencies, built from the same context call and coin and payment repositories
          // as index 3, plus movie, download, saved-shorts and share-config bindings.
          return new ShortsPlayerViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule), component.movieRepositoryProvider.get(), component.downloadManager.get(), component.savedShortsRepositoryProvider.get(), component.shareConfigRepositoryProvider.get(), component.coinRepositoryProvider.get(), component.paymentRepositoryProvider.get());

          case 30: // com.albelia.app.presentation.youtube.shorts.ShortsViewModel 
          return new ShortsViewModel(component.shortsRepositoryProvider.get(), component.watchLaterStore.get(), component.youtubeVideoRepositoryProvider.get());

          case 31: // com.albelia.app.presentation.splash.SplashViewModel 
          return new SplashViewModel(component.authRepositoryProvider.get(), component.sessionManager.get(), ApplicationContextModule_ProvideApplicationFactory.provideApplication(component.applicationContextModule), component.localNotifier.get());

          case 32: // com.albelia.app.presentation.movie.StaffDetailViewModel 
          return new StaffDetailViewModel(component.movieRepositoryProvider.get());

          case 33: // com.albelia.app.presentation.whatsapp.StatusViewModel 
          // Three use cases are built here rather than taken from provider fields.
          // StatusUseCaseModule.INSTANCE is called with repositories from
          // viewModelHolder.singletonComponent, and Dagger's checkNotNullFromProvides throws if a
          // module method returns null. statusRepositoryProvider.get() runs three times and
          // preferencesRepositoryProvider.get() twice for this one view model, and the use cases
          // are recreated on every get(). The trailing storage manager and preferences repository
          // come from component instead, followed by the holder's savedStateHandle.
          return new StatusViewModel(Preconditions.checkNotNullFromProvides(StatusUseCaseModule.INSTANCE.provideScanStatusesUseCase(viewModelHolder.singletonComponent.statusRepositoryProvider.get(), viewModelHolder.singletonComponent.preferencesRepositoryProvider.get(), viewModelHolder.singletonComponent.storageAccessManagerProvider.get())), Preconditions.checkNotNullFromProvides(StatusUseCaseModule.INSTANCE.provideDownloadStatusUseCase(viewModelHolder.singletonComponent.statusRepositoryProvider.get(), viewModelHolder.singletonComponent.preferencesRepositoryProvider.get())), Preconditions.checkNotNullFromProvides(StatusUseCaseModule.INSTANCE.provideDeleteStatusUseCase(viewModelHolder.singletonComponent.statusRepositoryProvider.get())), component.storageAccessManagerProvider.get(), component.preferencesRepositoryProvider.get(), viewModelHolder.savedStateHandle);

          case 34: // com.albelia.app.presentation.movie.WatchHistoryViewModel 
          return new WatchHistoryViewModel(component.continueWatchingRepositoryProvider.get());

          case 35: // com.albelia.app.presentation.settings.WhatsAppSettingsViewModel 
          // Uses the same two component fields that index 33 passes directly, in the opposite
          // order.
          return new WhatsAppSettingsViewModel(component.preferencesRepositoryProvider.get(), component.storageAccessManagerProvider.get());

          case 36: // com.albelia.app.presentation.xtream.XtreamViewModel 
          // The only case with no dependencies, so it touches neither component nor
          // viewModelHolder.
          return new XtreamViewModel();

          case 37: // com.albelia.app.presentation.youtube.YoutubeChannelViewModel 
          return new YoutubeChannelViewModel(component.youtubeChannelRepositoryProvider.get(), component.subscriptionsStore.get(), component.youtubeRepositoryProvider.get());

          case 38: // com.albelia.app.presentation.youtube.YoutubeHomeViewModel 
          // Ten dependencies. It shares subscriptionsStore with index 37, and
          // youtubePlayerManagerProvider and filterPreferencesStore with index 39.
          return new YoutubeHomeViewModel(component.youtubeRepositoryProvider.get(), component.subscriptionsStore.get(), component.filterPreferencesStore.get(), component.shortsRepositoryProvider.get(), component.youtubeVideoRepositoryProvider.get(), component.newPipeHomeFeedRepositoryProvider.get(), component.watchHistoryStore.get(), component.searchHistoryStoreProvider.get(), component.searchHistoryRepositoryProvider.get(), component.youtubePlayerManagerProvider.get());

          case 39: // com.albelia.app.presentation.youtube.YoutubePlayerViewModel 
          return new YoutubePlayerViewModel(component.youtubeVideoRepositoryProvider.get(), component.youtubePlayerManagerProvider.get(), component.watchLaterStore.get(), component.youtubePlaylistStore.get(), component.youtubeRepositoryProvider.get(), component.filterPreferencesStore.get(), ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));

          case 40: // com.albelia.app.presentation.youtube.playlist.YoutubePlaylistViewModel 
          // Here savedStateHandle comes first in the argument list, unlike cases 2 and 33, where
          // it is last.
          return new YoutubePlaylistViewModel(viewModelHolder.savedStateHandle, component.youtubeRepositoryProvider.get());

          // Reached for any index outside 0 to 40, such as 41 or -1. The AssertionError carries
          // the bad index as its message, so the failing binding can be identified from the stack
          // trace.
          default: throw new AssertionError(index);
        }
      }
    }
