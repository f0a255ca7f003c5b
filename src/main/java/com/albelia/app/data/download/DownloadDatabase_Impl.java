package com.albelia.app.data.download;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.cache.DatabaseCallback;

import app.download.DownloadDaoImpl;
import app.download.DownloadTaskDao;
import com.albelia.app.data.local.RoomTablesKt;

import java.util.HashMap;
import java.util.List;

/**
 * Room's implementation of {@link DownloadDatabase}, written by hand in the generated style (no
 * annotation processing here), opening through the committed {@link DatabaseCallback}. Schema version 3, the one table `downloads`.
 */
public final class DownloadDatabase_Impl extends DownloadDatabase {
  private volatile DownloadTaskDao _downloadTaskDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new DatabaseCallback(this), "8a435157eff2dca6fc9e82a1eb6c8fc7");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), "downloads");
  }

  @Override
  public void clearAllTables() {
    RoomTablesKt.clearTables(this, "downloads");
  }

  @Override
  public DownloadTaskDao downloadTaskDao() {
    if (_downloadTaskDao != null) {
      return _downloadTaskDao;
    } else {
      synchronized (this) {
        if (_downloadTaskDao == null) {
          _downloadTaskDao = new DownloadDaoImpl(this);
        }
        return _downloadTaskDao;
      }
    }
  }

  /** Open to the shared open delegate (app.cache.DatabaseCallback), as Room's generated accessors are. */
  @Override
  public void internalInitInvalidationTracker(@NonNull SupportSQLiteDatabase db) {
    super.internalInitInvalidationTracker(db);
  }

  public static List<? extends RoomDatabase.Callback> getDropCallbacks(DownloadDatabase_Impl database) {
    return database.mCallbacks;
  }

  public static List<? extends RoomDatabase.Callback> getCreateCallbacks(DownloadDatabase_Impl database) {
    return database.mCallbacks;
  }

  public static List<? extends RoomDatabase.Callback> getOpenCallbacks(DownloadDatabase_Impl database) {
    return database.mCallbacks;
  }

  public static void setDatabase(DownloadDatabase_Impl database, SupportSQLiteDatabase db) {
    database.mDatabase = db;
  }
}
