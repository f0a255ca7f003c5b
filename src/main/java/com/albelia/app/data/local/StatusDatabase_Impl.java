package com.albelia.app.data.local;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.data.cache.PlaylistTrackDao;

import cache.StatusCacheDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Room's implementation of {@link StatusDatabase}, written by hand in the generated style (no
 * annotation processing here). Schema version 1, the one table `status_cache`.
 */
public final class StatusDatabase_Impl extends StatusDatabase {
  private volatile StatusCacheDao _statusCacheDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `status_cache` (`id` TEXT NOT NULL, `uri` TEXT NOT NULL, `name` TEXT NOT NULL, `size` INTEGER NOT NULL, `type` TEXT NOT NULL, `lastModified` INTEGER NOT NULL, `thumbnailUri` TEXT, `instance` TEXT NOT NULL, `cachedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6df6f571fc92089524ef26ab739aa254')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `status_cache`");
        final List<? extends RoomDatabase.Callback> _callbacks = getDropCallbacks(StatusDatabase_Impl.this);
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = getCreateCallbacks(StatusDatabase_Impl.this);
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        setDatabase(StatusDatabase_Impl.this, db);
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = getOpenCallbacks(StatusDatabase_Impl.this);
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsStatusCache = new HashMap<>(9);
        _columnsStatusCache.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStatusCache.put("uri", new TableInfo.Column("uri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStatusCache.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStatusCache.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStatusCache.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStatusCache.put("lastModified", new TableInfo.Column("lastModified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStatusCache.put("thumbnailUri", new TableInfo.Column("thumbnailUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStatusCache.put("instance", new TableInfo.Column("instance", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStatusCache.put("cachedAt", new TableInfo.Column("cachedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoStatusCache = new TableInfo("status_cache", _columnsStatusCache, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingStatusCache = TableInfo.read(db, "status_cache");
        if (!_infoStatusCache.equals(_existingStatusCache)) {
          return new RoomOpenHelper.ValidationResult(false, "status_cache(com.albelia.app.data.local.StatusCacheEntity).\n"
                  + " Expected:\n" + _infoStatusCache + "\n"
                  + " Found:\n" + _existingStatusCache);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6df6f571fc92089524ef26ab739aa254");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), "status_cache");
  }

  @Override
  public void clearAllTables() {
    RoomTablesKt.clearTables(this, "status_cache");
  }

  @Override
  public StatusCacheDao statusCacheDao() {
    if (_statusCacheDao != null) {
      return _statusCacheDao;
    } else {
      synchronized (this) {
        if (_statusCacheDao == null) {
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
