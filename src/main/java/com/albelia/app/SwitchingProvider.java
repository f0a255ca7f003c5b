/*
 * Builds each object of the app's Hilt application component on demand by turning an integer id
 * into the constructor or module call for that type. One generic provider class stands in for
 * many: the component keeps a SwitchingProvider per id in its provider fields and calls get() when
 * something asks for that type. Each case fetches its own dependencies through other component
 * provider fields, so one get() can walk a chain of ids. For example, the music API (4) needs
 * Retrofit (5), which needs the main OkHttp client (6), which needs the session manager (7) and
 * the interceptors (8, 9).
 */
package com.albelia.app;

import androidx.datastore.core.DataStore;

import com.google.gson.Gson;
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
import com.albelia.app.core.di.ContinueWatchingModule;
import com.albelia.app.core.di.CryptoModule;
import com.albelia.app.core.di.DownloadModule;
import com.albelia.app.core.di.MusicModule;
import com.albelia.app.core.di.NetworkModule;
import com.albelia.app.core.di.PlayerModule;
import com.albelia.app.core.di.RadioModule;
import com.albelia.app.core.di.ShortsModule;
import com.albelia.app.core.network.ApiService;
import com.albelia.app.core.network.AuthInterceptor;
import com.albelia.app.core.network.CryptoHandshakeService;
import com.albelia.app.core.network.UnauthorizedInterceptor;
import com.albelia.app.core.update.AppUpdateManager;
import com.albelia.app.data.cache.MusicCacheRepository;
import com.albelia.app.data.cache.MusicDatabase;
import com.albelia.app.data.cache.MusicPreferencesDataStore;
import com.albelia.app.data.download.DownloadDatabase;
import com.albelia.app.data.download.DownloadRepository;
import com.albelia.app.data.local.ChannelViewModeStore;
import com.albelia.app.data.local.ContinueWatchingDatabase;
import com.albelia.app.data.local.FilterPreferencesStore;
import com.albelia.app.data.local.HomeContentCache;
import com.albelia.app.data.local.InAppMessageStore;
import com.albelia.app.data.local.SearchHistoryStore;
import com.albelia.app.data.local.ShortsDatabase;
import com.albelia.app.data.local.StatusDatabase;
import com.albelia.app.data.local.SubscriptionsStore;
import com.albelia.app.data.local.WatchHistoryStore;
import com.albelia.app.data.local.WatchLaterStore;
import com.albelia.app.data.local.YoutubePlaylistStore;
import com.albelia.app.data.music.InnertubeMusicService;
import com.albelia.app.data.queue.QueueStorage;
import com.albelia.app.data.remote.UpstreamMovieService;
import com.albelia.app.data.repository.AiChatRepositoryImpl;
import com.albelia.app.data.repository.AppUpdateRepositoryImpl;
import com.albelia.app.data.repository.AuthRepositoryImpl;
import com.albelia.app.data.repository.CoinRepositoryImpl;
import com.albelia.app.data.repository.ContentRepositoryImpl;
import com.albelia.app.data.repository.ContinueWatchingRepository;
import com.albelia.app.data.repository.EventRepositoryImpl;
import com.albelia.app.data.repository.LocalSearchHistoryStore;
import com.albelia.app.data.repository.MovieRepositoryImpl;
import com.albelia.app.data.repository.MusicRepositoryImpl;
import com.albelia.app.data.repository.NavConfigRepositoryImpl;
import com.albelia.app.data.repository.NewPipeHomeFeedRepository;
import com.albelia.app.data.repository.NewPipeMusicChartsRepository;
import com.albelia.app.data.repository.NewPipeMusicExtractor;
import com.albelia.app.data.repository.NewPipeMusicRepository;
import com.albelia.app.data.repository.NollywoodRepositoryImpl;
import com.albelia.app.data.repository.PaymentRepositoryImpl;
import com.albelia.app.data.repository.ReelRepository;
import com.albelia.app.data.repository.SavedShortsRepository;
import com.albelia.app.data.repository.SearchHistoryRepository;
import com.albelia.app.data.repository.SettingsRepositoryImpl;
import com.albelia.app.data.repository.ShareConfigRepository;
import com.albelia.app.data.repository.ShortsRepositoryImpl;
import com.albelia.app.data.repository.WhatsappSupportRepository;
import com.albelia.app.data.repository.YoutubeChannelRepositoryImpl;
import com.albelia.app.data.repository.YoutubeRepositoryImpl;
import com.albelia.app.data.repository.YoutubeVideoRepositoryImpl;
import com.albelia.app.di.PlaylistModule;
import com.albelia.app.di.PreferencesModule;
import com.albelia.app.di.StatusModule;
import com.albelia.app.domain.repository.AppUpdateRepository;
import com.albelia.app.domain.repository.AuthRepository;
import com.albelia.app.domain.repository.PreferencesRepository;
import com.albelia.app.player.AudioEngine;
import com.albelia.app.player.DreamBoxPlayerFactory;
import com.albelia.app.player.youtube.YoutubePlayerManager;
import com.albelia.app.service.DownloadManager;
import com.albelia.app.service.FcmTopicManager;
import com.albelia.app.service.LocalNotifier;

import api.MusicApi;
import api.NavConfigApiService;
import api.YoutubeApiService;
import coinapi.CoinApiService;
import app.download.DownloadTaskDao;
import app.data.cache.ContinueWatchingDao;
import app.data.cache.SavedShortsDao;
import cache.StatusCacheDao;
import app.cache.ApiCacheDao;
import app.cache.LikedSongDao;
import app.cache.LocalMediaDao;
import cache.LocalPlaylistDao;
import musicdb.StreamCacheDao;

import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * A Dagger Provider whose get() picks what to build from providerId, with component as the source
 * of every dependency it needs.
 */
public final class SwitchingProvider<T> implements Provider<T> {
  /**
   * Component whose provider fields and application context module every case reads. It is exposed
   * so the builder objects made in cases 0, 20 and 22 can reach it through the provider they
   * receive.
   */
  public final ApplicationComponentImpl component;

  /**
   * Selects the case in get(); it is fixed at construction, so one instance always yields the same
   * kind of object.
   */
  public final int providerId;

  /**
   * Stores both arguments as given without checking them. An id with no matching case is only
   * caught when get() first runs.
   */
  public SwitchingProvider(final ApplicationComponentImpl component, final int providerId) {
    this.component = component;
    this.providerId = providerId;
  }

  /**
   * The cast to T is unchecked because of erasure. An id wired to the wrong T raises
   * ClassCastException where the caller uses the result, not here.
   */
  @SuppressWarnings("unchecked")
  @Override
  public T get() {
    // Nothing is cached at this level: every call runs its case again and builds a new object. Any
    // sharing of instances comes from how the component wraps the provider.
    switch (providerId) {
      case 0:
      // Hands this provider, and through it the component, to the builder, so objects it builds
      // can resolve bindings from the same graph.
      return (T) new RetainedComponentBuilderImpl(this);

      case 1:
      // The repository's DAO and music API both come from provider fields. This call resolves ids
      // 2 and 3 for the DAO, and ids 4 to 14 for the API through Retrofit and its client.
      return (T) new DownloadRepository((DownloadTaskDao) component.downloadTaskDaoProvider.get(), (MusicApi) component.musicApiProvider.get());

      case 2:
      // checkNotNullFromProvides throws NullPointerException if the module method returns null. A
      // broken binding then fails here instead of leaking null into a constructor.
      return (T) Preconditions.checkNotNullFromProvides(DownloadModule.INSTANCE.provideDownloadTaskDao((DownloadDatabase) component.downloadDatabaseProvider.get()));

      case 3:
      // Room-style databases in this switch are built from the Application object. Session and
      // preference stores get the plain Context instead.
      return (T) Preconditions.checkNotNullFromProvides(DownloadModule.INSTANCE.provideDownloadDatabase(ApplicationContextModule_ProvideApplicationFactory.provideApplication(component.applicationContextModule)));

      case 4:
      return (T) Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideMusicApiService((Retrofit) component.retrofitProvider.get()));

      case 5:
      return (T) Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRetrofit((OkHttpClient) component.provideOkHttpClientProvider.get()));

      case 6:
      // The main client takes four interceptors. AuthInterceptor and UnauthorizedInterceptor are
      // built fresh here and share the SessionManager provider. The coin-signature and crypto
      // interceptors come from their own provider fields.
      return (T) Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttpClient(new AuthInterceptor((SessionManager) component.sessionManagerProvider.get()), new UnauthorizedInterceptor((SessionManager) component.sessionManagerProvider.get()), (CoinSignatureInterceptor) component.coinSignatureInterceptorProvider.get(), (CryptoInterceptor) component.cryptoInterceptorProvider.get()));

      case 7:
      // SessionManager only needs the Context. The auth, unauthorized, coin-signature, crypto,
      // auth repository, AI chat and passcode refresh bindings all read it through
      // sessionManagerProvider.
      return (T) new SessionManager(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));

      case 8:
      return (T) new CoinSignatureInterceptor((SessionManager) component.sessionManagerProvider.get());

      case 9:
      // The crypto interceptor leads to AesSessionManager (10), which leads to the handshake
      // service (13). That chain is why the handshake service cannot use the main client from case
      // 6.
      return (T) new CryptoInterceptor((AesSessionManager) component.aesSessionManagerProvider.get(), (SessionManager) component.sessionManagerProvider.get());

      case 10:
      // Session keys depend on three parts: an RSA key manager (11), a persisted session store
      // (12) and the handshake service (13).
      return (T) new AesSessionManager((RsaKeyManager) component.rsaKeyManagerProvider.get(), (CryptoSessionStore) component.cryptoSessionStoreProvider.get(), (CryptoHandshakeService) component.cryptoHandshakeServiceProvider.get());

      case 11:
      return (T) new RsaKeyManager();

      case 12:
      return (T) new CryptoSessionStore(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));

      case 13:
      // The handshake service is built on the plain client (14), not the main one. If it used the
      // main client, the chain 6 → 9 → 10 → 13 → 6 would loop back into itself.
      return (T) Preconditions.checkNotNullFromProvides(CryptoModule.INSTANCE.provideCryptoHandshakeService((OkHttpClient) component.plainOkHttpClientProvider.get()));

      case 14:
      // The module method takes no arguments, so this client receives none of the interceptors
      // that case 6 adds.
      return (T) Preconditions.checkNotNullFromProvides(CryptoModule.INSTANCE.providePlainOkHttpClient());

      case 15:
      // Like the plain client, this download client is built from no arguments and gets none of
      // the main client's interceptors.
      return (T) Preconditions.checkNotNullFromProvides(DownloadModule.INSTANCE.provideDownloadOkHttpClient());

      case 16:
      // Downloads combine the download repository (1), the separate download client (15) and
      // player preferences (17). These requests go through the client from case 15, not the
      // authenticated one.
      return (T) new DownloadManager(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule), (DownloadRepository) component.downloadRepositoryProvider.get(), (OkHttpClient) component.downloadOkHttpClientProvider.get(), (PlayerPreferences) component.playerPreferencesProvider.get());

      case 17:
      return (T) new PlayerPreferences(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));

      case 18:
      // The downloaded-song, liked-song, local-media, stream-cache, API-cache and local-playlist
      // DAOs in cases 18, 24, 25, 27, 28 and 70 all come from musicDatabaseProvider.
      return (T) Preconditions.checkNotNullFromProvides(MusicModule.INSTANCE.provideDownloadedSongDao((MusicDatabase) component.musicDatabaseProvider.get()));

      case 19:
      return (T) Preconditions.checkNotNullFromProvides(MusicModule.INSTANCE.provideMusicDatabase(ApplicationContextModule_ProvideApplicationFactory.provideApplication(component.applicationContextModule)));

      case 20:
      return (T) new ActivityComponentBuilderImpl(this);

      case 21:
      return (T) Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideApiService((Retrofit) component.retrofitProvider.get()));

      case 22:
      return (T) new ServiceComponentBuilderImpl(this);

      case 23:
      // This constructor has the widest set of dependencies in the music path. Resolving it
      // touches ids 4, 24, 25, 26 (which pulls in 27, 28 and 29) and 30, plus the Application.
      return (T) new MusicRepositoryImpl((MusicApi) component.musicApiProvider.get(), ApplicationContextModule_ProvideApplicationFactory.provideApplication(component.applicationContextModule), (LikedSongDao) component.likedSongDaoProvider.get(), (LocalMediaDao) component.localMediaDaoProvider.get(), (MusicCacheRepository) component.musicCacheRepositoryProvider.get(), (NewPipeMusicExtractor) component.newPipeMusicExtractorProvider.get());

      case 24:
      return (T) Preconditions.checkNotNullFromProvides(MusicModule.INSTANCE.provideLikedSongDao((MusicDatabase) component.musicDatabaseProvider.get()));

      case 25:
      return (T) Preconditions.checkNotNullFromProvides(MusicModule.INSTANCE.provideLocalMediaDao((MusicDatabase) component.musicDatabaseProvider.get()));

      case 26:
      // The cache repository pairs stream and API-cache DAOs from the music database with the Gson
      // instance from case 29.
      return (T) new MusicCacheRepository((StreamCacheDao) component.streamCacheDaoProvider.get(), (ApiCacheDao) component.apiCacheDaoProvider.get(), (Gson) component.gsonProvider.get());

      case 27:
      return (T) Preconditions.checkNotNullFromProvides(MusicModule.INSTANCE.provideStreamCacheDao((MusicDatabase) component.musicDatabaseProvider.get()));

      case 28:
      return (T) Preconditions.checkNotNullFromProvides(MusicModule.INSTANCE.provideApiCacheDao((MusicDatabase) component.musicDatabaseProvider.get()));

      case 29:
      // Gson comes from the network module. The music cache, movie, Nollywood, upstream, reel and
      // music preferences bindings all read it through gsonProvider.
      return (T) Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideGson());

      case 30:
      return (T) new NewPipeMusicExtractor();

      case 31:
      // The auth repository shares the Retrofit ApiService (21) and SessionManager (7). Case 43
      // then builds PasscodeRefreshManager on top of it through authRepositoryProvider.
      return (T) new AuthRepositoryImpl((ApiService) component.apiServiceProvider.get(), (SessionManager) component.sessionManagerProvider.get());

      case 32:
      return (T) new FcmTopicManager((NotificationPreferences) component.notificationPreferencesProvider.get());

      case 33:
      return (T) new NotificationPreferences(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));

      case 34:
      return (T) Preconditions.checkNotNullFromProvides(PlayerModule.INSTANCE.provideSeriesPlayerManager(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)));

      case 35:
      return (T) new ContentRepositoryImpl((ApiService) component.apiServiceProvider.get());

      case 36:
      // The storage access manager and the status repository (91) both read PreferencesRepository
      // through preferencesRepositoryProvider. That repository wraps the DataStore from case 38.
      return (T) Preconditions.checkNotNullFromProvides(StatusModule.INSTANCE.provideStorageAccessManager(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule), (PreferencesRepository) component.preferencesRepositoryProvider.get()));

      case 37:
      // The DataStore is cast without a type argument. Its element type is whatever the module's
      // provider method declares.
      return (T) Preconditions.checkNotNullFromProvides(PreferencesModule.INSTANCE.providePreferencesRepository((DataStore) component.statusPreferencesDataStoreProvider.get()));

      case 38:
      return (T) Preconditions.checkNotNullFromProvides(PreferencesModule.INSTANCE.provideStatusPreferencesDataStore(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)));

      case 40:
      return (T) new InAppMessageStore(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));

      case 41:
      return (T) new YoutubePlayerManager(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));

      case 42:
      return (T) new SubscriptionsStore(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));

      case 43:
      return (T) new PasscodeRefreshManager((AuthRepository) component.authRepositoryProvider.get(), (SessionManager) component.sessionManagerProvider.get());

      case 44:
      // The update manager depends on the AppUpdateRepository binding, which case 45 builds on
      // ApiService.
      return (T) new AppUpdateManager(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule), (AppUpdateRepository) component.appUpdateRepositoryProvider.get());

      case 45:
      return (T) new AppUpdateRepositoryImpl((ApiService) component.apiServiceProvider.get());

      case 46:
      return (T) new AnalyticsTracker((ApiService) component.apiServiceProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));

      case 47:
      return (T) new AiChatRepositoryImpl((ApiService) component.apiServiceProvider.get(), (SessionManager) component.sessionManagerProvider.get());

      case 48:
      return (T) new ChannelViewModeStore(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));

      case 49:
      return (T) new CoinRepositoryImpl((CoinApiService) component.coinApiServiceProvider.get());

      case 50:
      // The coin API is made from the same Retrofit as ApiService. Its calls therefore pass
      // through the coin-signature interceptor set up in case 6.
      return (T) Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideCoinApiService((Retrofit) component.retrofitProvider.get()));

      case 51:
      return (T) new PaymentRepositoryImpl((ApiService) component.apiServiceProvider.get());

      case 52:
      return (T) new LocalNotifier(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));

      case 53:
      return (T) new EventRepositoryImpl((ApiService) component.apiServiceProvider.get());

      case 54:
      return (T) new SettingsRepositoryImpl((ApiService) component.apiServiceProvider.get());

      case 55:
      // The Nollywood repository and the movie repository (58) take the same four inputs. The
      // upstream service they share is itself built from ApiService and Gson in case 56.
      return (T) new NollywoodRepositoryImpl((ApiService) component.apiServiceProvider.get(), (UpstreamMovieService) component.upstreamMovieServiceProvider.get(), (Gson) component.gsonProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));

      case 56:
      return (T) new UpstreamMovieService((ApiService) component.apiServiceProvider.get(), (Gson) component.gsonProvider.get());

      case 57:
      return (T) new HomeContentCache(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));

      case 58:
      return (T) new MovieRepositoryImpl((ApiService) component.apiServiceProvider.get(), (UpstreamMovieService) component.upstreamMovieServiceProvider.get(), (Gson) component.gsonProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));

      case 59:
      return (T) new YoutubeRepositoryImpl((YoutubeApiService) component.youtubeApiServiceProvider.get());

      case 60:
      return (T) Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideYoutubeApiService((Retrofit) component.retrofitProvider.get()));

      case 61:
      return (T) new SavedShortsRepository((SavedShortsDao) component.savedShortsDaoProvider.get());

      case 62:
      // Saved-shorts DAO comes from the shorts database, which case 63 builds from the
      // Application.
      return (T) Preconditions.checkNotNullFromProvides(ShortsModule.INSTANCE.provideSavedShortsDao((ShortsDatabase) component.shortsDatabaseProvider.get()));

      case 63:
      return (T) Preconditions.checkNotNullFromProvides(ShortsModule.INSTANCE.provideShortsDatabase(ApplicationContextModule_ProvideApplicationFactory.provideApplication(component.applicationContextModule)));

      case 64:
      return (T) new ContinueWatchingRepository((ContinueWatchingDao) component.continueWatchingDaoProvider.get());

      case 65:
      return (T) Preconditions.checkNotNullFromProvides(ContinueWatchingModule.INSTANCE.provideContinueWatchingDao((ContinueWatchingDatabase) component.continueWatchingDatabaseProvider.get()));

      case 66:
      return (T) Preconditions.checkNotNullFromProvides(ContinueWatchingModule.INSTANCE.provideContinueWatchingDatabase(ApplicationContextModule_ProvideApplicationFactory.provideApplication(component.applicationContextModule)));

      case 67:
      return (T) new SearchHistoryStore(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));

      case 68:
      return (T) new SearchHistoryRepository((ApiService) component.apiServiceProvider.get());

      case 69:
      // Local playlist repository and migration service (71) both read the DAO from
      // localPlaylistDaoProvider, which case 70 takes from the music database.
      return (T) Preconditions.checkNotNullFromProvides(PlaylistModule.INSTANCE.provideLocalPlaylistRepository((LocalPlaylistDao) component.localPlaylistDaoProvider.get()));

      case 70:
      return (T) Preconditions.checkNotNullFromProvides(MusicModule.INSTANCE.provideLocalPlaylistDao((MusicDatabase) component.musicDatabaseProvider.get()));

      case 71:
      return (T) Preconditions.checkNotNullFromProvides(PlaylistModule.INSTANCE.providePlaylistMigrationService(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule), (LocalPlaylistDao) component.localPlaylistDaoProvider.get()));

      case 72:
      // Several cases, such as this one and cases 75–78, 94 and 96, build their objects with no
      // arguments and pull nothing from the component.
      return (T) new AudioEngine();

      case 73:
      return (T) new MusicPreferencesDataStore(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule), (Gson) component.gsonProvider.get());

      case 74:
      return (T) new QueueStorage(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));

      case 75:
      return (T) new YoutubeVideoRepositoryImpl();

      case 76:
      return (T) new NewPipeMusicChartsRepository();

      case 77:
      return (T) new NewPipeMusicRepository();

      case 78:
      return (T) new InnertubeMusicService();

      case 79:
      return (T) new LocalSearchHistoryStore(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));

      case 80:
      // The navigation config repository uses a dedicated API interface from the shared Retrofit
      // (81) together with the Context.
      return (T) new NavConfigRepositoryImpl((NavConfigApiService) component.provideNavConfigApiServiceProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));

      case 81:
      return (T) Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideNavConfigApiService((Retrofit) component.retrofitProvider.get()));

      case 82:
      return (T) new WhatsappSupportRepository((ApiService) component.apiServiceProvider.get());

      case 83:
      // The video player manager needs the Application and the player factory produced by case 84.
      return (T) Preconditions.checkNotNullFromProvides(PlayerModule.INSTANCE.provideVideoPlayerManager(ApplicationContextModule_ProvideApplicationFactory.provideApplication(component.applicationContextModule), (DreamBoxPlayerFactory) component.playerFactoryProvider.get()));

      case 84:
      return (T) Preconditions.checkNotNullFromProvides(PlayerModule.INSTANCE.providePlayerFactory());

      case 85:
      return (T) Preconditions.checkNotNullFromProvides(RadioModule.INSTANCE.provideRadioRepository((ApiService) component.apiServiceProvider.get()));

      case 86:
      // The reel repository reuses the upstream movie service and Gson, like the movie
      // repositories, but without ApiService or Context.
      return (T) new ReelRepository((UpstreamMovieService) component.upstreamMovieServiceProvider.get(), (Gson) component.gsonProvider.get());

      case 87:
      return (T) new ShareConfigRepository((ApiService) component.apiServiceProvider.get());

      case 88:
      // Shorts repository depends only on the watch history store built in case 89.
      return (T) new ShortsRepositoryImpl((WatchHistoryStore) component.watchHistoryStoreProvider.get());

      case 89:
      return (T) new WatchHistoryStore(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));

      case 90:
      return (T) new WatchLaterStore(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));

      case 91:
      // Status repository chain: the DAO (92) comes from the status database (93), together with
      // the shared preferences repository (37). Unlike the other databases, this one is built from
      // the Context rather than the Application.
      return (T) Preconditions.checkNotNullFromProvides(StatusModule.INSTANCE.provideStatusRepository(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule), (PreferencesRepository) component.preferencesRepositoryProvider.get(), (StatusCacheDao) component.statusCacheDaoProvider.get()));

      case 92:
      return (T) Preconditions.checkNotNullFromProvides(StatusModule.INSTANCE.provideStatusCacheDao((StatusDatabase) component.statusDatabaseProvider.get()));

      case 93:
      return (T) Preconditions.checkNotNullFromProvides(StatusModule.INSTANCE.provideStatusDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)));

      case 94:
      return (T) new YoutubeChannelRepositoryImpl();

      case 95:
      return (T) new FilterPreferencesStore(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));

      case 96:
      return (T) new NewPipeHomeFeedRepository();

      case 97:
      return (T) new YoutubePlaylistStore(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));

      default:
      // Any id with no case ends here. The AssertionError carries the id, so a miswired provider
      // fails on its first get() instead of returning null.
      throw new AssertionError(providerId);
    }
  }
}
