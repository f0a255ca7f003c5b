/*
 * Runs a Room query on the owner's database and maps its rows to ContinueWatchingEntry objects.
 * Kind 0 returns the first row or null, and any other kind returns a list of every row. Both
 * branches look up all fourteen columns by name before reading any row. They read genre and
 * lastEpisodeTitle as null when the column is null and read every other column directly. The
 * cursor is closed in a finally block in both branches, but the RoomSQLiteQuery is released in
 * call only for kind 0; for kind 1 it is released in finalize.
 */
package app.data.cache;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import java.util.concurrent.Callable;

/**
 * Callable that runs a Room query on the continue-watching database and maps the result set.
 * <p>
 * Kind 0 releases the query once the cursor is closed; kind 1 releases it in {@link #finalize()}.
 */
public final class ContinueWatchingQueryCallable implements Callable {

    /**
     * Only its database field is read, as the database the query runs on.
     */
    public final ContinueWatchingDaoImpl owner;

    public final int kind; // 0=nullable-single, else list

    /**
     * Owned by this callable: it is released at the end of a kind 0 call, or when a kind 1
     * instance is finalized.
     */
    public final RoomSQLiteQuery statement;

    public ContinueWatchingQueryCallable(ContinueWatchingDaoImpl owner, RoomSQLiteQuery statement, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
        this.statement = statement;
    }

    @Override
    public Object call() {
        switch (kind) {
            case 0: {
                // Kept in a local so that the finally block releases the same query object the
                // cursor was opened from.
                RoomSQLiteQuery query = statement;
                Cursor cursor = androidx.room.util.DBUtil.query(owner.database, query, false);
                try {
                    // getColumnIndexOrThrow throws if a column is missing from the result set, so
                    // a query that does not select all fourteen names fails before any row is
                    // read; the finally block still closes the cursor and releases the query.
                    int colSubjectId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "subjectId");
                    int colTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "title");
                    int colCoverUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "coverUrl");
                    int colGenre = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "genre");
                    int colSubjectType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "subjectType");
                    int colLastSeason = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "lastSeason");
                    int colLastEpisode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "lastEpisode");
                    int colLastEpisodeTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "lastEpisodeTitle");
                    int colLastPositionMs = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "lastPositionMs");
                    int colDurationMs = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "durationMs");
                    int colLastResolution = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "lastResolution");
                    int colTotalEpisodes = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "totalEpisodes");
                    int colSavedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "savedAt");
                    int colUpdatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
                    // Stays null when the result set is empty, and that null is what the caller
                    // receives.
                    ContinueWatchingEntry result = null;
                    // Only the first row is mapped; any further rows are ignored.
                    if (cursor.moveToFirst()) {
                        String subjectId = cursor.getString(colSubjectId);
                        String title = cursor.getString(colTitle);
                        String coverUrl = cursor.getString(colCoverUrl);
                        // genre is read through isNull so that a SQL NULL becomes a Java null;
                        // subjectId, title and coverUrl are read with no such check.
                        String genre = cursor.isNull(colGenre) ? null : cursor.getString(colGenre);
                        int subjectType = cursor.getInt(colSubjectType);
                        int lastSeason = cursor.getInt(colLastSeason);
                        int lastEpisode = cursor.getInt(colLastEpisode);
                        String lastEpisodeTitle = cursor.isNull(colLastEpisodeTitle) ? null : cursor.getString(colLastEpisodeTitle);
                        long lastPositionMs = cursor.getLong(colLastPositionMs);
                        long durationMs = cursor.getLong(colDurationMs);
                        int lastResolution = cursor.getInt(colLastResolution);
                        int totalEpisodes = cursor.getInt(colTotalEpisodes);
                        long savedAt = cursor.getLong(colSavedAt);
                        long updatedAt = cursor.getLong(colUpdatedAt);
                        // Arguments go in the order the columns were looked up, which must match
                        // the ContinueWatchingEntry constructor parameter order.
                        result = new ContinueWatchingEntry(
                                subjectId, title, coverUrl, genre, subjectType,
                                lastSeason, lastEpisode, lastEpisodeTitle,
                                lastPositionMs, durationMs, lastResolution,
                                totalEpisodes, savedAt, updatedAt);
                    }
                    // The value is computed before the finally block runs, so close and release
                    // happen after the row has been copied out.
                    return result;
                } finally {
                    cursor.close();
                    // Because the query is released at the end of this call, a kind 0 instance
                    // serves one call.
                    query.release();
                }
            }
            // Kind 1 and every other kind other than 0 take this branch and return a list.
            default: {
                // any other kind
                RoomSQLiteQuery query = statement;
                Cursor cursor = androidx.room.util.DBUtil.query(owner.database, query, false);
                try {
                    int colSubjectId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "subjectId");
                    int colTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "title");
                    int colCoverUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "coverUrl");
                    int colGenre = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "genre");
                    int colSubjectType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "subjectType");
                    int colLastSeason = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "lastSeason");
                    int colLastEpisode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "lastEpisode");
                    int colLastEpisodeTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "lastEpisodeTitle");
                    int colLastPositionMs = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "lastPositionMs");
                    int colDurationMs = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "durationMs");
                    int colLastResolution = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "lastResolution");
                    int colTotalEpisodes = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "totalEpisodes");
                    int colSavedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "savedAt");
                    int colUpdatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
                    // Sized from getCount so the backing array is allocated once. An empty result
                    // gives an empty list, never null.
                    java.util.ArrayList<ContinueWatchingEntry> result = new java.util.ArrayList<>(cursor.getCount());
                    // The cursor starts before the first row, so moveToNext visits every row once,
                    // in cursor order.
                    while (cursor.moveToNext()) {
                        String subjectId = cursor.getString(colSubjectId);
                        String title = cursor.getString(colTitle);
                        String coverUrl = cursor.getString(colCoverUrl);
                        String genre = cursor.isNull(colGenre) ? null : cursor.getString(colGenre);
                        int subjectType = cursor.getInt(colSubjectType);
                        int lastSeason = cursor.getInt(colLastSeason);
                        int lastEpisode = cursor.getInt(colLastEpisode);
                        // Like genre, lastEpisodeTitle may be null; every numeric column is read
                        // directly.
                        String lastEpisodeTitle = cursor.isNull(colLastEpisodeTitle) ? null : cursor.getString(colLastEpisodeTitle);
                        long lastPositionMs = cursor.getLong(colLastPositionMs);
                        long durationMs = cursor.getLong(colDurationMs);
                        int lastResolution = cursor.getInt(colLastResolution);
                        int totalEpisodes = cursor.getInt(colTotalEpisodes);
                        long savedAt = cursor.getLong(colSavedAt);
                        long updatedAt = cursor.getLong(colUpdatedAt);
                        ContinueWatchingEntry entry = new ContinueWatchingEntry(
                                subjectId, title, coverUrl, genre, subjectType,
                                lastSeason, lastEpisode, lastEpisodeTitle,
                                lastPositionMs, durationMs, lastResolution,
                                totalEpisodes, savedAt, updatedAt);
                        // Entries are appended in row order, so the list keeps the order of the
                        // query's result.
                        result.add(entry);
                    }
                    return result;
                } finally {
                    // Leaving the query unreleased here means the same instance can run call again
                    // with its bindings intact.
                    cursor.close();
                    // the query is released in finalize()
                }
            }
        }
    }

    /**
     * Only kind 1 releases the statement, and in that case super.finalize is not called. Every
     * other kind defers to the superclass.
     */
    @Override
    public void finalize() throws Throwable {
        switch (kind) {
            case 1: {
                statement.release();
                break;
            }
            default: {
                super.finalize();
                break;
            }
        }
    }
}
