/*
 * Runs a Room query on the owner's database and returns one of three things, chosen by kind. Kind
 * 0, and any kind other than 0, 1 and 2, returns a Boolean from the first column of the first row.
 * Kind 1 returns a list of Album objects, and kind 2 returns the first row as an Album, or null.
 * The two Album branches look up all ten columns by name first and read genre as null when the
 * column is null. Kinds 0 and 1 keep the RoomSQLiteQuery until finalize, while kind 2 and the rest
 * release it in call after closing the cursor.
 */
package app.data.cache;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Callable that runs a Room query on the shorts database and maps the result set.
 * <p>
 * Kinds 0 and 1 leave the query to be released in {@link #finalize()};
 * the other kinds release it as soon as the cursor is closed.
 */
public final class ShortsQueryCallable implements Callable {

    public final int kind; // 0=boolean, 1=list, 2=single row or null, else boolean

    /**
     * Only its database field is read.
     */
    public final AlbumDao owner;

    /**
     * Released in call for kinds other than 0 and 1, and in finalize for those two.
     */
    public final androidx.room.RoomSQLiteQuery statement;

    public ShortsQueryCallable(AlbumDao owner, androidx.room.RoomSQLiteQuery statement, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
        this.statement = statement;
    }

    @Override
    public Object call() {
        switch (kind) {
            case 0: {
                androidx.room.RoomSQLiteQuery query = statement;
                android.database.Cursor cursor = androidx.room.util.DBUtil.query(owner.database, query, false);
                try {
                    // An empty result or a 0 in the first column gives FALSE, and any non-zero int
                    // gives TRUE; a stored 3, for example, yields TRUE.
                    return cursor.moveToFirst()
                            ? (cursor.getInt(0) != 0 ? Boolean.TRUE : Boolean.FALSE)
                            : Boolean.FALSE;
                } finally {
                    // Only the cursor is closed; the statement stays bound, so this instance can
                    // be called again.
                    cursor.close();
                }
            }
            case 1: {
                // List return — map via cursor
                Cursor cursor = androidx.room.util.DBUtil.query(owner.database, statement, false);
                // Declared outside the try so that it can be returned after the finally block has
                // closed the cursor.
                ArrayList<Album> list;
                try {
                    // A missing column throws here, before any row is read, and the finally block
                    // still closes the cursor.
                    int subjectIdIdx = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "subjectId");
                    int titleIdx = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "title");
                    int coverUrlIdx = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "coverUrl");
                    int genreIdx = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "genre");
                    int totalEpisodesIdx = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "totalEpisodes");
                    int lastEpisodeIdx = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "lastEpisode");
                    int lastPositionMsIdx = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "lastPositionMs");
                    int selectedResolutionIdx = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "selectedResolution");
                    int savedAtIdx = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "savedAt");
                    int updatedAtIdx = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
                    // Sized from getCount; an empty result gives an empty list, not null.
                    list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String subjectId = cursor.getString(subjectIdIdx);
                        String title = cursor.getString(titleIdx);
                        String coverUrl = cursor.getString(coverUrlIdx);
                        // genre is the only column read through isNull; the strings and numbers
                        // are read directly.
                        String genre = cursor.isNull(genreIdx) ? null : cursor.getString(genreIdx);
                        int totalEpisodes = cursor.getInt(totalEpisodesIdx);
                        int lastEpisode = cursor.getInt(lastEpisodeIdx);
                        long lastPositionMs = cursor.getLong(lastPositionMsIdx);
                        int selectedResolution = cursor.getInt(selectedResolutionIdx);
                        long savedAt = cursor.getLong(savedAtIdx);
                        long updatedAt = cursor.getLong(updatedAtIdx);
                        // Rows are appended in cursor order, with arguments in the same order as
                        // the column lookups.
                        list.add(new Album(subjectId, title, coverUrl, genre, totalEpisodes, lastEpisode, lastPositionMs, selectedResolution, savedAt, updatedAt));
                    }
                } finally {
                    cursor.close();
                }
                return list;
            }
            case 2: {
                // Nullable single-row return
                android.database.Cursor cursor = androidx.room.util.DBUtil.query(owner.database, statement, false);
                try {
                    int subjectIdIdx = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "subjectId");
                    int titleIdx = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "title");
                    int coverUrlIdx = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "coverUrl");
                    int genreIdx = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "genre");
                    int totalEpisodesIdx = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "totalEpisodes");
                    int lastEpisodeIdx = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "lastEpisode");
                    int lastPositionMsIdx = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "lastPositionMs");
                    int selectedResolutionIdx = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "selectedResolution");
                    int savedAtIdx = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "savedAt");
                    int updatedAtIdx = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
                    // Remains null when there are no rows; if there are several, only the first is
                    // mapped.
                    Album result = null;
                    if (cursor.moveToFirst()) {
                        String subjectId = cursor.getString(subjectIdIdx);
                        String title = cursor.getString(titleIdx);
                        String coverUrl = cursor.getString(coverUrlIdx);
                        String genre = cursor.isNull(genreIdx) ? null : cursor.getString(genreIdx);
                        int totalEpisodes = cursor.getInt(totalEpisodesIdx);
                        int lastEpisode = cursor.getInt(lastEpisodeIdx);
                        long lastPositionMs = cursor.getLong(lastPositionMsIdx);
                        int selectedResolution = cursor.getInt(selectedResolutionIdx);
                        long savedAt = cursor.getLong(savedAtIdx);
                        long updatedAt = cursor.getLong(updatedAtIdx);
                        result = new Album(subjectId, title, coverUrl, genre, totalEpisodes, lastEpisode, lastPositionMs, selectedResolution, savedAt, updatedAt);
                    }
                    // The row is copied out before the finally block closes the cursor and
                    // releases the statement.
                    return result;
                } finally {
                    cursor.close();
                    // Released right after the cursor closes, even when a column lookup throws, so
                    // a kind 2 instance serves one call.
                    statement.release();
                }
            }
            // Covers every kind above 2 and every negative kind.
            default: {
                // any other kind
                // Boolean single-row return
                android.database.Cursor cursor = androidx.room.util.DBUtil.query(owner.database, statement, false);
                try {
                    // Same mapping as kind 0: no row or a 0 in the first column gives FALSE.
                    return cursor.moveToFirst()
                            ? (cursor.getInt(0) != 0 ? Boolean.TRUE : Boolean.FALSE)
                            : Boolean.FALSE;
                } finally {
                    cursor.close();
                    // Unlike kind 0, this branch releases the statement in call, so an instance
                    // serves one call.
                    statement.release();
                }
            }
        }
    }

    @Override
    public void finalize() throws Throwable {
        // Kinds 0 and 1 release the statement here instead of calling super.finalize. The other
        // kinds released it in call and only defer to the superclass.
        switch (kind) {
            case 0: {
                statement.release();
                break;
            }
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
