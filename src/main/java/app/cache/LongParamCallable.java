/*
 * Runs one pooled, single-parameter statement for one of three DAOs and throws away its row count.
 * Kind 0 treats arg as a CacheDao, kind 1 as an ApiCacheDaoImpl, and any other kind as a
 * PlaylistTrackDao. Each branch then takes the same path: acquire the statement, bind the value,
 * open a transaction, execute, commit, then release.
 */
package app.cache;

import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.cache.PlaylistTrackDao;

import kotlin.Unit;

import java.util.concurrent.Callable;

/** Выполняет разделяемое выражение DAO с одним параметром типа long; `kind` выбирает DAO. */
public final class LongParamCallable implements Callable<Object> {
    /**
     * Chooses the cast applied to arg; an arg of the wrong class throws ClassCastException before
     * any statement is acquired.
     */
    public final int kind;
    public final Object arg;
    /**
     * Bound to placeholder 1 of the chosen DAO's longArgStatement; what it selects depends on that
     * statement's SQL.
     */
    public final long value;

    public LongParamCallable(Object arg, long value, int kind) {
        this.kind = kind;
        this.arg = arg;
        this.value = value;
    }

    /**
     * Runs the chosen DAO's longArgStatement in a transaction and returns Unit.INSTANCE. The pooled
     * statement is always released, even if execution throws.
     */
    @Override
    public Object call() {
        switch (kind) {
            case 0: {
                CacheDao dao = (CacheDao) arg;
                androidx.room.SharedSQLiteStatement pool = dao.longArgStatement;
                androidx.room.RoomDatabase db = dao.database;
                SupportSQLiteStatement stmt = pool.acquire();
                stmt.bindLong(1, value);
                try {
                    db.beginTransaction();
                    try {
                        // The affected-row count is ignored, so a statement that matches no rows
                        // still completes and returns Unit.
                        stmt.executeUpdateDelete();
                        // Marking success before endTransaction is what makes the end a commit; if
                        // executeUpdateDelete throws, this line is skipped and endTransaction
                        // rolls back.
                        db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        db.endTransaction();
                    }
                } finally {
                    pool.release(stmt);
                }
            }
            case 1: {
                ApiCacheDaoImpl dao = (ApiCacheDaoImpl) arg;
                androidx.room.SharedSQLiteStatement pool = dao.longArgStatement;
                androidx.room.RoomDatabase db = dao.database;
                SupportSQLiteStatement stmt = pool.acquire();
                stmt.bindLong(1, value);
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
            // Every kind other than 0 and 1, for example 2 or 7, lands here.
            default: {
                PlaylistTrackDao dao = (PlaylistTrackDao) arg;
                androidx.room.RoomDatabase db = dao.database;
                androidx.room.SharedSQLiteStatement pool = dao.longArgStatement;
                SupportSQLiteStatement stmt = pool.acquire();
                stmt.bindLong(1, value);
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
}
