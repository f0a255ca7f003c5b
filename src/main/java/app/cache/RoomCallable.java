/*
 * Packs twenty-one Room DAO operations into one Callable, chosen by kind, with owner as the DAO
 * and arg as the entity, key or prepared query. The branches follow three patterns. Inserts hand
 * arg to the DAO's insertion adapter inside a transaction. Keyed branches bind a String into the
 * DAO's pooled shared statement and run executeUpdateDelete inside a transaction. Reads run a
 * RoomSQLiteQuery through DBUtil.query and map the cursor. Kinds 2, 7 and 12 are the reads, kind 9
 * inserts and returns a row id, and the default branch runs PlaylistTrackDao's shared statement.
 */
package app.cache;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.cache.Album;
import app.data.cache.AlbumDao;
import app.data.cache.ContinueWatchingDaoImpl;
import app.data.cache.ContinueWatchingEntry;
import app.data.cache.PlaylistTrackDao;
import app.download.DownloadDaoImpl;
import app.download.DownloadTask;

import com.albelia.app.data.cache.MusicDatabase_Impl;

import kotlin.Unit;

import java.util.concurrent.Callable;

/** Тело операции Room для DAO: `kind` выбирает операцию, `owner` — DAO, `arg` — её аргумент. */
public final class RoomCallable implements Callable<Object> {
    /**
     * Selects the branch in call(): 0 to 19 each have a case, and any other value, such as 20 or
     * -1, runs the default PlaylistTrackDao branch. finalize also reads kind to decide whether arg
     * must be released.
     */
    public final int kind;
    /**
     * The DAO whose database, adapters or statements the branch uses. Its class must match kind,
     * or the first cast throws ClassCastException before any transaction or statement is touched.
     */
    public final Object owner;
    /**
     * Holds the entity to insert, the String key to bind, a list of items, or the RoomSQLiteQuery
     * to run, depending on kind.
     */
    public final Object arg;

    public RoomCallable(Object owner, Object arg, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    /**
     * Runs one operation. Write branches return Unit.INSTANCE, except kind 9, which returns the id
     * from insertAndReturnId. Read branches return the mapped row, a list, or null. Each branch
     * ends its transaction in finally, so an exception rolls the write back instead of leaving the
     * transaction open.
     */
    @Override
    public Object call() {
        // Every branch returns from inside a try, so its finally blocks run before the value
        // reaches the caller. Those blocks end the transaction, release the statement or query, or
        // close the cursor.
        switch (kind) {
            case 0: {
                // Insert pattern, also used by kinds 3, 5, 10, 14, 15, 17 and 19: begin, insert,
                // mark successful, end.
                CacheDao dao = (CacheDao) owner;
                androidx.room.RoomDatabase db = dao.database;
                db.beginTransaction();
                try {
                    // The cast of arg happens inside the try. A wrong entity type therefore throws
                    // after beginTransaction, and the finally still ends the transaction.
                    dao.insertAdapter.insert((ApiCacheEntry) arg);
                    db.setTransactionSuccessful();
                    // setTransactionSuccessful just before the return is what turns the finally's
                    // endTransaction into a commit; if it is skipped, the insert is rolled back.
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
            case 1: {
                CacheDao dao = (CacheDao) owner;
                String q = (String) arg;
                // Keyed-statement pattern, also used by kinds 4, 6, 8, 11, 13, 16, 18 and the
                // default: acquire the DAO's pooled statement, bind the key to placeholder 1, run
                // it in a transaction, then release it.
                androidx.room.SharedSQLiteStatement pool = dao.deleteStatement;
                androidx.room.RoomDatabase db = dao.database;
                // The statement is bound before the transaction opens. The outer finally returns
                // it to the pool even when the inner transaction fails.
                SupportSQLiteStatement stmt = pool.acquire();
                stmt.bindString(1, q);
                try {
                    db.beginTransaction();
                    try {
                        // The affected-row count is discarded, so a key that matches nothing still
                        // returns Unit.
                        stmt.executeUpdateDelete();
                        db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        db.endTransaction();
                    }
                } finally {
                    pool.release(stmt);
                }
            }
            case 2: {
                CacheDao dao = (CacheDao) owner;
                // This local arg shadows the field with the same object, already cast to
                // RoomSQLiteQuery.
                androidx.room.RoomSQLiteQuery arg = (androidx.room.RoomSQLiteQuery) this.arg;
                MusicDatabase_Impl db = dao.database;
                // Reads open no explicit transaction; the cursor comes straight from DBUtil.query
                // on the DAO's database.
                Cursor q = DBUtil.query(db, arg, false);
                try {
                    // Looked up by name; getColumnIndexOrThrow throws IllegalArgumentException if
                    // the result lacks the column.
                    int iCacheKey = CursorUtil.getColumnIndexOrThrow(q, "cacheKey");
                    int iType = CursorUtil.getColumnIndexOrThrow(q, "type");
                    int iJsonPayload = CursorUtil.getColumnIndexOrThrow(q, "jsonPayload");
                    int iCachedAt = CursorUtil.getColumnIndexOrThrow(q, "cachedAt");
                    int iTtlMs = CursorUtil.getColumnIndexOrThrow(q, "ttlMs");
                    ApiCacheEntry result = null;
                    // Only the first row is mapped: extra rows are ignored, and an empty result
                    // returns null.
                    if (q.moveToFirst()) {
                        String _tmpCacheKey = q.getString(iCacheKey);
                        String _tmpType = q.getString(iType);
                        String _tmpJsonPayload = q.getString(iJsonPayload);
                        long _tmpCachedAt = q.getLong(iCachedAt);
                        long _tmpTtlMs = q.getLong(iTtlMs);
                        // The constructor order differs from the column order: cachedAt and ttlMs
                        // come before type and jsonPayload.
                        result = new ApiCacheEntry(_tmpCacheKey, _tmpCachedAt, _tmpTtlMs, _tmpType, _tmpJsonPayload);
                    }
                    return result;
                } finally {
                    q.close();
                    // Released in the same finally, after the cursor closes, so this kind leaves
                    // nothing for finalize.
                    arg.release();
                }
            }
            case 3: {
                DownloadedSongDao2 dao = (DownloadedSongDao2) owner;
                // Kinds 3 and 4 serve DownloadedSongDao2. Unlike kind 0, the entity cast here
                // comes before beginTransaction, so a wrong type throws without opening a
                // transaction.
                DownloadedSong song = (DownloadedSong) arg;
                androidx.room.RoomDatabase db = dao.database;
                db.beginTransaction();
                try {
                    dao.insertAdapter.insert(song);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
            case 4: {
                DownloadedSongDao2 dao = (DownloadedSongDao2) owner;
                String videoId = (String) arg;
                androidx.room.SharedSQLiteStatement pool = dao.deleteStatement;
                androidx.room.RoomDatabase db = dao.database;
                SupportSQLiteStatement stmt = pool.acquire();
                stmt.bindString(1, videoId);
                try {
                    db.beginTransaction();
                    try {
                        stmt.executeUpdateDelete();
                        db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        db.endTransaction();
                    }
                } finally {
                    pool.release(stmt);
                }
            }
            // Kinds 5 to 7 serve LikedSongDao2: insert one song, run the keyed statement with a
            // videoId, and read the full list.
            case 5: {
                LikedSongDao2 dao = (LikedSongDao2) owner;
                LikedSong song = (LikedSong) arg;
                androidx.room.RoomDatabase db = dao.database;
                db.beginTransaction();
                try {
                    dao.insertAdapter.insert(song);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
            case 6: {
                LikedSongDao2 dao = (LikedSongDao2) owner;
                String videoId = (String) arg;
                androidx.room.SharedSQLiteStatement pool = dao.deleteStatement;
                androidx.room.RoomDatabase db = dao.database;
                SupportSQLiteStatement stmt = pool.acquire();
                stmt.bindString(1, videoId);
                try {
                    db.beginTransaction();
                    try {
                        stmt.executeUpdateDelete();
                        db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        db.endTransaction();
                    }
                } finally {
                    pool.release(stmt);
                }
            }
            case 7: {
                LikedSongDao2 dao = (LikedSongDao2) owner;
                androidx.room.RoomSQLiteQuery arg = (androidx.room.RoomSQLiteQuery) this.arg;
                // The cursor starts before the first row, so moveToNext visits each row exactly
                // once, and a result with no rows skips the loop entirely.
                Cursor q = DBUtil.query(dao.database, arg, false);
                try {
                    // All ten indexes are resolved once before the loop, so each row only costs
                    // reads by index.
                    int iVideoId = CursorUtil.getColumnIndexOrThrow(q, "videoId");
                    int iTitle = CursorUtil.getColumnIndexOrThrow(q, "title");
                    int iArtistNames = CursorUtil.getColumnIndexOrThrow(q, "artistNames");
                    int iAlbumName = CursorUtil.getColumnIndexOrThrow(q, "albumName");
                    int iThumbnailUrl = CursorUtil.getColumnIndexOrThrow(q, "thumbnailUrl");
                    int iLocalFilePath = CursorUtil.getColumnIndexOrThrow(q, "localFilePath");
                    int iDuration = CursorUtil.getColumnIndexOrThrow(q, "duration");
                    int iDurationSeconds = CursorUtil.getColumnIndexOrThrow(q, "durationSeconds");
                    int iAddedAt = CursorUtil.getColumnIndexOrThrow(q, "addedAt");
                    int iType = CursorUtil.getColumnIndexOrThrow(q, "type");
                    // Presized from getCount; a result with no rows gives an empty list.
                    java.util.ArrayList<LikedSong> result = new java.util.ArrayList<>(q.getCount());
                    while (q.moveToNext()) {
                        LikedSong item;
                        String _tmpVideoId = q.getString(iVideoId);
                        String _tmpTitle = q.getString(iTitle);
                        String _tmpArtistNames = q.getString(iArtistNames);
                        String _tmpAlbumName = q.getString(iAlbumName);
                        String _tmpThumbnailUrl = q.getString(iThumbnailUrl);
                        String _tmpLocalFilePath;
                        // localFilePath and duration are the only columns checked with isNull,
                        // which maps SQL NULL to a Java null.
                        if (q.isNull(iLocalFilePath)) _tmpLocalFilePath = null; else _tmpLocalFilePath = q.getString(iLocalFilePath);
                        String _tmpDuration;
                        if (q.isNull(iDuration)) _tmpDuration = null; else _tmpDuration = q.getString(iDuration);
                        int _tmpDurationSeconds = q.getInt(iDurationSeconds);
                        long _tmpAddedAt = q.getLong(iAddedAt);
                        String _tmpType = q.getString(iType);
                        // duration is read as nullable text and durationSeconds as an int from
                        // their own columns, and both go to LikedSong unchanged.
                        item = new LikedSong(_tmpVideoId, _tmpTitle, _tmpArtistNames, _tmpAlbumName, _tmpThumbnailUrl, _tmpLocalFilePath, _tmpDuration, _tmpDurationSeconds, _tmpAddedAt, _tmpType);
                        result.add(item);
                    }
                    return result;
                } finally {
                    // Only the cursor is closed here. The query stays bound so call() can run
                    // again, which is why finalize handles kind 7.
                    q.close();
                }
            }
            case 8: {
                LocalPlaylistDao dao = (LocalPlaylistDao) owner;
                String id = (String) arg;
                androidx.room.RoomDatabase db = dao.database;
                androidx.room.SharedSQLiteStatement pool = dao.deleteStatement;
                SupportSQLiteStatement stmt = pool.acquire();
                // Kind 8 binds its id as a String, like every other keyed branch.
                stmt.bindString(1, id);
                try {
                    db.beginTransaction();
                    try {
                        stmt.executeUpdateDelete();
                        db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        db.endTransaction();
                    }
                } finally {
                    pool.release(stmt);
                }
            }
            case 9: {
                // Kind 9 calls insertAndReturnId on the DAO field named updateAdapter.
                PlaylistSongDaoImpl dao = (PlaylistSongDaoImpl) owner;
                LocalPlaylistSong pSong = (LocalPlaylistSong) arg;
                androidx.room.RoomDatabase db = dao.database;
                db.beginTransaction();
                try {
                    // insertAndReturnId yields the new row's SQLite rowid as a Long, which becomes
                    // this branch's result instead of Unit.
                    Long result = dao.updateAdapter.insertAndReturnId(pSong);
                    db.setTransactionSuccessful();
                    return result;
                } finally {
                    db.endTransaction();
                }
            }
            // Kinds 10 to 12 use ApiCacheDaoImpl with StreamCacheEntry: insert, keyed statement by
            // videoId, and a single-row read.
            case 10: {
                ApiCacheDaoImpl dao = (ApiCacheDaoImpl) owner;
                StreamCacheEntry entity = (StreamCacheEntry) arg;
                androidx.room.RoomDatabase db = dao.database;
                db.beginTransaction();
                try {
                    dao.insertAdapter.insert(entity);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
            case 11: {
                ApiCacheDaoImpl dao = (ApiCacheDaoImpl) owner;
                String videoId = (String) arg;
                androidx.room.SharedSQLiteStatement pool = dao.deleteStatement;
                androidx.room.RoomDatabase db = dao.database;
                SupportSQLiteStatement stmt = pool.acquire();
                stmt.bindString(1, videoId);
                try {
                    db.beginTransaction();
                    try {
                        stmt.executeUpdateDelete();
                        db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        db.endTransaction();
                    }
                } finally {
                    pool.release(stmt);
                }
            }
            case 12: {
                ApiCacheDaoImpl dao = (ApiCacheDaoImpl) owner;
                androidx.room.RoomSQLiteQuery arg = (androidx.room.RoomSQLiteQuery) this.arg;
                MusicDatabase_Impl db = dao.database;
                // Mirrors kind 2 for a StreamCacheEntry: at most one row is mapped, and null is
                // returned when there is none.
                Cursor q = DBUtil.query(db, arg, false);
                try {
                    int iVideoId = CursorUtil.getColumnIndexOrThrow(q, "videoId");
                    int iStreamUrl = CursorUtil.getColumnIndexOrThrow(q, "streamUrl");
                    int iMimeType = CursorUtil.getColumnIndexOrThrow(q, "mimeType");
                    int iCachedAt = CursorUtil.getColumnIndexOrThrow(q, "cachedAt");
                    int ittlMs = CursorUtil.getColumnIndexOrThrow(q, "ttlMs");
                    StreamCacheEntry result = null;
                    if (q.moveToFirst()) {
                        String _tmpVideoId = q.getString(iVideoId);
                        String _tmpStreamUrl = q.getString(iStreamUrl);
                        String _tmpMimeType;
                        // mimeType may be NULL and then becomes a Java null; the other columns are
                        // read without a null check.
                        if (q.isNull(iMimeType)) _tmpMimeType = null; else _tmpMimeType = q.getString(iMimeType);
                        long _tmpCachedAt = q.getLong(iCachedAt);
                        long _tmpTtlMs = q.getLong(ittlMs);
                        // As in kind 2, cachedAt and ttlMs follow the key in the constructor,
                        // before streamUrl and mimeType.
                        result = new StreamCacheEntry(_tmpVideoId, _tmpCachedAt, _tmpTtlMs, _tmpStreamUrl, _tmpMimeType);
                    }
                    return result;
                } finally {
                    q.close();
                    // Released here, as in kind 2, so finalize has nothing to do for kind 12.
                    arg.release();
                }
            }
            case 13: {
                DownloadDaoImpl dao = (DownloadDaoImpl) owner;
                String id = (String) arg;
                androidx.room.SharedSQLiteStatement pool = dao.deleteStatement;
                androidx.room.RoomDatabase db = dao.database;
                SupportSQLiteStatement stmt = pool.acquire();
                // Kinds 13, 18 and the default all bind an id String into their DAO's
                // deleteStatement; kind 16 uses __preparedStmtOfDelete instead.
                stmt.bindString(1, id);
                try {
                    db.beginTransaction();
                    try {
                        stmt.executeUpdateDelete();
                        db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        db.endTransaction();
                    }
                } finally {
                    pool.release(stmt);
                }
            }
            case 14: {
                DownloadDaoImpl dao = (DownloadDaoImpl) owner;
                DownloadTask task = (DownloadTask) arg;
                androidx.room.RoomDatabase db = dao.database;
                db.beginTransaction();
                try {
                    // The DownloadTask goes to the DAO's insertion adapter, and how a conflicting
                    // row is handled is set by that adapter, not here.
                    dao.insertAdapter.insert(task);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
            case 15: {
                // Kinds 15 and 16 work on ContinueWatchingDaoImpl, whose adapter and statement
                // fields carry double-underscore names unlike the other DAOs.
                ContinueWatchingDaoImpl dao = (ContinueWatchingDaoImpl) owner;
                ContinueWatchingEntry entry = (ContinueWatchingEntry) arg;
                androidx.room.RoomDatabase db = dao.database;
                db.beginTransaction();
                try {
                    dao.__insertionAdapterOfContinueWatchingEntry.insert(entry);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
            case 16: {
                ContinueWatchingDaoImpl dao = (ContinueWatchingDaoImpl) owner;
                String videoId = (String) arg;
                // The delete by subjectId, bound in parameter 1.
                androidx.room.SharedSQLiteStatement pool = dao.__preparedStmtOfDelete;
                androidx.room.RoomDatabase db = dao.database;
                SupportSQLiteStatement stmt = pool.acquire();
                stmt.bindString(1, videoId);
                try {
                    db.beginTransaction();
                    try {
                        stmt.executeUpdateDelete();
                        db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        db.endTransaction();
                    }
                } finally {
                    pool.release(stmt);
                }
            }
            // Kind 17 stores one Album, and kind 18 runs the AlbumDao's shared statement with a
            // String id.
            case 17: {
                AlbumDao dao = (AlbumDao) owner;
                Album album = (Album) arg;
                androidx.room.RoomDatabase db = dao.database;
                db.beginTransaction();
                try {
                    dao.insertAdapter.insert(album);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
            case 18: {
                AlbumDao dao = (AlbumDao) owner;
                String id = (String) arg;
                androidx.room.SharedSQLiteStatement pool = dao.deleteStatement;
                androidx.room.RoomDatabase db = dao.database;
                SupportSQLiteStatement stmt = pool.acquire();
                stmt.bindString(1, id);
                try {
                    db.beginTransaction();
                    try {
                        stmt.executeUpdateDelete();
                        db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        db.endTransaction();
                    }
                } finally {
                    pool.release(stmt);
                }
            }
            case 19: {
                PlaylistTrackDao dao = (PlaylistTrackDao) owner;
                // A raw ArrayList, so its elements are not type-checked here; a wrong element type
                // only fails inside the adapter's insert.
                java.util.ArrayList items = (java.util.ArrayList) arg;
                androidx.room.RoomDatabase db = dao.database;
                db.beginTransaction();
                try {
                    // The whole list goes through one insert call in one transaction, so if any
                    // element fails, none of the list is committed.
                    dao.insertAdapter.insert(items);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
            // Reached for kind 20 and any other kind without a case, including negative values.
            default: {
                PlaylistTrackDao dao = (PlaylistTrackDao) owner;
                String id = (String) arg;
                androidx.room.RoomDatabase db = dao.database;
                androidx.room.SharedSQLiteStatement pool = dao.deleteStatement;
                SupportSQLiteStatement stmt = pool.acquire();
                stmt.bindString(1, id);
                try {
                    db.beginTransaction();
                    try {
                        stmt.executeUpdateDelete();
                        db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        db.endTransaction();
                    }
                } finally {
                    pool.release(stmt);
                }
            }
        }
    }

    @Override
    public void finalize() throws Throwable {
        switch (kind) {
            // Kinds 2 and 12 release their query inside call(), and the write branches hold no
            // query, so kind 7 is the only kind released here.
            case 7:
                // запрос списка не освобождается в call(), поэтому освобождается здесь
                ((androidx.room.RoomSQLiteQuery) arg).release();
                break;
            default:
                super.finalize();
        }
    }
}
