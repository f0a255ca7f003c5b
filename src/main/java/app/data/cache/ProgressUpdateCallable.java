/*
 * Runs the owner's shared progress update statement inside a database transaction and returns
 * Unit. It binds lastEpisode, positionMs, updatedAt and subjectId to positions 1 to 4, and returns
 * the statement to its pool afterwards.
 */
package app.data.cache;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import java.util.concurrent.Callable;

/**
 * Callable that executes a parameterized update statement.
 * <p>
 * Lifecycle: acquires a SQLite statement from the shared pool,
 * executes it within a transaction, then releases it to the pool.
 */
public final class ProgressUpdateCallable implements Callable {

    public final AlbumDao owner;

    public final int lastEpisode;

    public final long positionMs;

    public final long updatedAt;

    public final String subjectId;

    public ProgressUpdateCallable(AlbumDao owner, int lastEpisode, long positionMs, long updatedAt, String subjectId) {
        super();
        this.owner = owner;
        this.lastEpisode = lastEpisode;
        this.positionMs = positionMs;
        this.updatedAt = updatedAt;
        this.subjectId = subjectId;
    }

    @Override
    public Object call() {
        AlbumDao owner = this.owner;
        SharedSQLiteStatement shared = owner.progressStatement;
        RoomDatabase database = owner.database;
        androidx.sqlite.db.SupportSQLiteStatement stmt = shared.acquire();
        // Bind positions must match the placeholder order in the statement's SQL. lastEpisode is
        // widened from int to long.
        stmt.bindLong(1, lastEpisode);
        stmt.bindLong(2, positionMs);
        stmt.bindLong(3, updatedAt);
        stmt.bindString(4, subjectId);
        try {
            database.beginTransaction();
            try {
                stmt.executeUpdateDelete();
                // Success is marked only after executeUpdateDelete returns, so if that call
                // throws, endTransaction rolls the update back.
                database.setTransactionSuccessful();
                return kotlin.Unit.INSTANCE;
            } finally {
                database.endTransaction();
            }
        } finally {
            // The outer finally returns the statement to the SharedSQLiteStatement whether the
            // transaction committed or not.
            shared.release(stmt);
        }
    }
}
