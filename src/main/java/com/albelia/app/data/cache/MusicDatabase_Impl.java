package com.albelia.app.data.cache;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.cache.ApiCacheDao;
import app.cache.ApiCacheDaoImpl;
import app.cache.CacheDao;
import app.cache.DatabaseCallback;
import app.cache.DownloadedSongDao;
import app.cache.DownloadedSongDao2;
import app.cache.LikedSongDao;
import app.cache.LikedSongDao2;
import app.cache.LocalMediaDao;
import app.cache.PlaylistSongDaoImpl;
import cache.LocalPlaylistDao;
import com.albelia.app.data.local.RoomTablesKt;
import musicdb.StreamCacheDao;

import java.util.HashMap;
import java.util.List;

/**
 * Room's implementation of {@link MusicDatabase}, written by hand in the generated style (no
 * annotation processing here), opening through the committed {@link DatabaseCallback} (index 0).
 */
public final class MusicDatabase_Impl extends MusicDatabase {
  private volatile LocalPlaylistDao _localPlaylistDao;

  private volatile LocalMediaDao _localMediaDao;

  private volatile DownloadedSongDao _downloadedSongDao;

  private volatile LikedSongDao _likedSongDao;

  private volatile StreamCacheDao _streamCacheDao;

  private volatile ApiCacheDao _apiCacheDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new DatabaseCallback(this), "180b31d3322829479088a3853d44e32d");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), "local_playlists", "local_playlist_songs", "downloaded_songs", "liked_songs", "stream_cache", "api_cache", "local_media", "local_songs", "play_history");
  }

  @Override
  public void clearAllTables() {
    RoomTablesKt.clearTables(this, "local_playlist_songs", "local_playlists", "downloaded_songs", "liked_songs", "stream_cache", "api_cache", "local_media", "local_songs", "play_history");
  }

  @Override
  public synchronized LocalPlaylistDao localPlaylistDao() {
    if (_localPlaylistDao == null) {
      _localPlaylistDao = new PlaylistSongDaoImpl(this);
    }
    return _localPlaylistDao;
  }

  @Override
  public synchronized LocalMediaDao localMediaDao() {
    if (_localMediaDao == null) {
      _localMediaDao = new app.cache.LocalPlaylistDao(this);
    }
    return _localMediaDao;
  }

  @Override
  public synchronized DownloadedSongDao downloadedSongDao() {
    if (_downloadedSongDao == null) {
      _downloadedSongDao = new DownloadedSongDao2(this);
    }
    return _downloadedSongDao;
  }

  @Override
  public synchronized LikedSongDao likedSongDao() {
    if (_likedSongDao == null) {
      _likedSongDao = new LikedSongDao2(this);
    }
    return _likedSongDao;
  }

  /** The stream URLs' DAO, which the committed Room code names ApiCacheDaoImpl. */
  @Override
  public synchronized StreamCacheDao streamCacheDao() {
    if (_streamCacheDao == null) {
      _streamCacheDao = new ApiCacheDaoImpl(this);
    }
    return _streamCacheDao;
  }

  /** The API answers' DAO, which the committed Room code names CacheDao. */
  @Override
  public synchronized ApiCacheDao apiCacheDao() {
    if (_apiCacheDao == null) {
      _apiCacheDao = new CacheDao(this);
    }
    return _apiCacheDao;
  }

  /** Open to the shared open delegate (app.cache.DatabaseCallback), as Room's generated accessors are. */
  @Override
  public void internalInitInvalidationTracker(@NonNull SupportSQLiteDatabase db) {
    super.internalInitInvalidationTracker(db);
  }

  public static List<? extends RoomDatabase.Callback> getDropCallbacks(MusicDatabase_Impl database) {
    return database.mCallbacks;
  }

  public static List<? extends RoomDatabase.Callback> getCreateCallbacks(MusicDatabase_Impl database) {
    return database.mCallbacks;
  }

  public static List<? extends RoomDatabase.Callback> getOpenCallbacks(MusicDatabase_Impl database) {
    return database.mCallbacks;
  }

  public static void setDatabase(MusicDatabase_Impl database, SupportSQLiteDatabase db) {
    database.mDatabase = db;
  }
}
