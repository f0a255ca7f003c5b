/*
 * Wires the app's object graph as a tree. The application component creates one provider per
 * binding in initialize(). The retained, activity, view model and service components, and their
 * builders, keep a reference to it and read its provider fields directly, so every level hands out
 * the same singletons. A retained component comes from retainedComponentBuilder() and an activity
 * component from the retained one; view model components come from the activity's factory, and
 * services get theirs from serviceComponentBuilder(). Every builder needs its seed before build(),
 * or build() throws. Wiring constructs nothing: each object is built at the first get() on its
 * provider.
 */
package com.albelia.app;

import app.data.cache.ContinueWatchingDao;
import app.data.cache.SavedShortsDao;
import com.albelia.app.data.local.ContinueWatchingDatabase;
import com.albelia.app.data.local.ShortsDatabase;
import com.albelia.app.data.remote.UpstreamMovieService;
import com.albelia.app.data.repository.ContinueWatchingRepository;
import com.albelia.app.data.repository.MovieRepositoryImpl;
import com.albelia.app.data.repository.NollywoodRepositoryImpl;
import com.albelia.app.data.repository.SavedShortsRepository;
import android.app.Activity;
import android.app.Service;

import androidx.lifecycle.SavedStateHandle;
import androidx.hilt.work.HiltWorkerFactory;

import com.albelia.app.core.analytics.AnalyticsTracker;
import com.albelia.app.core.auth.PasscodeRefreshManager;
import com.albelia.app.core.coin.CoinSignatureInterceptor;
import com.albelia.app.core.crypto.AesSessionManager;
import com.albelia.app.core.crypto.CryptoInterceptor;
import com.albelia.app.core.crypto.CryptoSessionStore;
import com.albelia.app.core.crypto.RsaKeyManager;
import com.albelia.app.core.datastore.NotificationPreferences;
import com.albelia.app.core.datastore.PlayerPreferences;
import com.albelia.app.core.datastore.SessionManager;
import com.albelia.app.core.network.ApiService;
import com.albelia.app.core.network.CryptoHandshakeService;
import com.albelia.app.core.update.AppUpdateManager;
import com.albelia.app.data.download.DownloadDatabase;
import com.albelia.app.data.download.DownloadRepository;
import com.albelia.app.data.repository.AppUpdateRepositoryImpl;
import com.albelia.app.data.repository.AuthRepositoryImpl;
import com.albelia.app.data.local.InAppMessageStore;
import com.albelia.app.data.repository.SettingsRepositoryImpl;
import com.albelia.app.data.repository.ShareConfigRepository;
import com.albelia.app.data.repository.WhatsappSupportRepository;
import com.albelia.app.data.repository.AiChatRepositoryImpl;
import com.albelia.app.data.repository.NavConfigRepositoryImpl;
import com.albelia.app.data.repository.RadioRepositoryImpl;
import com.albelia.app.player.youtube.YoutubePlayerManager;
import com.albelia.app.presentation.youtube.DownloadManagerEntryPoint;
import com.albelia.app.service.AppUpdateDownloadService;
import com.albelia.app.service.AppUpdateDownloadService_GeneratedInjector;
import com.albelia.app.service.AppUpdateDownloadService_MembersInjector;
import com.albelia.app.service.DreamBoxFirebaseMessagingService;
import com.albelia.app.service.DreamBoxFirebaseMessagingService_GeneratedInjector;
import com.albelia.app.service.DreamBoxFirebaseMessagingService_MembersInjector;
import com.albelia.app.service.FcmTopicManager;
import com.albelia.app.service.DownloadActionReceiver;
import com.albelia.app.service.DownloadActionReceiver_GeneratedInjector;
import com.albelia.app.service.DownloadActionReceiver_MembersInjector;
import com.albelia.app.service.DownloadManager;
import com.albelia.app.service.DownloadWorker_AssistedFactory;
import com.albelia.app.service.DownloadWorker_AssistedFactory_Impl;
import com.albelia.app.service.DownloadWorker_Factory;
import com.albelia.app.service.LocalNotifier;
import com.albelia.app.service.RadioPlaybackService;
import com.albelia.app.service.RadioPlaybackService_GeneratedInjector;
import com.albelia.app.service.YoutubePlaybackService;
import com.albelia.app.service.YoutubePlaybackService_GeneratedInjector;
import com.albelia.app.service.MusicPlayerService;
import com.albelia.app.service.MusicPlayerService_GeneratedInjector;
import api.MusicApi;
import app.cache.DownloadedSongDao;
import app.cache.LocalMediaDao;
import cache.LocalPlaylistDao;
import com.albelia.app.data.cache.MusicDatabase;
import com.albelia.app.data.cache.MusicPreferencesDataStore;
import com.albelia.app.data.migration.PlaylistMigrationService;
import com.albelia.app.data.music.InnertubeMusicService;
import com.albelia.app.data.queue.QueueStorage;
import com.albelia.app.data.repository.LocalPlaylistRepository;
import com.albelia.app.data.repository.LocalSearchHistoryStore;
import com.albelia.app.data.repository.NewPipeMusicChartsRepository;
import com.albelia.app.data.repository.NewPipeMusicRepository;
import com.albelia.app.domain.repository.MusicRepository;
import com.albelia.app.player.AudioEngine;
import com.albelia.app.service.YoutubePlaybackService_MembersInjector;
import com.google.gson.Gson;

import app.download.DownloadTaskDao;

import java.util.Collections;
import api.NavConfigApiService;

import java.util.HashMap;
import java.util.Map;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import api.YoutubeApiService;
import com.albelia.app.data.local.SubscriptionsStore;
import com.albelia.app.data.local.WatchHistoryStore;
import com.albelia.app.data.local.WatchLaterStore;
import com.albelia.app.data.repository.ShortsRepositoryImpl;
import com.albelia.app.data.repository.YoutubeChannelRepositoryImpl;
import com.albelia.app.data.repository.YoutubeRepositoryImpl;
import com.albelia.app.data.repository.YoutubeVideoRepositoryImpl;
import com.albelia.app.data.local.FilterPreferencesStore;
import com.albelia.app.data.local.YoutubePlaylistStore;
import com.albelia.app.data.repository.NewPipeHomeFeedRepository;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * The singleton component, written by hand in the style Dagger generates (no annotation processing
 * here). Provider fields carry the names that SwitchingProvider (…Provider) and SwitchingProvider2
 * (short names) read; {@link SwitchingProvider} builds each binding under its id.
 */
public final class ApplicationComponentImpl implements GeneratedComponent,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    ServiceComponentManager.ServiceComponentBuilderEntryPoint, DownloadManagerEntryPoint,
    DownloadActionReceiver_GeneratedInjector, App_GeneratedInjector,
    com.albelia.app.player.SeriesPlayerManagerEntryPoint, com.albelia.app.presentation.movie.ShortsPlayerManagerEntryPoint,
    com.albelia.app.presentation.youtube.PlayerScreenEntryPoint, com.albelia.app.presentation.auth.YtmLoginEntryPoint {
  /**
   * Public and final, set once in the constructor before initialize() runs.
   */
  public final ApplicationContextModule applicationContextModule;

  /**
   * Provider fields are package-private so SwitchingProvider and the child components can read
   * them. They are null until initialize() assigns them, so nothing may call get() on them before
   * the constructor returns.
   */
  Provider<Retrofit> retrofitProvider;
  /**
   * There are three separate OkHttpClient bindings: this one, plainOkHttpClientProvider and
   * downloadOkHttpClientProvider. Each is its own singleton, and a consumer gets whichever
   * provider it is handed, not one shared client.
   */
  Provider<OkHttpClient> provideOkHttpClientProvider;
  Provider<SessionManager> sessionManagerProvider;
  Provider<CoinSignatureInterceptor> coinSignatureInterceptorProvider;
  Provider<CryptoInterceptor> cryptoInterceptorProvider;
  Provider<AesSessionManager> aesSessionManagerProvider;
  Provider<RsaKeyManager> rsaKeyManagerProvider;
  Provider<CryptoSessionStore> cryptoSessionStoreProvider;
  Provider<CryptoHandshakeService> cryptoHandshakeServiceProvider;
  Provider<OkHttpClient> plainOkHttpClientProvider;
  Provider<ApiService> apiServiceProvider;
  /**
   * One Gson for the process, also reachable under the short name gson.
   */
  Provider<Gson> gsonProvider;
  Provider<AuthRepositoryImpl> authRepositoryProvider;
  Provider<YoutubePlayerManager> youtubePlayerManagerProvider;
  Provider<PasscodeRefreshManager> passcodeRefreshManagerProvider;
  Provider<AppUpdateManager> appUpdateManagerProvider;
  Provider<AppUpdateRepositoryImpl> appUpdateRepositoryProvider;
  Provider<AnalyticsTracker> analyticsTrackerProvider;
  Provider<LocalNotifier> localNotifierProvider;
  Provider<YoutubeApiService> youtubeApiServiceProvider;
  Provider<YoutubeRepositoryImpl> youtubeRepositoryProvider;
  Provider<YoutubeVideoRepositoryImpl> youtubeVideoRepositoryProvider;
  Provider<SubscriptionsStore> subscriptionsStoreProvider;
  Provider<WatchHistoryStore> watchHistoryStoreProvider;
  Provider<WatchLaterStore> watchLaterStoreProvider;
  Provider<ShortsRepositoryImpl> shortsRepositoryProvider;
  Provider<YoutubeChannelRepositoryImpl> youtubeChannelRepositoryProvider;
  /**
   * Second names for the three store providers above. They hold the very same provider objects, so
   * both names give one instance.
   */
  Provider<SubscriptionsStore> subscriptionsStore;
  Provider<WatchLaterStore> watchLaterStore;
  Provider<WatchHistoryStore> watchHistoryStore;
  Provider<FilterPreferencesStore> filterPreferencesStore;
  Provider<NewPipeHomeFeedRepository> newPipeHomeFeedRepositoryProvider;
  Provider<YoutubePlaylistStore> youtubePlaylistStore;
  Provider<DownloadDatabase> downloadDatabaseProvider;
  Provider<DownloadTaskDao> downloadTaskDaoProvider;
  Provider<DownloadRepository> downloadRepositoryProvider;
  /**
   * Passed to DownloadWorker_Factory in initialize(), so download workers use this client.
   */
  Provider<OkHttpClient> downloadOkHttpClientProvider;
  Provider<PlayerPreferences> playerPreferencesProvider;
  Provider<DownloadManager> downloadManagerProvider;
  /**
   * Provider of the factory that builds DownloadWorker instances; injectApp puts it into the
   * worker factory map.
   */
  Provider<DownloadWorker_AssistedFactory> downloadWorker_AssistedFactoryProvider;
  Provider<AiChatRepositoryImpl> aiChatRepositoryProvider;
  Provider<NavConfigApiService> provideNavConfigApiServiceProvider;
  Provider<NavConfigRepositoryImpl> navConfigRepositoryProvider;
  // Live TV
  Provider<com.albelia.app.data.repository.ContentRepositoryImpl> contentRepositoryProvider;
  /**
   * Holds the GRID or LIST choice for the channel list. The alias channelViewModeStore shares this
   * provider.
   */
  Provider<com.albelia.app.data.local.ChannelViewModeStore> channelViewModeStoreProvider;
  Provider<com.albelia.app.data.repository.EventRepositoryImpl> eventRepositoryProvider;
  Provider<com.albelia.app.data.repository.SearchHistoryRepository> searchHistoryRepositoryProvider;

  Provider<com.albelia.app.data.local.SearchHistoryStore> searchHistoryStoreProvider;

  Provider<com.albelia.app.data.local.HomeContentCache> homeContentCache;
  Provider<com.albelia.app.player.VideoPlayerManager> videoPlayerManagerProvider;
  /**
   * Injected into MusicPlayerService, and one factory object serves the whole process.
   */
  Provider<com.albelia.app.player.DreamBoxPlayerFactory> playerFactoryProvider;
  Provider<NollywoodRepositoryImpl> nollywoodRepositoryProvider;
  Provider<UpstreamMovieService> upstreamMovieServiceProvider;
  Provider<MovieRepositoryImpl> movieRepositoryProvider;
  Provider<SavedShortsRepository> savedShortsRepositoryProvider;
  Provider<SavedShortsDao> savedShortsDaoProvider;
  Provider<ShortsDatabase> shortsDatabaseProvider;
  Provider<ContinueWatchingRepository> continueWatchingRepositoryProvider;
  Provider<ContinueWatchingDao> continueWatchingDaoProvider;
  Provider<ContinueWatchingDatabase> continueWatchingDatabaseProvider;
  Provider<com.albelia.app.player.SeriesPlayerManager> seriesPlayerManagerProvider;
  Provider<com.albelia.app.data.repository.ReelRepository> reelRepositoryProvider;
  Provider<NotificationPreferences> notificationPreferencesProvider;
  Provider<FcmTopicManager> fcmTopicManagerProvider;
  Provider<InAppMessageStore> inAppMessageStoreProvider;
  Provider<SettingsRepositoryImpl> settingsRepositoryProvider;
  Provider<WhatsappSupportRepository> whatsappSupportRepositoryProvider;
  Provider<ShareConfigRepository> shareConfigRepositoryProvider;
  // Live TV
  // music
  Provider<MusicApi> musicApiProvider;
  Provider<MusicDatabase> musicDatabaseProvider;
  Provider<DownloadedSongDao> downloadedSongDaoProvider;
  Provider<MusicRepository> musicRepositoryProvider;
  Provider<LocalMediaDao> localMediaDaoProvider;
  Provider<app.cache.LikedSongDao> likedSongDaoProvider;
  Provider<com.albelia.app.data.cache.MusicCacheRepository> musicCacheRepositoryProvider;
  Provider<musicdb.StreamCacheDao> streamCacheDaoProvider;
  Provider<app.cache.ApiCacheDao> apiCacheDaoProvider;
  Provider<com.albelia.app.data.repository.NewPipeMusicExtractor> newPipeMusicExtractorProvider;
  Provider<LocalPlaylistRepository> localPlaylistRepositoryProvider;
  Provider<LocalPlaylistDao> localPlaylistDaoProvider;
  Provider<PlaylistMigrationService> playlistMigrationServiceProvider;
  Provider<AudioEngine> audioEngineProvider;
  Provider<MusicPreferencesDataStore> musicPreferencesDataStoreProvider;
  Provider<QueueStorage> queueStorageProvider;
  Provider<NewPipeMusicChartsRepository> newPipeMusicChartsRepositoryProvider;
  Provider<InnertubeMusicService> innertubeMusicServiceProvider;
  Provider<NewPipeMusicRepository> newPipeMusicRepositoryProvider;
  Provider<LocalSearchHistoryStore> localSearchHistoryStoreProvider;
  Provider<RadioRepositoryImpl> radioRepositoryImplProvider;
  // WhatsApp status saver
  Provider<androidx.datastore.core.DataStore<androidx.datastore.preferences.core.Preferences>> statusPreferencesDataStoreProvider;
  Provider<com.albelia.app.domain.repository.PreferencesRepository> preferencesRepositoryProvider;
  Provider<com.albelia.app.data.whatsapp.StorageAccessManager> storageAccessManagerProvider;
  Provider<com.albelia.app.data.local.StatusDatabase> statusDatabaseProvider;
  Provider<cache.StatusCacheDao> statusCacheDaoProvider;
  Provider<com.albelia.app.domain.repository.StatusRepository> statusRepositoryProvider;
  // payments
  Provider<coinapi.CoinApiService> coinApiServiceProvider;
  Provider<com.albelia.app.data.repository.CoinRepositoryImpl> coinRepositoryProvider;
  Provider<com.albelia.app.data.repository.PaymentRepositoryImpl> paymentRepositoryProvider;

  // The same bindings under the names SwitchingProvider2 reads.
  Provider<SessionManager> sessionManager;
  /**
   * Short-name aliases. Each is assigned from its long-name provider in initialize() and is never
   * built on its own.
   */
  Provider<ApiService> apiService;
  Provider<Gson> gson;
  Provider<LocalNotifier> localNotifier;
  Provider<NotificationPreferences> notificationPreferences;
  Provider<FcmTopicManager> fcmTopicManager;
  Provider<com.albelia.app.data.local.ChannelViewModeStore> channelViewModeStore;
  Provider<DownloadManager> downloadManager;
  /**
   * Alias of localMediaDaoProvider, which is not wrapped in DoubleCheck, so each get() under
   * either name goes back to SwitchingProvider.
   */
  Provider<LocalMediaDao> provideLocalMediaDaoProvider;

  /**
   * Stores the module first and then wires every provider. The component is usable only after this
   * constructor returns.
   */
  ApplicationComponentImpl(ApplicationContextModule applicationContextModule) {
    this.applicationContextModule = applicationContextModule;
    initialize();
  }

  private void initialize() {
    // DoubleCheck.provider only wraps, so nothing is built here. The first get() asks
    // SwitchingProvider id 7 for a SessionManager, and every later get(), from any thread, returns
    // that object. This makes each wrapped binding one instance per application component.
    this.sessionManagerProvider = DoubleCheck.provider(new SwitchingProvider<SessionManager>(this, 7));
    this.coinSignatureInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<CoinSignatureInterceptor>(this, 8));
    this.rsaKeyManagerProvider = DoubleCheck.provider(new SwitchingProvider<RsaKeyManager>(this, 11));
    this.cryptoSessionStoreProvider = DoubleCheck.provider(new SwitchingProvider<CryptoSessionStore>(this, 12));
    // Construction waits for the first get(), so the order of these wrapped assignments does not
    // decide the order in which objects are built. Only the alias copies and the DownloadWorker
    // factory below depend on order.
    this.plainOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(this, 14));
    this.cryptoHandshakeServiceProvider = DoubleCheck.provider(new SwitchingProvider<CryptoHandshakeService>(this, 13));
    this.aesSessionManagerProvider = DoubleCheck.provider(new SwitchingProvider<AesSessionManager>(this, 10));
    this.cryptoInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<CryptoInterceptor>(this, 9));
    this.provideOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(this, 6));
    this.retrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(this, 5));
    this.apiServiceProvider = DoubleCheck.provider(new SwitchingProvider<ApiService>(this, 21));
    this.gsonProvider = DoubleCheck.provider(new SwitchingProvider<Gson>(this, 29));
    this.authRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AuthRepositoryImpl>(this, 31));
    this.youtubePlayerManagerProvider = DoubleCheck.provider(new SwitchingProvider<YoutubePlayerManager>(this, 41));
    this.passcodeRefreshManagerProvider = DoubleCheck.provider(new SwitchingProvider<PasscodeRefreshManager>(this, 43));
    this.appUpdateManagerProvider = DoubleCheck.provider(new SwitchingProvider<AppUpdateManager>(this, 44));
    this.appUpdateRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AppUpdateRepositoryImpl>(this, 45));
    this.analyticsTrackerProvider = DoubleCheck.provider(new SwitchingProvider<AnalyticsTracker>(this, 46));
    // Not wrapped in DoubleCheck, so this component keeps no LocalNotifier. Every get(), under
    // this name or under localNotifier, goes back to SwitchingProvider id 52.
    this.localNotifierProvider = new SwitchingProvider<LocalNotifier>(this, 52);
    this.youtubeApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<YoutubeApiService>(this, 60));
    this.youtubeRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<YoutubeRepositoryImpl>(this, 59));
    this.youtubeVideoRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<YoutubeVideoRepositoryImpl>(this, 75));
    this.subscriptionsStoreProvider = DoubleCheck.provider(new SwitchingProvider<SubscriptionsStore>(this, 42));
    this.watchHistoryStoreProvider = DoubleCheck.provider(new SwitchingProvider<WatchHistoryStore>(this, 89));
    this.watchLaterStoreProvider = DoubleCheck.provider(new SwitchingProvider<WatchLaterStore>(this, 90));
    this.shortsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ShortsRepositoryImpl>(this, 88));
    this.youtubeChannelRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<YoutubeChannelRepositoryImpl>(this, 94));
    // Copies the provider reference, so it must stay below the assignment of
    // subscriptionsStoreProvider; placed above it, the alias would stay null. The next two aliases
    // follow the same rule, and both names then give the one DoubleCheck instance.
    this.subscriptionsStore = subscriptionsStoreProvider;
    this.watchLaterStore = watchLaterStoreProvider;
    this.watchHistoryStore = watchHistoryStoreProvider;
    this.filterPreferencesStore = DoubleCheck.provider(new SwitchingProvider<FilterPreferencesStore>(this, 95));
    this.newPipeHomeFeedRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<NewPipeHomeFeedRepository>(this, 96));
    this.youtubePlaylistStore = DoubleCheck.provider(new SwitchingProvider<YoutubePlaylistStore>(this, 97));
    // One DownloadDatabase per application component: the DoubleCheck wrapper builds it on the
    // first get() and returns it afterwards.
    this.downloadDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<DownloadDatabase>(this, 3));
    // DAO providers here and below are left unwrapped while their databases are wrapped, so this
    // component keeps only the database instance.
    this.downloadTaskDaoProvider = new SwitchingProvider<DownloadTaskDao>(this, 2);
    this.downloadRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<DownloadRepository>(this, 1));
    this.downloadOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(this, 15));
    this.playerPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<PlayerPreferences>(this, 17));
    this.downloadManagerProvider = DoubleCheck.provider(new SwitchingProvider<DownloadManager>(this, 16));
    this.downloadManager = downloadManagerProvider;
    this.musicDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<MusicDatabase>(this, 19));
    this.downloadedSongDaoProvider = new SwitchingProvider<DownloadedSongDao>(this, 18);
    // Hands over the four provider objects as they are now, so the assignments of
    // downloadRepositoryProvider, downloadOkHttpClientProvider, downloadManagerProvider and
    // downloadedSongDaoProvider must come earlier in this method. Moved after this call, they
    // would be captured as null. Each DownloadWorker then draws its repository, its download
    // client, the DownloadManager singleton and a song DAO from these providers when it is
    // created.
    this.downloadWorker_AssistedFactoryProvider = DownloadWorker_AssistedFactory_Impl.createFactoryProvider(DownloadWorker_Factory.create(downloadRepositoryProvider, downloadOkHttpClientProvider, downloadManagerProvider, downloadedSongDaoProvider));
    this.aiChatRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AiChatRepositoryImpl>(this, 47));
    this.provideNavConfigApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<NavConfigApiService>(this, 81));
    this.navConfigRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<NavConfigRepositoryImpl>(this, 80));
    this.upstreamMovieServiceProvider = DoubleCheck.provider(new SwitchingProvider<UpstreamMovieService>(this, 56));
    this.nollywoodRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<NollywoodRepositoryImpl>(this, 55));
    this.movieRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MovieRepositoryImpl>(this, 58));
    this.shortsDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<ShortsDatabase>(this, 63));
    this.savedShortsDaoProvider = new SwitchingProvider<SavedShortsDao>(this, 62);
    this.savedShortsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SavedShortsRepository>(this, 61));
    this.continueWatchingDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<ContinueWatchingDatabase>(this, 66));
    this.continueWatchingDaoProvider = new SwitchingProvider<ContinueWatchingDao>(this, 65);
    this.continueWatchingRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ContinueWatchingRepository>(this, 64));
    this.seriesPlayerManagerProvider = DoubleCheck.provider(new SwitchingProvider<com.albelia.app.player.SeriesPlayerManager>(this, 34));
    this.reelRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<com.albelia.app.data.repository.ReelRepository>(this, 86));
    this.notificationPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<NotificationPreferences>(this, 33));
    this.fcmTopicManagerProvider = DoubleCheck.provider(new SwitchingProvider<FcmTopicManager>(this, 32));
    this.inAppMessageStoreProvider = DoubleCheck.provider(new SwitchingProvider<InAppMessageStore>(this, 40));
    this.settingsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SettingsRepositoryImpl>(this, 54));
    this.whatsappSupportRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<WhatsappSupportRepository>(this, 82));
    this.shareConfigRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ShareConfigRepository>(this, 87));
    // Short-name aliases for the notification preferences and topic manager. They are set after
    // the providers they copy, as the alias rule requires.
    this.notificationPreferences = notificationPreferencesProvider;
    this.fcmTopicManager = fcmTopicManagerProvider;
    this.musicApiProvider = DoubleCheck.provider(new SwitchingProvider<MusicApi>(this, 4));
    this.localMediaDaoProvider = new SwitchingProvider<LocalMediaDao>(this, 25);
    this.likedSongDaoProvider = new SwitchingProvider<app.cache.LikedSongDao>(this, 24);
    this.streamCacheDaoProvider = new SwitchingProvider<musicdb.StreamCacheDao>(this, 27);
    this.apiCacheDaoProvider = new SwitchingProvider<app.cache.ApiCacheDao>(this, 28);
    this.musicCacheRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<com.albelia.app.data.cache.MusicCacheRepository>(this, 26));
    this.newPipeMusicExtractorProvider = DoubleCheck.provider(new SwitchingProvider<com.albelia.app.data.repository.NewPipeMusicExtractor>(this, 30));
    this.musicRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MusicRepository>(this, 23));
    this.localPlaylistDaoProvider = new SwitchingProvider<LocalPlaylistDao>(this, 70);
    this.localPlaylistRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<LocalPlaylistRepository>(this, 69));
    this.playlistMigrationServiceProvider = DoubleCheck.provider(new SwitchingProvider<PlaylistMigrationService>(this, 71));
    this.audioEngineProvider = DoubleCheck.provider(new SwitchingProvider<AudioEngine>(this, 72));
    this.musicPreferencesDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<MusicPreferencesDataStore>(this, 73));
    this.queueStorageProvider = DoubleCheck.provider(new SwitchingProvider<QueueStorage>(this, 74));
    this.newPipeMusicChartsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<NewPipeMusicChartsRepository>(this, 76));
    this.innertubeMusicServiceProvider = DoubleCheck.provider(new SwitchingProvider<InnertubeMusicService>(this, 78));
    this.newPipeMusicRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<NewPipeMusicRepository>(this, 77));
    this.localSearchHistoryStoreProvider = DoubleCheck.provider(new SwitchingProvider<LocalSearchHistoryStore>(this, 79));
    this.radioRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<RadioRepositoryImpl>(this, 85));
    // WhatsApp status saver
    this.statusPreferencesDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<androidx.datastore.core.DataStore<androidx.datastore.preferences.core.Preferences>>(this, 38));
    this.preferencesRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<com.albelia.app.domain.repository.PreferencesRepository>(this, 37));
    this.storageAccessManagerProvider = DoubleCheck.provider(new SwitchingProvider<com.albelia.app.data.whatsapp.StorageAccessManager>(this, 36));
    this.statusDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<com.albelia.app.data.local.StatusDatabase>(this, 93));
    // Unlike the other DAO providers, the status cache DAO is wrapped, so one instance is kept for
    // the application component.
    this.statusCacheDaoProvider = DoubleCheck.provider(new SwitchingProvider<cache.StatusCacheDao>(this, 92));
    this.statusRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<com.albelia.app.domain.repository.StatusRepository>(this, 91));
    // These four short names copy providers set earlier in this method. localNotifier shares the
    // unwrapped LocalNotifier provider, so it also gives no single instance.
    this.sessionManager = sessionManagerProvider;
    this.localNotifier = localNotifierProvider;
    this.apiService = apiServiceProvider;
    this.gson = gsonProvider;
    // Live TV
    this.contentRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<com.albelia.app.data.repository.ContentRepositoryImpl>(this, 35));
    this.channelViewModeStoreProvider = DoubleCheck.provider(new SwitchingProvider<com.albelia.app.data.local.ChannelViewModeStore>(this, 48));
    this.eventRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<com.albelia.app.data.repository.EventRepositoryImpl>(this, 53));
    this.searchHistoryRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<com.albelia.app.data.repository.SearchHistoryRepository>(this, 68));
    this.searchHistoryStoreProvider = DoubleCheck.provider(new SwitchingProvider<com.albelia.app.data.local.SearchHistoryStore>(this, 67));
    this.homeContentCache = DoubleCheck.provider(new SwitchingProvider<com.albelia.app.data.local.HomeContentCache>(this, 57));
    this.playerFactoryProvider = DoubleCheck.provider(new SwitchingProvider<com.albelia.app.player.DreamBoxPlayerFactory>(this, 84));
    this.videoPlayerManagerProvider = DoubleCheck.provider(new SwitchingProvider<com.albelia.app.player.VideoPlayerManager>(this, 83));
    this.channelViewModeStore = channelViewModeStoreProvider;
    this.provideLocalMediaDaoProvider = localMediaDaoProvider;
    // payments
    this.coinApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<coinapi.CoinApiService>(this, 50));
    // The coin and payment repositories are not wrapped, so this component keeps no instance of
    // them, while coinApiServiceProvider above is a singleton.
    this.coinRepositoryProvider = new SwitchingProvider<com.albelia.app.data.repository.CoinRepositoryImpl>(this, 49);
    this.paymentRepositoryProvider = new SwitchingProvider<com.albelia.app.data.repository.PaymentRepositoryImpl>(this, 51);
  }

  /**
   * Each call returns a new builder, and each build() makes a separate retained component with its
   * own lifecycle, all sharing this component's singletons.
   */
  @Override
  public ActivityRetainedComponentBuilder retainedComponentBuilder() {
    return new RetainedComponentBuilderImpl(this);
  }

  /**
   * A new builder per request, and every service component it builds reads providers from this one
   * application component.
   */
  @Override
  public ServiceComponentBuilder serviceComponentBuilder() {
    return new ServiceComponentBuilderImpl(this);
  }

  /**
   * These accessors each return the object their DoubleCheck provider holds. Code reaching them
   * through an entry point gets the same instance as injected classes, such as the DownloadManager
   * that DownloadActionReceiver receives.
   */
  @Override
  public DownloadManager downloadManager() {
    return downloadManagerProvider.get();
  }

  @Override
  public MusicRepository musicRepository() {
    // The same MusicRepository singleton the component hands to anything else that reads
    // musicRepositoryProvider.
    return musicRepositoryProvider.get();
  }

  @Override
  public SubscriptionsStore subscriptionsStore() {
    // Reads through the long name; the alias subscriptionsStore holds the same provider, so both
    // give one instance.
    return subscriptionsStoreProvider.get();
  }

  /**
   * The same SeriesPlayerManager instance that SeriesPlaybackService gets injected.
   */
  @Override
  public com.albelia.app.player.SeriesPlayerManager seriesPlayerManager() {
    return seriesPlayerManagerProvider.get();
  }

  /**
   * The same PlayerPreferences that VideoPlaybackService receives.
   */
  @Override
  public PlayerPreferences playerPreferences() {
    return playerPreferencesProvider.get();
  }

  /**
   * Each call builds a new HiltWorkerFactory. singletonMap makes DownloadWorker the only worker it
   * can build with injected dependencies.
   */
  @Override
  public void injectApp(App app) {
    // WorkManager passes the worker's class name and HiltWorkerFactory looks it up in this map, so
    // the string must equal DownloadWorker's full class name. If the class is renamed or moved
    // without this key changing, the lookup misses.
    app.workerFactory = new HiltWorkerFactory(Collections.singletonMap("com.albelia.app.service.DownloadWorker", downloadWorker_AssistedFactoryProvider));
  }

  @Override
  public void injectDownloadActionReceiver(DownloadActionReceiver downloadActionReceiver) {
    // Sets the receiver's field through its members injector, using the singleton that
    // downloadManager() also returns.
    DownloadActionReceiver_MembersInjector.injectDownloadManager(downloadActionReceiver, downloadManagerProvider.get());
  }
}

/** Builds the activity-retained component that outlives configuration changes. */
final class RetainedComponentBuilderImpl implements ActivityRetainedComponentBuilder {
  private final ApplicationComponentImpl component;

  /**
   * Null until savedStateHandleHolder() is called, and build() refuses to run without it.
   */
  private SavedStateHandleHolder savedStateHandleHolder;

  RetainedComponentBuilderImpl(ApplicationComponentImpl component) {
    this.component = component;
  }

  /**
   * Lets a SwitchingProvider start a builder from the application component it holds.
   */
  RetainedComponentBuilderImpl(SwitchingProvider<?> provider) {
    this(provider.component);
  }

  @Override
  public ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
    // checkNotNull throws NullPointerException at once on a null holder, rather than later at
    // build().
    this.savedStateHandleHolder = Preconditions.checkNotNull(holder);
    return this;
  }

  @Override
  public ActivityRetainedComponent build() {
    // Throws IllegalStateException if the holder was never set.
    Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
    // A new retained component per build(). Two of them share nothing except the application
    // component's singletons.
    return new ActivityRetainedComponentImpl(component, savedStateHandleHolder);
  }
}

/**
 * Activity-retained component: the retained lifecycle and the view model component builder live
 * here, so view models survive the activity's recreation.
 */
final class ActivityRetainedComponentImpl implements ActivityRetainedComponent, GeneratedComponent,
    ActivityComponentManager.ActivityComponentBuilderEntryPoint,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {
  /**
   * Package-private so ActivityComponentBuilderImpl can take the application component from it.
   */
  final ApplicationComponentImpl component;

  final SavedStateHandleHolder savedStateHandleHolder;

  /**
   * Created with the component and returned by every getActivityRetainedLifecycle() call.
   * Everything in this retained scope shares one lifecycle, distinct from every other retained
   * component's.
   */
  private final RetainedLifecycleImpl retainedLifecycle = new RetainedLifecycleImpl();

  ActivityRetainedComponentImpl(ApplicationComponentImpl component, SavedStateHandleHolder savedStateHandleHolder) {
    this.component = component;
    this.savedStateHandleHolder = savedStateHandleHolder;
  }

  @Override
  public ActivityComponentBuilder activityComponentBuilder() {
    // A new builder per call; each activity component it builds reads singletons from the same
    // application component.
    return new ActivityComponentBuilderImpl(this);
  }

  @Override
  public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
    return retainedLifecycle;
  }
}

/**
 * Builds an ActivityComponentImpl. activity() must be called with a non-null Activity before
 * build(), which otherwise throws IllegalStateException.
 */
final class ActivityComponentBuilderImpl implements ActivityComponentBuilder {
  private final ApplicationComponentImpl component;

  private Activity activity;

  ActivityComponentBuilderImpl(ActivityRetainedComponentImpl retained) {
    // Keeps only the application component, so the activity component reads singletons directly
    // rather than through the retained component.
    this.component = retained.component;
  }

  ActivityComponentBuilderImpl(SwitchingProvider<?> provider) {
    // Started from a SwitchingProvider instead of a retained component, and it still needs only
    // the application component.
    this.component = provider.component;
  }

  @Override
  public ActivityComponentBuilder activity(Activity activity) {
    // Rejects null at once and returns this for chaining.
    this.activity = Preconditions.checkNotNull(activity);
    return this;
  }

  @Override
  public ActivityComponent build() {
    Preconditions.checkBuilderRequirement(activity, Activity.class);
    return new ActivityComponentImpl(component, activity);
  }
}

/**
 * Activity component: injects MainActivity and hands Hilt's view model factory the keys of the
 * view models it may create.
 */
final class ActivityComponentImpl implements ActivityComponent, GeneratedComponent, MainActivity_GeneratedInjector,
    DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint {
  private final ApplicationComponentImpl component;

  final Activity activity;

  ActivityComponentImpl(ApplicationComponentImpl component, Activity activity) {
    this.component = component;
    // injectMainActivity uses only application singletons, not this activity.
    this.activity = activity;
  }

  @Override
  public void injectMainActivity(MainActivity mainActivity) {
    ApplicationComponentImpl c = component;
    // All six providers are DoubleCheck singletons, so a recreated MainActivity gets the same
    // instances as the one before it.
    mainActivity.sessionManager = c.sessionManagerProvider.get();
    mainActivity.passcodeRefreshManager = c.passcodeRefreshManagerProvider.get();
    // The same YoutubePlayerManager that YoutubePlaybackService receives, so the activity and the
    // service work on one player manager.
    mainActivity.youtubePlayerManager = c.youtubePlayerManagerProvider.get();
    // The same AppUpdateManager that AppUpdateDownloadService receives.
    mainActivity.appUpdateManager = c.appUpdateManagerProvider.get();
    mainActivity.analyticsTracker = c.analyticsTrackerProvider.get();
    mainActivity.inAppMessageStore = c.inAppMessageStoreProvider.get();
  }

  @Override
  public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
    // New on each call: it pairs the set of allowed view model keys with a fresh view model
    // component builder.
    return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), getViewModelComponentBuilder());
  }

  @Override
  public Map<Class<?>, Boolean> getViewModelKeys() {
    // Every name in ViewModelComponentImpl.VIEW_MODELS maps to TRUE, and a name listed twice
    // collapses to one key.
    Map<String, Boolean> keys = new HashMap<>();
    for (String name : ViewModelComponentImpl.VIEW_MODELS) keys.put(name, Boolean.TRUE);
    // LazyClassKeyMap answers lookups by Class against these String keys through the class name. A
    // view model whose name is missing from the list is not built through the view model
    // component.
    return LazyClassKeyMap.of(keys);
  }

  @Override
  public ViewModelComponentBuilder getViewModelComponentBuilder() {
    // A fresh builder each time. Its SavedStateHandle and ViewModelLifecycle must be set before
    // build().
    return new ViewModelComponentBuilderImpl(component);
  }
}

/**
 * Collects the two inputs one view model needs. Both setters reject null, and build() throws
 * IllegalStateException if either is missing.
 */
final class ViewModelComponentBuilderImpl implements ViewModelComponentBuilder {
  private final ApplicationComponentImpl component;

  private SavedStateHandle savedStateHandle;

  private ViewModelLifecycle viewModelLifecycle;

  ViewModelComponentBuilderImpl(ApplicationComponentImpl component) {
    this.component = component;
  }

  @Override
  public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
    // Null is rejected here, so build() only ever sees a real handle or none.
    this.savedStateHandle = Preconditions.checkNotNull(handle);
    return this;
  }

  @Override
  public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
    this.viewModelLifecycle = Preconditions.checkNotNull(lifecycle);
    return this;
  }

  @Override
  public ViewModelComponent build() {
    Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
    Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
    // Each build gives a new view model component, tied to that view model's SavedStateHandle and
    // lifecycle but sharing the application singletons.
    return new ViewModelComponentImpl(component, savedStateHandle, viewModelLifecycle);
  }
}

/**
 * Same builder pattern for services: service() takes a non-null Service, and build() throws
 * IllegalStateException without one.
 */
final class ServiceComponentBuilderImpl implements ServiceComponentBuilder {
  private final ApplicationComponentImpl component;

  private Service service;

  ServiceComponentBuilderImpl(ApplicationComponentImpl component) {
    this.component = component;
  }

  ServiceComponentBuilderImpl(SwitchingProvider<?> provider) {
    this(provider.component);
  }

  @Override
  public ServiceComponentBuilder service(Service service) {
    this.service = Preconditions.checkNotNull(service);
    return this;
  }

  @Override
  public ServiceComponent build() {
    Preconditions.checkBuilderRequirement(service, Service.class);
    return new ServiceComponentImpl(component, service);
  }
}

/** Service component: injects the app's services. */
final class ServiceComponentImpl implements ServiceComponent, GeneratedComponent, YoutubePlaybackService_GeneratedInjector,
    AppUpdateDownloadService_GeneratedInjector, MusicPlayerService_GeneratedInjector,
    RadioPlaybackService_GeneratedInjector, DreamBoxFirebaseMessagingService_GeneratedInjector,
    com.albelia.app.service.SeriesPlaybackService_GeneratedInjector,
    com.albelia.app.service.VideoPlaybackService_GeneratedInjector {
  /**
   * Package-private like its siblings; service holds the service this component was built for.
   */
  final ApplicationComponentImpl component;

  final Service service;

  ServiceComponentImpl(ApplicationComponentImpl component, Service service) {
    this.component = component;
    this.service = service;
  }

  @Override
  public void injectYoutubePlaybackService(YoutubePlaybackService youtubePlaybackService) {
    // Takes the provider's singleton, so a restarted service gets back the same
    // YoutubePlayerManager and whatever state it holds.
    YoutubePlaybackService_MembersInjector.injectYoutubePlayerManager(youtubePlaybackService, component.youtubePlayerManagerProvider.get());
  }

  @Override
  public void injectDreamBoxFirebaseMessagingService(DreamBoxFirebaseMessagingService dreamBoxFirebaseMessagingService) {
    // Gets the same SessionManager and AuthRepositoryImpl singletons the rest of the app uses, so
    // this messaging service works on the same session object as MainActivity.
    DreamBoxFirebaseMessagingService_MembersInjector.injectSessionManager(dreamBoxFirebaseMessagingService, component.sessionManagerProvider.get());
    DreamBoxFirebaseMessagingService_MembersInjector.injectAuthRepository(dreamBoxFirebaseMessagingService, component.authRepositoryProvider.get());
  }

  @Override
  public void injectAppUpdateDownloadService(AppUpdateDownloadService appUpdateDownloadService) {
    // The APK is fetched with the plain client: it is a file, not an encrypted API answer.
    AppUpdateDownloadService_MembersInjector.injectOkHttpClient(appUpdateDownloadService, component.plainOkHttpClientProvider.get());
    // The same AppUpdateManager that MainActivity gets, so the activity and this service work on
    // one update manager.
    AppUpdateDownloadService_MembersInjector.injectUpdateManager(appUpdateDownloadService, component.appUpdateManagerProvider.get());
  }

  @Override
  public void injectMusicPlayerService(MusicPlayerService musicPlayerService) {
    // The player factory and the audio engine on the next line are both singletons, so every start
    // of MusicPlayerService reuses the same two objects.
    com.albelia.app.service.MusicPlayerService_MembersInjector.injectPlayerFactory(musicPlayerService, component.playerFactoryProvider.get());
    com.albelia.app.service.MusicPlayerService_MembersInjector.injectAudioEngine(musicPlayerService, component.audioEngineProvider.get());
  }

  @Override
  public void injectSeriesPlaybackService(com.albelia.app.service.SeriesPlaybackService seriesPlaybackService) {
    // The same SeriesPlayerManager that the seriesPlayerManager() entry point returns, so code
    // reaching it that way shares one manager with this service.
    com.albelia.app.service.SeriesPlaybackService_MembersInjector.injectSeriesPlayerManager(seriesPlaybackService, component.seriesPlayerManagerProvider.get());
  }

  @Override
  public void injectVideoPlaybackService(com.albelia.app.service.VideoPlaybackService videoPlaybackService) {
    // Video playback gets the VideoPlayerManager singleton and the same PlayerPreferences that the
    // playerPreferences() entry point returns.
    com.albelia.app.service.VideoPlaybackService_MembersInjector.injectVideoPlayerManager(videoPlaybackService, component.videoPlayerManagerProvider.get());
    com.albelia.app.service.VideoPlaybackService_MembersInjector.injectPlayerPreferences(videoPlaybackService, component.playerPreferencesProvider.get());
  }

  /**
   * Satisfies the injector interface; calling it changes nothing on the service.
   */
  @Override
  public void injectRadioPlaybackService(RadioPlaybackService radioPlaybackService) {
    // The radio service has no injected members.
  }
}
