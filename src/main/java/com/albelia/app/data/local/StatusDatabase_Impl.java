/*
 * Provides the concrete status-cache database: an open helper built on RoomOpenHelper with
 * DatabaseCallback as its delegate, change tracking for status_cache, table clearing through the
 * shared Kotlin helper and one lazily created DAO. The static accessors expose RoomDatabase's
 * protected callback list and database field to code outside the class.
 */
package com.albelia.app.data.local;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.cache.DatabaseCallback;

import app.data.cache.PlaylistTrackDao;

import cache.StatusCacheDao;

import java.util.HashMap;
import java.util.List;

/**
 * Room's implementation of {@link StatusDatabase}, written by hand in the generated style (no
 * annotation processing here), opening through the committed {@link DatabaseCallback}. Schema version 1, the one table `status_cache`.
 */
public final class StatusDatabase_Impl extends StatusDatabase {
  /**
   * The field is volatile, so a DAO that one thread publishes is fully visible to others in the
   * unlocked check.
   */
  private volatile StatusCacheDao _statusCacheDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // DatabaseCallback gets an extra argument of 4 here, and the string is the identity hash that
    // RoomOpenHelper checks on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new DatabaseCallback(this, 4), "6df6f571fc92089524ef26ab739aa254");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // The empty maps mean there are no shadow tables or views to track.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), "status_cache");
  }

  @Override
  public void clearAllTables() {
    // Java calls the Kotlin extension through its file class, passing this database as the
    // receiver.
    RoomTablesKt.clearTables(this, "status_cache");
  }

  @Override
  public StatusCacheDao statusCacheDao() {
    if (_statusCacheDao != null) {
      return _statusCacheDao;
    } else {
      // The second check under the lock stops two threads that both saw null from each building a
      // DAO.
      synchronized (this) {
        if (_statusCacheDao == null) {
          // PlaylistTrackDao is the StatusCacheDao implementation used here.
          _statusCacheDao = new PlaylistTrackDao(this);
        }
        return _statusCacheDao;
      }
    }
  }

  /** Open to the shared open delegate (app.cache.DatabaseCallback), as Room's generated accessors are. */
  @Override
  public void internalInitInvalidationTracker(@NonNull SupportSQLiteDatabase db) {
    super.internalInitInvalidationTracker(db);
  }

  public static List<? extends RoomDatabase.Callback> getDropCallbacks(StatusDatabase_Impl database) {
    return database.mCallbacks;
  }

  public static List<? extends RoomDatabase.Callback> getCreateCallbacks(StatusDatabase_Impl database) {
    return database.mCallbacks;
  }

  public static List<? extends RoomDatabase.Callback> getOpenCallbacks(StatusDatabase_Impl database) {
    return database.mCallbacks;
  }

  public static void setDatabase(StatusDatabase_Impl database, SupportSQLiteDatabase db) {
    database.mDatabase = db;
  }
}
