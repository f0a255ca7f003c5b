/*
 * Runs a Room query on the owner's database. Kind 0 maps every row to a StatusCacheEntity and
 * returns the list. Any other kind returns the first column of the first row as a Long, or null
 * when there is no row or that value is null. Both branches close the cursor and then release the
 * RoomSQLiteQuery in a finally block, so an instance serves one call.
 */
package app.data.cache;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import cache.StatusCacheEntity;

import java.util.concurrent.Callable;

/**
 * Callable that runs a Room query on the status database and maps the result set.
 * The query is released once the cursor is closed.
 */
public final class StatusQueryCallable implements Callable {

    public final PlaylistTrackDao owner;

    public final int kind; // 0=list, else nullable long

    public final RoomSQLiteQuery statement;

    /**
     * The outer argument is stored as owner; only its database field is read.
     */
    public StatusQueryCallable(PlaylistTrackDao outer, RoomSQLiteQuery statement, int kind) {
        super();
        this.kind = kind;
        this.owner = outer;
        this.statement = statement;
    }

    @Override
    public Object call() {
        switch (kind) {
            case 0: {
                RoomSQLiteQuery query = statement;
                Cursor cursor = androidx.room.util.DBUtil.query(owner.database, query, false);
                try {
                    // All nine columns are looked up by name before any row is read, and a missing
                    // one throws; the cursor is still closed and the query released.
                    int colId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int colUri = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "uri");
                    int colName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    int colSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "size");
                    int colType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "type");
                    int colLastModified = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "lastModified");
                    int colThumbnail = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "thumbnailUri");
                    int colInstance = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "instance");
                    int colCachedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "cachedAt");
                    // Sized from getCount; an empty result gives an empty list.
                    java.util.ArrayList<StatusCacheEntity> result = new java.util.ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Values are read straight from the cursor in constructor order, and
                        // thumbnailUri is the only column read as null when it holds SQL NULL.
                        StatusCacheEntity entry = new StatusCacheEntity(
                                cursor.getString(colId),
                                cursor.getString(colUri),
                                cursor.getString(colName),
                                cursor.getLong(colSize),
                                cursor.getString(colType),
                                cursor.getLong(colLastModified),
                                cursor.isNull(colThumbnail) ? null : cursor.getString(colThumbnail),
                                cursor.getString(colInstance),
                                cursor.getLong(colCachedAt));
                        result.add(entry);
                    }
                    return result;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
            default: {
                // any other kind
                RoomSQLiteQuery query = statement;
                Cursor cursor = androidx.room.util.DBUtil.query(owner.database, query, false);
                try {
                    // isNull is checked before getLong so that a SQL NULL becomes a null Long
                    // rather than a number. An empty result and a null first column both yield
                    // null, while a stored 42 yields 42 boxed as a Long.
                    return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : null;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }
    }
}
